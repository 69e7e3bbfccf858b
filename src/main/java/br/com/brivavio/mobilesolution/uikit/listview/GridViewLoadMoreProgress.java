/*
 * Wraps a LoadMoreGridView, a progress bar and an information text in one FrameLayout, and
 * switches among them by fading alpha with ObjectAnimator over 1000 ms. Construction inflates the
 * layout and starts in the progress state. setAdapter then moves to the grid for a non-null
 * adapter or back to progress for null, and setState can be called directly to show the text. The
 * child fields are filled once in initialize and stay null in the layout editor.
 */
package br.com.brivavio.mobilesolution.uikit.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.uikit.R;

import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorSet;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;

public class GridViewLoadMoreProgress extends FrameLayout{

	public static final int STATE_PROGRESS = 0;

	public static final int STATE_LISTVIEW = 1;

	public static final int STATE_INFORMATION = 2;

	protected TextView mTextView;

	protected ProgressBar mProgressBar;

	protected LoadMoreGridView mGridView;

	protected ListAdapter mAdapter;

	private Context mContext;
	
	public GridViewLoadMoreProgress(Context context) {
		super(context);
		if (!isInEditMode()) {
			initialize();
		}
	}
	@Override
	protected void onAttachedToWindow() {
	    super.onAttachedToWindow();
	}
	public GridViewLoadMoreProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			initialize();
		}
	}

	public GridViewLoadMoreProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			initialize();
		}
	}
	
	/**
	 * The layout is inflated without a parent and added at index 0 before the lookups, because
	 * findViewById here searches this view's own children.
	 */
	private void initialize() {
		mContext = getContext();
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		View mView = mInflater.inflate(R.layout.gridview_loadmore_progress, null);
		addView(mView, 0);
		mTextView = (TextView) findViewById(R.id.gridViewLoadMoreInfoText);
		mProgressBar = (ProgressBar) findViewById(R.id.gridViewLoadMoreProgressBar);
		mGridView = (LoadMoreGridView) findViewById(R.id.gridViewLoadMoreView);
		
		setState(STATE_PROGRESS);
	}

	/**
	 * Values other than the three STATE_ constants fall through the switch and change nothing.
	 */
	public void setState(int state) {
		switch (state) {
			case STATE_PROGRESS:
				loadStateProgress();
				break;
			case STATE_LISTVIEW:
				loadStateListView();
				break;
			case STATE_INFORMATION:
				loadStateInformation();
				break;
		}
	}

	private ObjectAnimator getFadeIn(View targetView){
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(targetView, "alpha", 0, 1);
		fadeIn.setDuration(1000);
		return fadeIn;
	}
	
	
	/**
	 * Only the end value is given, so each fade-out starts from the view's current alpha, while
	 * getFadeIn always restarts from 0.
	 */
	private ObjectAnimator getFadeOut(View targetView){
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(targetView, "alpha",0);
		fadeOut.setDuration(1000);
		return fadeOut;
	}
	
	// Load Progress
	private void loadStateProgress() {
		AnimatorSet fadeSet = new AnimatorSet();
		// The text is hidden at once instead of faded; its alpha is still animated toward 0
		// together with the grid.
		mTextView.setVisibility(View.INVISIBLE);
		fadeSet.play(getFadeIn(mProgressBar))
		.with(getFadeOut(mTextView))
		.with(getFadeOut(mGridView));
		
		fadeSet.start();
	}

	// Load Data list view
	private void loadStateListView() {
		AnimatorSet fadeSet = new AnimatorSet();
		mTextView.setVisibility(View.INVISIBLE);
		fadeSet.play(getFadeIn(mGridView))
		.with(getFadeOut(mTextView))
		.with(getFadeOut(mProgressBar));
		
		fadeSet.start();
	}

	// Load Information
	private void loadStateInformation() {
		AnimatorSet fadeSet = new AnimatorSet();
		// Text hidden by an earlier state is made visible again before it fades in.
		mTextView.setVisibility(View.VISIBLE);
		fadeSet.play(getFadeIn(mTextView))
		.with(getFadeOut(mGridView))
		.with(getFadeOut(mProgressBar));
		
		fadeSet.start();
	}
	
	public void setContext(Context mContext) {
		this.mContext = mContext;
	}
	
	/**
	 * Returns the adapter last passed to setAdapter, or null before any call.
	 */
	public Adapter getAdapter() {
		return mAdapter;
	}
	
	public void setText(String text){
		mTextView.setText(text);
	}
	
	public void setText(int text){
		mTextView.setText(text);
	}
	
	/**
	 * The adapter goes to the grid even when it is null; a null adapter returns the view to the
	 * progress state instead of showing an empty grid.
	 */
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		mGridView.setAdapter(adapter);
		if (adapter != null) {
			setState(STATE_LISTVIEW);
		} else {
			setState(STATE_PROGRESS);
		}
	}

	public LoadMoreGridView getGridViewLoadMore() {
		return mGridView;
	}
	
	public GridView getGridView() {
		return mGridView.getGridView();
	}
	
}
