/*
 * Wraps a LoadMoreListView, a progress bar and an information text in one FrameLayout and shows
 * them through setState. The fades use view Animations over 1000 ms that decelerate in and
 * accelerate out. Construction inflates the layout, makes the list's footer view transparent and
 * starts in the progress state. setAdapter then shows the list for a non-null adapter or the
 * progress bar for null. The information state only reveals the text and does not hide the list or
 * the progress bar.
 */
package br.com.brivavio.mobilesolution.uikit.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.uikit.R;

public class ListViewLoadMoreProgress extends FrameLayout {
	public static final int STATE_PROGRESS = 0;

	public static final int STATE_LISTVIEW = 1;

	public static final int STATE_INFORMATION = 2;

	protected TextView mTextView;

	protected ProgressBar mProgressBar;

	protected LoadMoreListView mListviView;

	protected ListAdapter mAdapter;

	private Context mContext;
	
	public ListViewLoadMoreProgress(Context context) {
		super(context);
		if (!isInEditMode()) {
			initialize();
		}
	}

	public ListViewLoadMoreProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			initialize();
		}
	}

	public ListViewLoadMoreProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			initialize();
		}
	}
	
	private void initialize() {
		mContext = getContext();
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		View mView = mInflater.inflate(R.layout.listview_loadmore_progress, null);
		// Lookups go through the inflated root, so they succeed before it is attached with
		// addView.
		mTextView = (TextView) mView.findViewById(R.id.masterListTextView);
		mProgressBar = (ProgressBar) mView.findViewById(R.id.masterListProgressBar);
		mListviView = (LoadMoreListView) mView.findViewById(R.id.masterListView);

		mListviView.getFooterView().setBackgroundResource(android.R.color.transparent);
		addView(mView, 0);
		setState(STATE_PROGRESS);
	}

	/**
	 * Values other than the three STATE_ constants fall through and change nothing.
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

	private Animation getFadeIn() {
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(1000);
		return fadeIn;
	}
	
	private Animation getFadeOut() {
		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setDuration(1000);
		return fadeOut;
	}

	// Load Progress
	private void loadStateProgress() {
		// Each change starts the Animation before setting the visibility. The running animation
		// keeps an INVISIBLE view drawn until it ends, so fade-outs stay visible.
		mListviView.startAnimation(getFadeOut());
		mListviView.setVisibility(View.INVISIBLE);
		mTextView.setVisibility(View.INVISIBLE);
		mProgressBar.startAnimation(getFadeIn());
		mProgressBar.setVisibility(View.VISIBLE);
		
	}

	// Load Data list view
	private void loadStateListView() {
		mListviView.startAnimation(getFadeIn());
		mListviView.setVisibility(View.VISIBLE);
		// The text is hidden without animation in both the progress and list states.
		mTextView.setVisibility(View.INVISIBLE);
		mProgressBar.startAnimation(getFadeOut());
		mProgressBar.setVisibility(View.INVISIBLE);
	}

	// Load Information
	private void loadStateInformation() {
		mTextView.setVisibility(View.VISIBLE);
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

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
	 * A null adapter is still passed to the list and returns the view to the progress state.
	 */
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		mListviView.setAdapter(adapter);
		if (adapter != null) {
			setState(STATE_LISTVIEW);
		} else {
			setState(STATE_PROGRESS);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l){
		// The list is null when initialize is skipped in edit mode, hence the check.
		if(mListviView!=null){
			mListviView.setOnItemClickListener(l);
		}
	}

	public LoadMoreListView getListView() {
		return mListviView;
	}
	
	/**
	 * Returns the same list as getListView.
	 */
	public LoadMoreListView getLoadMoreListView() {
		return mListviView;
	}
}
