package br.com.brivavio.mobilesolution.uikit.listview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

/**
 * A fragment holding a GridView that shows a progress bar until setGridShown(true), the grid
 * counterpart of ListFragment. The column count, the adapter and the shown state may be set
 * before the fragment has its view; they are applied when the view is made.
 */
public class GridFragment extends Fragment {

	private GridView mGridView;

	private ProgressBar mProgressBar;

	private ListAdapter mAdapter;

	/** 0 leaves the GridView's own column count. */
	private int mNumColumns;

	private boolean mGridShown;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());

		mGridView = new GridView(getActivity());
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		if (mNumColumns != 0) {
			mGridView.setNumColumns(mNumColumns);
		}
		mGridView.setAdapter(mAdapter);
		root.addView(mGridView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		mProgressBar = new ProgressBar(getActivity());
		root.addView(mProgressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		showGrid(mGridShown, false);
		return root;
	}

	@Override
	public void onDestroyView() {
		mGridView = null;
		mProgressBar = null;
		super.onDestroyView();
	}

	public GridView getGridView() {
		return mGridView;
	}

	public void setNumColumns(int numColumns) {
		mNumColumns = numColumns;
		if (mGridView != null) {
			mGridView.setNumColumns(numColumns);
		}
	}

	public void setGridAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		if (mGridView != null) {
			mGridView.setAdapter(adapter);
		}
	}

	/**
	 * Shows the grid (true) or the progress bar (false), fading between them. Does nothing when
	 * that state is already shown.
	 */
	public void setGridShown(boolean shown) {
		if (mGridShown != shown) {
			mGridShown = shown;
			showGrid(shown, true);
		}
	}

	/**
	 * Shows the grid or the progress bar at once, whatever the state recorded.
	 */
	public void setGridShownForce(boolean shown) {
		mGridShown = shown;
		showGrid(shown, false);
	}

	private void showGrid(boolean shown, boolean animate) {
		if (mGridView == null) {
			return;
		}
		View in = shown ? mGridView : mProgressBar;
		View out = shown ? mProgressBar : mGridView;
		if (animate) {
			in.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			out.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
		} else {
			in.clearAnimation();
			out.clearAnimation();
		}
		in.setVisibility(View.VISIBLE);
		out.setVisibility(View.GONE);
	}
}
