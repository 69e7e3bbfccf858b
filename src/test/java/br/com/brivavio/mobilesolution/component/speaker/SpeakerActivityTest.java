/*
 * Tests that the speaker screen lists speakers in sections. Section headers are plain TextView
 * rows, and speaker rows show name and company. Tapping a speaker opens the detail screen with
 * their name, company, résumé and the component name as title, and the picture is hidden when the
 * speaker has no photo.
 */
package br.com.brivavio.mobilesolution.component.speaker;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeakerActivityTest {

	@Test
	public void listsTheSpeakersInSectionsAndATapOpensTheDetail() throws Exception {
		ComponentScreens.start();
		SpeakerActivity activity = ComponentScreens.open(SpeakerActivity.class,
				ComponentScreens.intent(SpeakerActivity.class, "SPEAKER", "Palestrantes")).get();
		// Waits for five rows: two section headers and three speakers.
		ListView list = ComponentScreens.rows((ListView) activity.findViewById(R.id.speakerListFragment), 5);
		assertEquals("[Abertura, Carlos Reis (SBD), Convidados, Ana Lima (Unifesp), Paula Souza (USP)]", rows(list));

		// Row 4 counts the headers, so it is Paula Souza.
		ComponentScreens.tap(list, 4);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		SpeakerDetailActivity detail = Robolectric.buildActivity(SpeakerDetailActivity.class, intent).setup().get();
		assertEquals("Paula Souza", text(detail.findViewById(R.id.speakerItemName)));
		assertEquals("USP", text(detail.findViewById(R.id.speakerItemCompany)));
		assertEquals("Endocrinologista.", text(detail.findViewById(R.id.speakerDetailResumeTextView)));
		// The title is the component name given in the opening intent.
		assertEquals("Palestrantes", detail.getSupportActionBar().getTitle());
		// no photo: no picture
		assertEquals(View.GONE, detail.findViewById(R.id.imageContainer).getVisibility());
	}

	private static String rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// A header row is itself a TextView, while a speaker row holds name and company, so it
			// is written as "Ana Lima (Unifesp)".
			rows.add(row instanceof TextView ? text(row) : text(row.findViewById(R.id.speakerItemName)) + " (" + text(row.findViewById(R.id.speakerItemCompany)) + ")");
		}
		return rows.toString();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
