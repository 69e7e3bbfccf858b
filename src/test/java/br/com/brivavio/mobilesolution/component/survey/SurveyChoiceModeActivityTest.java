/*
 * Tests that the survey tile's permission code picks the mode. JUST_ANSWER and JUST_VIEW_RESULTS
 * make the chooser close at once and start the survey screen or the results screen.
 * ANSWER_VIEW_RESULTS keeps the chooser open with a button for each. tile(), chooser() and
 * opened() build these screens for other tests as well.
 */
package br.com.brivavio.mobilesolution.component.survey;

import android.app.Activity;
import android.content.Intent;

import br.com.brivavio.mobilesolution.component.ComponentScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SurveyChoiceModeActivityTest {

	@Test
	public void thePermissionCodeChoosesTheModeAndTheChooserOpensEither() {
		SurveyChoiceModeActivity answer = chooser(5648, "JUST_ANSWER");
		// In a single mode, the chooser closes at once.
		assertTrue(answer.isFinishing());
		assertEquals(SurveyActivity.class.getName(), shadowOf(answer).getNextStartedActivity().getComponent().getClassName());
		SurveyChoiceModeActivity view = chooser(5648, "JUST_VIEW_RESULTS");
		Intent results = shadowOf(view).getNextStartedActivity();
		assertEquals(SurveyResultActivity.class.getName(), results.getComponent().getClassName());
		// The results screen is named "Resultados", not the tile's "Pesquisa".
		assertEquals("Resultados", results.getStringExtra("componentName"));

		// a tile without an icon: the chooser hands on the survey's own
		Intent tile = tile(5648, "ANSWER_VIEW_RESULTS");
		// With the icon bytes removed, the survey intent below still carries icon bytes.
		tile.removeExtra("componentIconDrawableBytes");
		SurveyChoiceModeActivity both = Robolectric.buildActivity(SurveyChoiceModeActivity.class, tile).setup().get();
		// With both modes allowed, the chooser stays open for a choice.
		assertFalse(both.isFinishing());
		both.findViewById(R.id.surveyChoiceModeParticipantButton).performClick();
		Intent survey = shadowOf(both).getNextStartedActivity();
		assertEquals(SurveyActivity.class.getName(), survey.getComponent().getClassName());
		// The tile's content id is passed on unchanged.
		assertEquals(5648L, survey.getLongExtra("contentId", 0));
		assertEquals("Pesquisa", survey.getStringExtra("componentName"));
		assertNotNull(survey.getByteArrayExtra("componentIconDrawableBytes"));
		both.findViewById(R.id.surveyChoiceModeResultButton).performClick();
		assertEquals(SurveyResultActivity.class.getName(), shadowOf(both).getNextStartedActivity().getComponent().getClassName());
	}

	/** The intent of the home grid's survey tile (DiabetesMainActivity.onClick). */
	static Intent tile(long contentId, String permissionCode) {
		// The tile intent has type "SURVEY" and the name "Pesquisa".
		Intent tile = ComponentScreens.intent(SurveyChoiceModeActivity.class, "SURVEY", "Pesquisa");
		tile.putExtra("contentId", Long.valueOf(contentId));
		tile.putExtra("componentPermissionCode", permissionCode);
		return tile;
	}

	static SurveyChoiceModeActivity chooser(long contentId, String permissionCode) {
		return Robolectric.buildActivity(SurveyChoiceModeActivity.class, tile(contentId, permissionCode)).setup().get();
	}

	/** The screen the tile opens directly for the permission code. */
	static <T extends Activity> T opened(Class<T> screen, long contentId, String permissionCode) {
		// Builds whatever screen the chooser started at once, so it serves the modes that start
		// one directly.
		Intent intent = shadowOf(chooser(contentId, permissionCode)).getNextStartedActivity();
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
