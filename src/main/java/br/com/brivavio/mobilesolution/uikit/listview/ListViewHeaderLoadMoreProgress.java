/*
 * Wraps a StickyListHeadersListView, a progress bar and an information text in one FrameLayout,
 * switching among them through setState with 1000 ms view Animations. Construction inflates the
 * layout, makes the list footer's background transparent and starts in the progress state.
 * setAdapter then shows the list for a non-null adapter or the progress bar for null. Load-more
 * and item-click listeners go straight to the list, and getListView and getFooter expose the list
 * and its footer.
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

public class ListViewHeaderLoadMoreProgress extends FrameLayout {
	public static final int STATE_PROGRESS = 0;

	public static final int STATE_LISTVIEW = 1;

	public static final int STATE_INFORMATION = 2;

	protected TextView mTextView;

	protected ProgressBar mProgressBar;

	protected StickyListHeadersListView mListviView;

	protected ListAdapter mAdapter;

	private Context mContext;
	
	public ListViewHeaderLoadMoreProgress(Context context) {
		super(context);
		if (!isInEditMode()) {
			initialize();
		}
	}

	public ListViewHeaderLoadMoreProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			initialize();
		}
	}

	public ListViewHeaderLoadMoreProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			initialize();
		}
	}
	
	private void initialize() {
		mContext = getContext();
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		View mView = mInflater.inflate(R.layout.listview_header_loadmore_progress, null);
		// Added before the lookups below, which search this view's children through findViewById.
		addView(mView, 0);
		
		mTextView = (TextView) findViewById(R.id.listviewHeaderLoadMoreTextView);
		mProgressBar = (ProgressBar) findViewById(R.id.listviewHeaderLoadMoreProgressBar);
		mListviView = (StickyListHeadersListView) findViewById(R.id.listviewHeaderLoadMoreListView);

		// The list's footer gets a transparent background.
		mListviView.getFooter().setBackgroundResource(android.R.color.transparent);
		initAnimations();
		setState(STATE_PROGRESS);
	}

	private void initAnimations() {
		
	}

	/**
	 * Values other than the three STATE_ constants change nothing.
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
		// The list fades out and the progress bar fades in. A running Animation keeps a view drawn
		// after it turns INVISIBLE, so the fade-out is seen before the view disappears. The text
		// is hidden at once.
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
		mTextView.setVisibility(View.INVISIBLE);
		mProgressBar.startAnimation(getFadeOut());
		mProgressBar.setVisibility(View.INVISIBLE);
	}

	// Load Information
	private void loadStateInformation() {
		// Only makes the text visible, with no animation; the list and progress bar keep whatever
		// visibility the previous state left.
		mTextView.setVisibility(View.VISIBLE);
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Returns the adapter last given to setAdapter, or null before any call.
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
	
	public void setOnLoadMoreListener(StickyListHeadersListView.OnLoadMoreListener listener){
		mListviView.setOnLoadMoreListener(listener);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		mListviView.setOnItemClickListener(listener);
	}

	/**
	 * A null adapter is still handed to the list, and the view returns to the progress state.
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

	public StickyListHeadersListView getListView() {
		return mListviView;
	}

	public View getFooter(){
		return mListviView.getFooter();
	}
}
