package br.com.brivavio.mobilesolution.uikit.progressfragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * A SherlockFragment that shows a progress bar in place of its content until
 * setContentShown(true). The content is the view the subclass makes in onCreateView, with any
 * layout; once it is in its container it is put into a FrameLayout, in its place, together with
 * the progress bar. It starts with the content shown.
 */
public class SherlockProgressFragment extends SherlockFragment {

	private View mContentView;

	private FrameLayout mFrame;

	private ProgressBar mProgressBar;

	private boolean mContentShown = true;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mContentView = view;
		addProgress();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A fragment declared in a layout gets its container only after onViewCreated.
		addProgress();
	}

	@Override
	public void onDestroyView() {
		if (mFrame != null && mFrame.getParent() != null) {
			((ViewGroup) mFrame.getParent()).removeView(mFrame);
		}
		mFrame = null;
		mProgressBar = null;
		mContentView = null;
		super.onDestroyView();
	}

	private void addProgress() {
		if (mFrame != null || mContentView == null || !(mContentView.getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup parent = (ViewGroup) mContentView.getParent();
		int index = parent.indexOfChild(mContentView);
		ViewGroup.LayoutParams params = mContentView.getLayoutParams();
		parent.removeViewAt(index);

		mFrame = new FrameLayout(getActivity());
		mFrame.addView(mContentView, new FrameLayout.LayoutParams(params.width, params.height));
		mProgressBar = new ProgressBar(getActivity());
		mFrame.addView(mProgressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		parent.addView(mFrame, index, params);
		setContentShown(mContentShown);
	}

	/**
	 * Shows the content (true) or the progress bar (false). Before the view exists the choice is
	 * kept and applied to it.
	 */
	public void setContentShown(boolean shown) {
		mContentShown = shown;
		if (mProgressBar != null) {
			mContentView.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
			mProgressBar.setVisibility(shown ? View.GONE : View.VISIBLE);
		}
	}
}
