package br.com.brivavio.mobilesolution.uikit.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * Adapter of a list made of sections: each section has an optional header row followed by its
 * rows. Subclasses give the sections, rows and views; a position of the list is mapped back to
 * its section and row. Clicks on rows reach onRowItemClick (HeaderListView hands them on), clicks
 * on headers are ignored.
 */
public abstract class SectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	/** View type of the rows; headers take the types after it. */
	private static final int ROW_VIEW_TYPE = 0;

	public abstract int numberOfSections();

	public abstract int numberOfRows(int section);

	public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

	public abstract Object getRowItem(int section, int row);

	public boolean hasSectionHeaderView(int section) {
		return false;
	}

	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		return null;
	}

	public int getSectionHeaderViewTypeCount() {
		return 1;
	}

	/**
	 * Type of a section's header, from 0 to getSectionHeaderViewTypeCount() - 1.
	 */
	public int getSectionHeaderItemViewType(int section) {
		return 0;
	}

	public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int section = 0; section < numberOfSections(); section++) {
			count += (hasSectionHeaderView(section) ? 1 : 0) + numberOfRows(section);
		}
		return count;
	}

	/**
	 * The section of a position and its row in it; row -1 is the section's header.
	 */
	private int[] getSectionAndRow(int position) {
		int first = 0;
		for (int section = 0; section < numberOfSections(); section++) {
			int header = hasSectionHeaderView(section) ? 1 : 0;
			int size = header + numberOfRows(section);
			if (position < first + size) {
				return new int[] { section, position - first - header };
			}
			first += size;
		}
		return null;
	}

	@Override
	public Object getItem(int position) {
		int[] place = getSectionAndRow(position);
		return place == null || place[1] < 0 ? null : getRowItem(place[0], place[1]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1 + getSectionHeaderViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		int[] place = getSectionAndRow(position);
		return place[1] < 0 ? ROW_VIEW_TYPE + 1 + getSectionHeaderItemViewType(place[0]) : ROW_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getSectionAndRow(position)[1] >= 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] place = getSectionAndRow(position);
		if (place[1] < 0) {
			return getSectionHeaderView(place[0], convertView, parent);
		}
		return getRowView(place[0], place[1], convertView, parent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int[] place = getSectionAndRow(position);
		if (place != null && place[1] >= 0) {
			onRowItemClick(parent, view, place[0], place[1], id);
		}
	}
}
