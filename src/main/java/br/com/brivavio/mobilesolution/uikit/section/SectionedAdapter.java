package br.com.brivavio.mobilesolution.uikit.section;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter made of captioned sections, each backed by its own adapter. Every section shows
 * a header row (made by getHeaderView from its caption) followed by its adapter's rows. Header
 * rows can't be clicked; item rows answer with their section adapter's item and enabled state. A
 * change in any section adapter is passed on to the list.
 */
public abstract class SectionedAdapter extends BaseAdapter {

	private static final int TYPE_SECTION_HEADER = 0;

	private final List<String> captions = new ArrayList<String>();

	private final List<Adapter> adapters = new ArrayList<Adapter>();

	private int viewTypeCount = -1;

	private final DataSetObserver sectionObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	/**
	 * Makes the header row of the section at index.
	 */
	protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

	public void addSection(String caption, Adapter adapter) {
		captions.add(caption);
		adapters.add(adapter);
		adapter.registerDataSetObserver(sectionObserver);
		notifyDataSetChanged();
	}

	public List<Adapter> getAdapters() {
		return adapters;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Adapter adapter : adapters) {
			count += adapter.getCount() + 1;
		}
		return count;
	}

	/**
	 * Returns the caption for a header row, the section adapter's item otherwise.
	 */
	@Override
	public Object getItem(int position) {
		for (int section = 0; section < adapters.size(); section++) {
			Adapter adapter = adapters.get(section);
			if (position == 0) {
				return captions.get(section);
			}
			if (position <= adapter.getCount()) {
				return adapter.getItem(position - 1);
			}
			position -= adapter.getCount() + 1;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		if (viewTypeCount >= 0) {
			return viewTypeCount;
		}
		int count = 1;
		for (Adapter adapter : adapters) {
			count += adapter.getViewTypeCount();
		}
		viewTypeCount = count;
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = TYPE_SECTION_HEADER + 1;
		for (Adapter adapter : adapters) {
			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}
			if (position <= adapter.getCount()) {
				int type = adapter.getItemViewType(position - 1);
				if (type >= 0 && typeOffset + type >= getViewTypeCount()) {
					return IGNORE_ITEM_VIEW_TYPE;
				}
				return type < 0 ? type : typeOffset + type;
			}
			position -= adapter.getCount() + 1;
			typeOffset += adapter.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for (Adapter adapter : adapters) {
			if (position == 0) {
				return false;
			}
			if (position <= adapter.getCount()) {
				return !(adapter instanceof ListAdapter) || ((ListAdapter) adapter).isEnabled(position - 1);
			}
			position -= adapter.getCount() + 1;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int section = 0; section < adapters.size(); section++) {
			Adapter adapter = adapters.get(section);
			if (position == 0) {
				return getHeaderView(captions.get(section), section, convertView, parent);
			}
			if (position <= adapter.getCount()) {
				return adapter.getView(position - 1, convertView, parent);
			}
			position -= adapter.getCount() + 1;
		}
		return null;
	}
}
