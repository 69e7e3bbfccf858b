/*
 * Tests that HeaderListView flattens a SectionAdapter into one list, with each section's header
 * followed by its rows. A flat position then maps back to a section and row for items and clicks.
 * The middle section is empty, so it shows a header with no rows.
 */
package br.com.brivavio.mobilesolution.uikit.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Sections with headers, as the speakers and exhibitors screens give them. */
@RunWith(RobolectricTestRunner.class)
public class HeaderListViewTest {

	/**
	 * Three sections, the middle one empty, to check that its header still appears with no rows
	 * after it.
	 */
	private final String[][] sections = { { "Ana", "Bruno" }, {}, { "Carla" } };
	/**
	 * Each row click the adapter receives, as "section/row".
	 */
	private final List<String> clicked = new ArrayList<String>();

	@Test
	public void showsAHeaderBeforeEachSectionAndHandsRowClicksToTheAdapter() {
		HeaderListView list = new HeaderListView(RuntimeEnvironment.getApplication());
		list.setAdapter(new Sections());
		// header 0, Ana, Bruno, header 1, header 2, Carla
		assertEquals(6, list.getAdapter().getCount());
		// Position 4 is the header of section 2, which comes right after the lone header of the
		// empty section 1.
		assertEquals("Section 2", text(list.getAdapter().getView(4, null, list)));
		assertEquals("Carla", text(list.getAdapter().getView(5, null, list)));
		assertEquals("Bruno", list.getAdapter().getItem(2));
		// Headers carry no item and can't be selected.
		assertNull(list.getAdapter().getItem(3));
		assertFalse(list.getAdapter().isEnabled(3));
		// Headers use view type 1, separate from the rows' type.
		assertEquals(1, list.getAdapter().getItemViewType(4));

		// Position 5 maps to section 2, row 0 (Carla), position 3 is the empty section's header,
		// which is ignored, and position 1 maps to section 0, row 0 (Ana).
		list.performItemClick(null, 5, 5);
		list.performItemClick(null, 3, 3);
		list.performItemClick(null, 1, 1);
		assertEquals("[2/0, 0/0]", clicked.toString());
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private class Sections extends SectionAdapter {
		public int numberOfSections() {
			return sections.length;
		}

		public int numberOfRows(int section) {
			return sections[section].length;
		}

		public Object getRowItem(int section, int row) {
			return sections[section][row];
		}

		public View getRowView(int section, int row, View convertView, ViewGroup parent) {
			TextView view = new TextView(parent.getContext());
			view.setText(sections[section][row]);
			return view;
		}

		public boolean hasSectionHeaderView(int section) {
			return true;
		}

		public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
			TextView view = new TextView(parent.getContext());
			view.setText("Section " + section);
			return view;
		}

		public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
			clicked.add(section + "/" + row);
		}
	}
}
