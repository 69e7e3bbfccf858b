/*
 * Drives the survey result screens end to end against the stub server that
 * ComponentScreens.start() brings up: the question list, the answers of a tapped question, and the
 * detail of a tapped answer. Each screen is reached by tapping a row of the one before. The test
 * then pops the intent that tap started and builds the next activity from it, so every tap must be
 * paired with one pop. The second test covers a survey with nothing to show and a server that
 * cannot be reached.
 */
package br.com.brivavio.mobilesolution.component.survey;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.TestServer;
import br.com.brivavio.mobilesolution.component.ComponentScreens;

import com.actionbarsherlock.app.SherlockListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SurveyResultActivityTest {

	@Test
	public void questionsWithTheParticipantsOpenTheirAnswersCountedAndAnAnswerItsDetail() throws Exception {
		ComponentScreens.start();
		// Survey 5648 comes back with two participants and five questions; the 5 passed to rows is
		// the number of question rows expected.
		SurveyResultActivity results = SurveyChoiceModeActivityTest.opened(SurveyResultActivity.class, 5648, "JUST_VIEW_RESULTS");
		ListView questions = ComponentScreens.rows(list(results, R.id.surveyResultQuestionListView), 5);
		assertEquals("Participantes:  2", text(results, R.id.surveyResultTitleTextView));
		assertEquals("Como soube do congresso?", text(questions.getChildAt(0), R.id.surveyResultQuestionTitleTextView));
		// The first row's position view shows 2, so that text does not follow the row's index.
		assertEquals("2", text(questions.getChildAt(0), R.id.surveyResultQuestionPositionTextView));

		SurveyResultAnswerActivity options = answers(results, questions, 0, 3);
		ListView rows = list(options, R.id.surveyResultAnswerListFragment);
		// Shares are taken over the two participants. Colegas, picked by one of them, is 1 of 2
		// and shows as 50%; E-mail, picked by none, shows 0%.
		assertEquals("Colegas 50%", row(rows, 2));
		assertEquals("E-mail 0%", row(rows, 1));
		// Clicking the count-or-percent view of a row switches the rows from shares to counts. The
		// wait is needed because the rows are redrawn afterwards. Colegas then reads 1, the same
		// answer as its 50%.
		rows.getChildAt(0).findViewById(R.id.surveyResultAnswerListItemCountOrPercentTextView).performClick();
		ComponentScreens.await(() -> "Site 1".equals(row(rows, 0)));
		assertEquals("Colegas 1", row(rows, 2));

		// ratings as stars, and a rating's detail
		SurveyResultAnswerActivity ratings = answers(results, questions, 2, 2);
		ListView stars = list(ratings, R.id.surveyResultAnswerListFragment);
		// For a rating question the answer's title text is hidden, and a rating bar showing 5
		// stars takes its place.
		assertEquals(View.GONE, stars.getChildAt(1).findViewById(R.id.surveyResultAnswerListItemTitleTextView).getVisibility());
		assertEquals(5f, ((RatingBar) stars.getChildAt(1).findViewById(R.id.surveyResultAnswerListItemTitleRatingBar)).getRating(), 0);
		ComponentScreens.tap(stars, 1);
		// The tap's intent is popped here, so the detail screen is built from what the ratings
		// screen really sent.
		Intent detail = shadowOf(ratings).getNextStartedActivity();
		SurveyResultAnswerDetailActivity answer = Robolectric.buildActivity(SurveyResultAnswerDetailActivity.class, detail).setup().get();
		assertEquals("Que nota você dá à organização?", text(answer, R.id.surveyResultAnswerDetailTitleTextView));
		assertEquals(5f, ((RatingBar) answer.findViewById(R.id.surveyResultAnswerDetailAnswerRatingBar)).getRating(), 0);
		// The detail repeats the question's title and shows the rating with stars, leaving the
		// text answer hidden.
		assertEquals(View.GONE, answer.findViewById(R.id.surveyResultAnswerDetailAnswerTextView).getVisibility());
	}

	@Test
	public void withNothingToShowItSaysSoAndWithoutTheServerItCloses() throws Exception {
		ComponentScreens.start();
		// Survey 777 has no questions, so the list falls back on its empty view. The wait covers
		// that view being set and shown only after the load.
		SurveyResultActivity empty = SurveyChoiceModeActivityTest.opened(SurveyResultActivity.class, 777, "JUST_VIEW_RESULTS");
		ListView list = list(empty, R.id.surveyResultQuestionListView);
		ComponentScreens.await(() -> list.getEmptyView() != null && list.getEmptyView().isShown());
		assertEquals(empty.getString(R.string.survey_result_questions_empty_list), ((TextView) list.getEmptyView()).getText().toString());

		// From here every call goes to an endpoint that does not answer, so the same survey 5648
		// that loaded above now fails.
		TestServer.pointAt(RuntimeEnvironment.getApplication(), TestServer.DEAD_ENDPOINT);
		SurveyResultActivity offline = SurveyChoiceModeActivityTest.opened(SurveyResultActivity.class, 5648, "JUST_VIEW_RESULTS");
		ComponentScreens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(offline.getString(R.string.network_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Pressing the dialog's positive button closes the screen. Idling the main looper lets any
		// work the click posted run before isFinishing is checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(offline.isFinishing());
	}

	/** The answers screen a question's row opens, its rows shown. */
	private static SurveyResultAnswerActivity answers(SurveyResultActivity results, ListView questions, int row, int count) throws Exception {
		// The tap must start exactly one activity. A leftover intent from an earlier tap would be
		// popped in place of this one and open the wrong screen.
		ComponentScreens.tap(questions, row);
		Intent intent = shadowOf(results).getNextStartedActivity();
		SurveyResultAnswerActivity answers = Robolectric.buildActivity(SurveyResultAnswerActivity.class, intent).setup().get();
		// Waits for count answer rows before handing the screen back, so callers can read its
		// children straight away.
		ComponentScreens.rows(list(answers, R.id.surveyResultAnswerListFragment), count);
		return answers;
	}

	private static ListView list(android.support.v4.app.FragmentActivity screen, int id) {
		// The fragment with this id must be a SherlockListFragment. Another type fails with a
		// ClassCastException, and a missing one with a NullPointerException on getListView.
		return ((SherlockListFragment) screen.getSupportFragmentManager().findFragmentById(id)).getListView();
	}

	/** A row's answer and its count or share. */
	private static String row(ListView rows, int position) {
		View row = rows.getChildAt(position);
		// Joins the two texts with one space, e.g. Colegas and 50% give "Colegas 50%". The
		// position is a child index, so it matches the adapter position only while the list is at
		// its top.
		return text(row, R.id.surveyResultAnswerListItemTitleTextView) + " " + text(row, R.id.surveyResultAnswerListItemCountOrPercentTextView);
	}

	private static String text(Object parent, int id) {
		// The parent may be a View or an Activity; anything else fails the cast, and the view
		// found must be a TextView.
		View view = parent instanceof View ? ((View) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}
}
