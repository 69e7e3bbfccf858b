package br.com.brivavio.mobilesolution.uikit.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView with a footer that shows a progress bar while more rows are loaded.
 */
public class LoadMoreListView extends ListView {

	private View footerView;

	public LoadMoreListView(Context context) {
		super(context);
		initialize();
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		footerView = new ProgressBar(getContext());
		// The footer can't be clicked as a row.
		addFooterView(footerView, null, false);
	}

	public View getFooterView() {
		return footerView;
	}
}
