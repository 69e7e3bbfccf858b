package br.com.brivavio.mobilesolution.component.survey;

/**
 * Listener of one submit (SurveyComponent.submitSurvey with a delegate): both outcomes come to
 * done(), the operation name when the server took the answers, the exception when it failed.
 */
public abstract class SurveyDoneListener implements SurveyComponent.AMFServiceDelegate {

	public abstract void done(Object result);

	@Override
	public void onResult(String operationName, Object result, Object... parameters) {
		done(operationName);
	}

	@Override
	public void onError(String operationName, Object parameters, Exception exception) {
		done(exception);
	}
}
