package br.com.brivavio.mobilesolution.uikit.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView of sections with headers: given a SectionAdapter, it shows the adapter's headers and
 * rows and hands row clicks to the adapter's onRowItemClick.
 */
public class HeaderListView extends ListView {

	public HeaderListView(Context context) {
		super(context);
	}

	public HeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof SectionAdapter) {
			setOnItemClickListener((SectionAdapter) adapter);
		}
	}
}
