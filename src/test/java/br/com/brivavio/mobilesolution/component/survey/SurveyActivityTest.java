/*
 * Tests the survey screen, which shows one question fragment per page. Next checks each answer,
 * and a refusal shows a dialog while the page stays. After the last page, a form question opens
 * the form pages for the survey's answer. Their result lets the submit page send the answers once
 * and close, and a second opening reports that the survey was already answered. With the server
 * unreachable, sending offers a retry. On the city page, the keyboard's Done acts like Next.
 * page(), next() and refused() hold the waiting and idling that every step needs.
 */
package br.com.brivavio.mobilesolution.component.survey;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import br.com.brivavio.mobilesolution.TestServer;
import br.com.brivavio.mobilesolution.component.ComponentScreens;
import br.com.brivavio.mobilesolution.component.survey.SurveyActivity.SurveyQuestionFragment;
import br.com.brivavio.mobilesolution.uikit.pages.XDSFormPagesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {

	@Test
	public void oneQuestionPerPageInOrderEachCheckedThenTheAnswersAreSentOnce() throws Exception {
		StubServer server = ComponentScreens.start();
		// Opened as the chooser's JUST_ANSWER mode opens it.
		SurveyActivity survey = SurveyChoiceModeActivityTest.opened(SurveyActivity.class, 5648, "JUST_ANSWER");
		page(survey, "Responda às perguntas a seguir.");
		assertEquals("Satisfação", survey.getSupportActionBar().getTitle());
		next(survey);

		page(survey, "Como soube do congresso?");
		// Question one needs exactly one option.
		assertEquals("Escolha 1 opção para continuar.", refused(survey));
		ComponentScreens.tap(options(survey, 3), 1);
		next(survey);

		page(survey, "Quais temas mais interessaram?");
		ListView themes = options(survey, 3);
		// Tapping all three themes checks three, one more than allowed; clicking the third
		// checkbox again unchecks it, leaving options 0 and 1.
		for (int row = 0; row < 3; row++) {
			ComponentScreens.tap(themes, row);
		}
		assertEquals("Escolha de 1 a 2 opções para continuar.", refused(survey));
		themes.getChildAt(2).findViewById(R.id.surveyQuestionOptionCheckBox).performClick();
		next(survey);

		page(survey, "Que nota você dá à organização?");
		assertEquals("Dê uma nota à organização.", refused(survey));
		((RatingBar) survey.findViewById(R.id.surveyQuestionRating)).setRating(4);
		next(survey);

		page(survey, "Sua cidade");
		assertEquals("Informe sua cidade.", refused(survey));
		((EditText) survey.findViewById(R.id.surveyQuestionTextFieldEditText)).setText("Recife");
		next(survey);

		page(survey, "Sugestões");
		((EditText) survey.findViewById(R.id.surveyQuestionTextViewEditText)).setText("Mais água");
		next(survey);

		// the form question opens its pages for the survey's answer; back from them, the submit page sends
		ShadowActivity.IntentForResult forms = shadowOf(survey).getNextStartedActivityForResult();
		assertEquals(XDSFormPagesActivity.class.getName(), forms.intent.getComponent().getClassName());
		// The answer still at status 0 is the unsent one, and its id is handed to the form pages.
		Map<String, Object> answer = StubServer.find(server.table("surveyAnswers"), "status", 0);
		assertEquals(StubServer.lng(answer.get("surveyComponentAnswerId")), forms.intent.getLongExtra("entityAnswerId", 0));
		// The form pages get template 308.
		assertEquals(308L, forms.intent.getLongExtra("entityTemplateId", 0));
		// Result 1 stands for the form pages returning done; the submit then runs asynchronously,
		// hence the wait.
		shadowOf(survey).receiveResult(forms.intent, 1, new Intent().putExtra("result", 1));
		ComponentScreens.await(() -> survey.isFinishing());
		// Compared as text, so the stored order of the questions and the option lists matters.
		assertEquals("[{surveyQuestionId=305, answered=4.0}, {surveyQuestionId=303, options=[0, 1]}, {surveyQuestionId=302, options=[1]}, "
				+ "{surveyQuestionId=306, answered=Recife}, {surveyQuestionId=307, answered=Mais água}]", answer.get("questions").toString());
		// Status 1 marks the answer as sent.
		assertEquals(1L, StubServer.lng(answer.get("status")));

		// one answer per account: the survey now says so and closes
		SurveyActivity again = SurveyChoiceModeActivityTest.opened(SurveyActivity.class, 5648, "JUST_ANSWER");
		// The "already answered" check is asynchronous, so the test polls until the dialog is
		// showing.
		ComponentScreens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog closed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Você já respondeu esta pesquisa.", shadowOf(closed).getMessage().toString());
		// Confirming the dialog closes the survey once the looper has run.
		closed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(again.isFinishing());
	}

	@Test
	public void withTheServerDownTheSubmitPageOffersToSendAgain() throws Exception {
		StubServer server = ComponentScreens.start();
		// Survey 777 opens straight on its submit page.
		SurveyActivity survey = SurveyChoiceModeActivityTest.opened(SurveyActivity.class, 777, "JUST_ANSWER");
		page(survey, "Só mais um passo.");
		// Pointing at a dead endpoint before Next makes the send fail.
		TestServer.pointAt(RuntimeEnvironment.getApplication(), TestServer.DEAD_ENDPOINT);
		next(survey);
		ComponentScreens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(survey.getString(R.string.survey_connection_fail_question), shadowOf(retry).getMessage().toString());
		// Exactly one alert dialog is showing, so the retry offer is not stacked.
		assertEquals(1, ShadowAlertDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d instanceof AlertDialog).count());
		assertFalse(survey.isFinishing());

		// The stub is reachable again before the retry is confirmed.
		TestServer.pointAt(RuntimeEnvironment.getApplication(), server.getAmfEndpoint());
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ComponentScreens.await(() -> survey.isFinishing());
		// The answer of survey component 32 is now sent.
		assertEquals(1L, StubServer.lng(StubServer.find(server.table("surveyAnswers"), "surveyComponentId", 32).get("status")));
	}

	@Test
	public void onTheCityTheKeyboardsNextKeepsThePageAndDoneAsksForTheCityUntilItIsGiven() throws Exception {
		ComponentScreens.start();
		SurveyActivity survey = SurveyChoiceModeActivityTest.opened(SurveyActivity.class, 5648, "JUST_ANSWER");
		page(survey, "Responda às perguntas a seguir.");
		next(survey);
		page(survey, "Como soube do congresso?");
		ComponentScreens.tap(options(survey, 3), 1);
		next(survey);
		page(survey, "Quais temas mais interessaram?");
		ComponentScreens.tap(options(survey, 3), 0);
		next(survey);
		page(survey, "Que nota você dá à organização?");
		((RatingBar) survey.findViewById(R.id.surveyQuestionRating)).setRating(4);
		next(survey);

		page(survey, "Sua cidade");
		// Kept so the test can prove that the key actions did not change the page.
		Object cityPage = survey.getSupportFragmentManager().findFragmentById(R.id.surveyMainContentContainer);
		EditText city = (EditText) survey.findViewById(R.id.surveyQuestionTextFieldEditText);
		// With the field still empty, NEXT and then DONE leave the same page, and the latest
		// dialog asks for the city.
		city.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		city.onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(cityPage, survey.getSupportFragmentManager().findFragmentById(R.id.surveyMainContentContainer));
		assertEquals("Informe sua cidade.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		city.setText("Recife");
		// With a city given, DONE moves on just as the Next button would.
		city.onEditorAction(EditorInfo.IME_ACTION_DONE);
		page(survey, "Sugestões");
	}

	/** Waits for the page of the question. */
	private static void page(SurveyActivity survey, String title) throws Exception {
		// Pages change after posted or asynchronous work, so this polls until a fragment with a
		// view shows the question whose title matches.
		ComponentScreens.await(() -> {
			SurveyQuestionFragment page = (SurveyQuestionFragment) survey.getSupportFragmentManager().findFragmentById(R.id.surveyMainContentContainer);
			return page != null && page.getView() != null && title.equals(page.surveyQuestionVO.getTitle());
		});
	}

	private static void next(SurveyActivity survey) {
		survey.findViewById(R.id.surveyMainNextButton).performClick();
		// Runs the main looper's posted work, so the page change or dialog has happened when this
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Next, refused: the message the page shows, and the page stays. */
	private static String refused(SurveyActivity survey) {
		// Kept so that assertNotSame proves a new dialog appeared; it is null when no dialog has
		// shown yet.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		Object page = survey.getSupportFragmentManager().findFragmentById(R.id.surveyMainContentContainer);
		next(survey);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(before, dialog);
		assertEquals(page, survey.getSupportFragmentManager().findFragmentById(R.id.surveyMainContentContainer));
		// Dismissed so that it does not count as showing in later checks.
		dialog.dismiss();
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Waits until the option list has the given number of rows.
	 */
	private static ListView options(SurveyActivity survey, int count) throws Exception {
		return ComponentScreens.rows((ListView) survey.findViewById(R.id.surveyQuestionOptionListView), count);
	}
}
