/*
 * Client for the remote survey service: each request method creates a new AMFService bound to this
 * component and calls one operation with whois, which the constructor sets to carry the component
 * code, plus any argument. Replies come back to serviceDidFinishLoading, matched by operation
 * name. Read operations hand the raw result to updateUIDelegate.done, while a submit can instead
 * be routed to a one-shot AMFServiceDelegate. Failures reach serviceDidFinishWithError, which
 * diverts submit failures to that delegate.
 */
package br.com.brivavio.mobilesolution.component.survey;

import android.content.Context;

import br.com.brivavio.mobilesolution.amf.AMFService;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.Component;
import br.com.brivavio.mobilesolution.core.NetwordFailException;
import br.com.brivavio.mobilesolution.domain.survey.valueobjects.SurveyComponentVO;
import br.com.brivavio.mobilesolution.domain.survey.valueobjects.SurveyQuestionVO;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;

public class SurveyComponent extends Component {
	
	public static final String TAG                               = "SurveyComponent";
	public static final int    SURVEY_BUILD_VERSION              = 2;
	public static final int	   SURVEY_DATABASE_VERSION           = 1;
    public static final String DEFINITION_CODE                   = "SURVEY";
    /**
     * Permission codes matched by substring in the mode chooser: JUST_ANSWER and JUST_VIEW_RESULTS
     * each start one mode directly, and ANSWER_VIEW_RESULTS leads to the chooser.
     */
    public static final String JUST_ANSWER                       = "JUST_ANSWER";
    public static final String JUST_VIEW_RESULTS                 = "JUST_VIEW_RESULTS";
    public static final String ANSWER_VIEW_RESULTS                 = "ANSWER_VIEW_RESULTS";
	

	/**
	 * Set only by the two-argument submitSurvey. A successful submit result clears it. The submit
	 * error path notifies it and clears it too.
	 */
	private AMFServiceDelegate amfServiceDelegate;
	
	/**
	 * Callback pair for a submit made with a delegate; for each submit reply one of the two is
	 * called, after which the delegate is dropped.
	 */
	public static interface AMFServiceDelegate {
		public void onResult(String operationName, Object result, Object... parameters);
		public void onError(String operationName, Object parameters, Exception exception);
	}

	public SurveyComponent(Context context, String definitionCode, long contentComponentId, long contentId, UpdateUIDelegate updateUIDelegate) {
		super(context, definitionCode, contentComponentId, contentId, updateUIDelegate);
		// The server picks the survey by the content and this component's code
		whois.componentCode = definitionCode;
	}
	
	public void getSurveyComponent(){
		AMFService service = new AMFService(this);
		service.call("surveyCompomentServiceMobile.getSurveyComponent", this.whois);
	}
	
	/**
	 * Leaves amfServiceDelegate untouched, so the reply goes to updateUIDelegate unless a delegate
	 * from an earlier two-argument submit is still waiting.
	 */
	public void submitSurvey(SurveyComponentVO surveyComponentVO){
		AMFService service = new AMFService(this);
		service.call("surveyCompomentServiceMobile.submitSurvey", this.whois, surveyComponentVO);
	}
	
	public void submitSurvey(SurveyComponentVO surveyComponentVO, AMFServiceDelegate amfServiceDelegate) {
		AMFService service = new AMFService(this);
		// Stored before the call is issued, so the reply, whenever it arrives, finds the delegate
		// in place.
		this.amfServiceDelegate = amfServiceDelegate;
		service.call("surveyCompomentServiceMobile.submitSurvey", this.whois, surveyComponentVO);
	}

	public void getSurveyAnsweredResultVO(SurveyQuestionVO surveyQuestionVO) {
		AMFService service = new AMFService(this);
		service.call("surveyCompomentServiceMobile.getSurveyAnsweredResultVO", this.whois, surveyQuestionVO);
	}
	
	public void getSurveyComponentResults(){
		AMFService service = new AMFService(this);
		service.call("surveyCompomentServiceMobile.getSurveyComponentResults", this.whois);
	}
	
	public void getSurveyComponentById(long surveyComponentId){
		AMFService service = new AMFService(this);
		service.call("surveyCompomentServiceMobile.getSurveyComponentById", this.whois, surveyComponentId);
	}
	
	public void getSurveyComponentResultsById(long SurveyComponentResultsId){
		AMFService service = new AMFService(this);
		service.call("surveyCompomentServiceMobile.getSurveyComponentResultsById", this.whois, SurveyComponentResultsId);
	}

	@Override
	public void serviceDidFinishLoading(String operationName, Object result, Object... parameters) {
		// Every read operation forwards its raw result unchanged; operation names not matched
		// below are ignored.
		if ("surveyCompomentServiceMobile.getSurveyComponent".equals(operationName)) {
			if (updateUIDelegate != null){
				updateUIDelegate.done(result);
			}
		} else if ( "surveyCompomentServiceMobile.getSurveyComponentById".equals(operationName) ) {
			if (updateUIDelegate != null){
				updateUIDelegate.done(result);
			}
		} else if ("surveyCompomentServiceMobile.submitSurvey".equals(operationName)) {
			if (amfServiceDelegate != null) {
				amfServiceDelegate.onResult(operationName, result, parameters);
				// Cleared after use, so a later submit made without a delegate reports through
				// updateUIDelegate again.
				amfServiceDelegate = null;
			} else {
				if (updateUIDelegate != null) {
					// This path passes the operation name, not the server result, so the receiver
					// learns only that the submit finished.
					updateUIDelegate.done(operationName);
				}
			}
		} else if("surveyCompomentServiceMobile.getSurveyAnsweredResultVO".equals(operationName)) {
			if (updateUIDelegate != null){
				updateUIDelegate.done(result);
			}
		} else if ("surveyCompomentServiceMobile.getSurveyComponentResults".equals(operationName) ) {
			if (updateUIDelegate != null){
				updateUIDelegate.done(result);
			}
		}
		else if ("surveyCompomentServiceMobile.getSurveyComponentResultsById".equals(operationName) ) {
			if (updateUIDelegate != null){
				updateUIDelegate.done(result);
			}
		}
	}

	@Override
	public void serviceDidFinishWithError(String operationName, Object parameters, Exception error) {
		// While a submit delegate is set, it alone hears of a submit failure (as a NetwordFailException,
		// for its retry dialog); otherwise the base handling reports it.
		if (amfServiceDelegate != null && "surveyCompomentServiceMobile.submitSurvey".equals(operationName)) {
			// Copied and cleared before onError runs: if the delegate retries by calling the
			// two-argument submit again, clearing afterwards would wipe out the new delegate.
			AMFServiceDelegate delegate = amfServiceDelegate;
			amfServiceDelegate = null;
			delegate.onError(operationName, parameters, new NetwordFailException(context, error));
		} else {
			super.serviceDidFinishWithError(operationName, parameters, error);
		}
	}

}
