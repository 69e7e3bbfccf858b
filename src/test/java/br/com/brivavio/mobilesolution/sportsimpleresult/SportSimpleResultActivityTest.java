/*
 * Robolectric tests of the sport results screens: a name search, the top athletes split by gender,
 * and the detail screen a tapped row opens. Each test resets the component screens and opens the
 * search screen from the same kind of tile intent the home grid sends, using the tile code to pick
 * the data set. search() types a term, presses Enter and waits for a row count. rows() and
 * detail() reduce the screens to plain strings, so the assertions compare text.
 */
package br.com.brivavio.mobilesolution.sportsimpleresult;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentScreens;
import br.com.brivavio.mobilesolution.component.sportsimpleresult.R;

import com.actionbarsherlock.app.SherlockListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SportSimpleResultActivityTest {

	/**
	 * Fields in the order detail() joins them: the expected "205 Maria Silva 2 00:18:15 00:18:09
	 * 31 F30 Glicose Zero F" reads number 205, name, position 2, gun time, chip time, age 31,
	 * category F30, team and gender F.
	 */
	private static final int[] DETAIL = { R.id.sportSimpleResultItemDetailNumberTextView, R.id.sportSimpleResultItemDetailNameTextView,
			R.id.sportSimpleResultItemDetailPositionTextView, R.id.sportSimpleResultItemDetailGuntimeTextView,
			R.id.sportSimpleResultItemDetailChiptimeTextView, R.id.sportSimpleResultItemDetailAgeTextView,
			R.id.sportSimpleResultItemDetailCategoryTextView, R.id.sportSimpleResultItemDetailTeamTextView,
			R.id.sportSimpleResultItemDetailGenderTextView };

	@Test
	public void aSearchByNameListsTheMatchingResultsAndATapOpensTheDetail() throws Exception {
		ComponentScreens.start();
		SportSimpleResultActivity activity = open("SPORTSIMPLERESULT");
		ListView list = search(activity, "silva", 2);
		assertEquals("[1 Joao Silva, 2 Maria Silva]", rows(list));

		// Row 1 is Maria Silva, the second of the two matches.
		ComponentScreens.tap(list, 1);
		assertEquals("205 Maria Silva 2 00:18:15 00:18:09 31 F30 Glicose Zero F", detail(shadowOf(activity).getNextStartedActivity()));
	}

	@Test
	public void laterSearchesShowTheirResultsAnEmptyOneListsAllNumberAndTeamFindAndNoMatchShowsThePrompt() throws Exception {
		ComponentScreens.start();
		SportSimpleResultActivity activity = open("SPORTSIMPLERESULT");
		search(activity, "silva", 2);
		// the screen's own check is none: the empty name goes to the server, which matches every name
		assertEquals("[1 Joao Silva, 2 Maria Silva, 3 Pedro Santos]", rows(search(activity, "", 3)));
		// the number or the team's name, as the prompt asks
		assertEquals("[3 Pedro Santos]", rows(search(activity, "102", 1)));
		assertEquals("[1 Joao Silva, 2 Maria Silva]", rows(search(activity, "glicose zero", 2)));

		// A count of 0 skips the wait for rows, so the test waits for the empty view instead.
		final ListView list = search(activity, "nobody", 0);
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getEmptyView().isShown();
			}
		});
		assertEquals("Digite o n\u00famero ou nome da equipe no campo acima", ((TextView) list.getEmptyView()).getText().toString());
	}

	@Test
	public void theTopAthletesSwitchBetweenMenAndWomenAndATapOpensTheDetail() throws Exception {
		ComponentScreens.start();
		SportSimpleResultGenderActivity gender = top(open("SPORTSIMPLERESULT"));
		// One column-header row plus the two men.
		ListView list = ComponentScreens.rows(list(gender, R.id.sportSimpleResultGenderListFragment), 1 + 2);
		assertEquals("[Posi\u00e7\u00e3o Nome N\u00famero, 1 Joao Silva 101, 3 Pedro Santos 102]", rows(list));
		assertEquals(View.VISIBLE, gender.findViewById(R.id.sportSimpleResultGenderSegmentedRadioGroup).getVisibility());

		// Switching to women reloads the same list with the header and a single row.
		gender.findViewById(R.id.sportSimpleResultGenderFemale).performClick();
		assertEquals("[Posi\u00e7\u00e3o Nome N\u00famero, 2 Maria Silva 205]", rows(ComponentScreens.rows(list, 1 + 1)));
		ComponentScreens.tap(list, 1);
		assertEquals("205 Maria Silva 2 00:18:15 00:18:09 31 F30 Glicose Zero F", detail(shadowOf(gender).getNextStartedActivity()));
	}

	@Test
	public void topAthletesOfOneGenderOnlyShowOneListWithoutTheSegments() throws Exception {
		ComponentScreens.start();
		// This data set has athletes of only one gender, so the segment control is hidden.
		SportSimpleResultGenderActivity gender = top(open("SPORTSIMPLERESULT_2"));
		ListView list = ComponentScreens.rows(list(gender, R.id.sportSimpleResultGenderListFragment), 1 + 1);
		assertEquals("[Posi\u00e7\u00e3o Nome N\u00famero, 1 Rita Gomes]", rows(list));
		assertEquals(View.GONE, gender.findViewById(R.id.sportSimpleResultGenderSegmentedRadioGroup).getVisibility());
	}

	/** As DiabetesMainActivity.onClick opens a SPORTSIMPLERESULT tile. */
	private static SportSimpleResultActivity open(String code) {
		return ComponentScreens.open(SportSimpleResultActivity.class,
				ComponentScreens.intent(SportSimpleResultActivity.class, code, "Resultados")).get();
	}

	/** Types the name and presses Enter, then waits for the rows. */
	private static ListView search(SportSimpleResultActivity activity, String name, int count) throws Exception {
		EditText field = (EditText) activity.findViewById(R.id.sportSimpleResultSearchTextView);
		shadowOf(activity).setCurrentFocus(field);
		field.setText(name);
		// Both the down and the up event are sent, as a real key press would send them.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		ListView list = list(activity, R.id.sportSimpleResultListFragment);
		return count == 0 ? list : ComponentScreens.rows(list, count);
	}

	/** The button of the search screen opens the top athletes. */
	private static SportSimpleResultGenderActivity top(SportSimpleResultActivity activity) {
		activity.findViewById(R.id.sportSimpleResultFirstotesButton).performClick();
		// Opens the activity from the intent the button started.
		return ComponentScreens.open(SportSimpleResultGenderActivity.class, shadowOf(activity).getNextStartedActivity()).get();
	}

	private static ListView list(FragmentActivity activity, int fragment) {
		// Both result screens host their rows in a SherlockListFragment found by its fragment id.
		return ((SherlockListFragment) activity.getSupportFragmentManager().findFragmentById(fragment)).getListView();
	}

	/** Each row's texts joined by spaces. */
	private static String rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(texts((ViewGroup) list.getChildAt(i)));
		}
		return rows.toString();
	}

	private static String texts(ViewGroup row) {
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) {
			// Every child of the row must be a TextView, or this cast throws.
			CharSequence text = ((TextView) row.getChildAt(i)).getText();
			// Empty cells are skipped, so children "1", "" and "Joao Silva" give "1 Joao Silva"
			// with no doubled space.
			if (text.length() > 0) {
				texts.append(texts.length() > 0 ? " " : "").append(text);
			}
		}
		return texts.toString();
	}

	/** The detail screen the intent opens, its fields joined by spaces. */
	private static String detail(Intent intent) {
		// Fails if the tap opened some other activity.
		assertEquals(SportSimpleResultItemDetailActivity.class.getName(), intent.getComponent().getClassName());
		SportSimpleResultItemDetailActivity detail = ComponentScreens.open(SportSimpleResultItemDetailActivity.class, intent).get();
		StringBuilder texts = new StringBuilder();
		for (int id : DETAIL) {
			texts.append(texts.length() > 0 ? " " : "").append(((TextView) detail.findViewById(id)).getText());
		}
		return texts.toString();
	}
}
