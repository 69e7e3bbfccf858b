/*
 * Stacks a GridView, a progress bar and a message text from an inflated layout and shows one at a
 * time. The fades use view Animations over DURATION (600 ms), decelerating in and accelerating
 * out. The state is private and changes only through setGridAdapter, setGridShown and
 * setEmptyGrid, while setContainerView adds a caller's view to the container and hides all three.
 * The two- and three-argument constructors also copy grid settings from the GridViewProgress
 * styleable attributes onto the grid after it is inflated.
 */
package br.com.brivavio.mobilesolution.uikit.listview;

import android.content.Context;
import android.content.res.TypedArray;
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
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.uikit.R;

public class GridViewProgress extends FrameLayout {

	public static final int STATE_PROGRESS = 0;
	
	public static final int STATE_LISTVIEW = 1;
	
	public static final int STATE_TEXTVIEW = 2;
	
	private static final int DURATION = 600;

	protected TextView mTextView;
	
	protected GridView mGridView;
	
	protected FrameLayout mContainer;

	protected ProgressBar mProgressBar;
	
	protected ListAdapter mAdapter;

	private Context mContext;
	
	public GridViewProgress(Context context) {
		super(context);
		if (!isInEditMode()) {
			initialize();
		}
	}

	public GridViewProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			initialize();
		} else {
			// In edit mode initialize did not run and the grid is null, so the attribute reading
			// below is skipped.
			return;
		}
		
		// Index 0 gives the column count (default 2) and 1 the column width (default -1 here, 90
		// in the three-argument constructor). Index 3 gives the horizontal and 2 the vertical
		// spacing (default 10 each), and 4 the stretch mode (default 2). Dimensions are cut to
		// whole pixels, so 10.7 becomes 10.
		TypedArray a = context.getTheme().obtainStyledAttributes( attrs, R.styleable.GridViewProgress, 0, 0);
		try {
			getGridView().setNumColumns(a.getInteger(0, 2));
			getGridView().setColumnWidth(Float.valueOf(a.getDimension(1, -1)).intValue());
			getGridView().setHorizontalSpacing( Float.valueOf(a.getDimension(3, 10)).intValue());
						
			getGridView().setVerticalSpacing(Float.valueOf(a.getDimension(2, 10)).intValue());
			getGridView().setStretchMode(a.getInteger(4, 2));
		
		} finally {
		     // Recycled in finally so the TypedArray is released even if a grid setter throws.
		     a.recycle();
		}
	}

	public GridViewProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			initialize();
		}
		
		TypedArray a = context.getTheme().obtainStyledAttributes( attrs, R.styleable.GridViewProgress, 0, 0);
		try { 
			getGridView().setNumColumns(a.getInteger(0, 2));
			getGridView().setColumnWidth(Float.valueOf(a.getDimension(1, 90)).intValue());
			getGridView().setHorizontalSpacing( Float.valueOf(a.getDimension(3, 10)).intValue());
			getGridView().setVerticalSpacing(Float.valueOf(a.getDimension(2, 10)).intValue());
			getGridView().setStretchMode(a.getInteger(4, 2));
			
		} finally {
		     a.recycle();
		}
	}

	private void initialize() {
		mContext = getContext();
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		View mView = mInflater.inflate(R.layout.gridview_progress, null);

		// Lookups go through the inflated root, so they work before it is added to this layout.
		mContainer = (FrameLayout) mView.findViewById(R.id.gridViewProgressContainer);
		mTextView = (TextView) mView.findViewById(R.id.gridViewProgressTextView);
		mProgressBar = (ProgressBar) mView.findViewById(R.id.gridViewProgressProgressBar);
		mGridView = (GridView) mView.findViewById(R.id.gridViewProgressView);

		// Text and grid start INVISIBLE, so the isShown checks in loadStateProgress skip them and
		// only the progress bar fades in.
		mTextView.setVisibility(View.INVISIBLE);
		mGridView.setVisibility(View.INVISIBLE);
		
		addView(mView, 0);
		setState(STATE_PROGRESS);
	}

	/**
	 * Unknown state values fall through the switch and leave the views unchanged.
	 */
	private void setState(int state) {
		switch (state) {
			case STATE_PROGRESS:
				loadStateProgress();
				break;
			case STATE_LISTVIEW:
				loadStateListView();
				break;
			case STATE_TEXTVIEW:
				loadStateTextView();
				break;
		}
	}

	private Animation getFadeIn() {
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(DURATION);
		return fadeIn;
	}

	private Animation getFadeOut() {
		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setDuration(DURATION);
		return fadeOut;
	}

	// Load Progress
	private void loadStateProgress() {
		// isShown also accounts for ancestors, so a child whose container is hidden is not faded
		// out.
		if (mGridView.isShown()) {
			mGridView.startAnimation(getFadeOut());
			// A running Animation keeps the view drawn after it is made INVISIBLE, so the fade-out
			// plays and the view disappears when it ends.
			mGridView.setVisibility(View.INVISIBLE);
		}

		if (mTextView.isShown()) {
			mTextView.startAnimation(getFadeOut());
			mTextView.setVisibility(View.INVISIBLE);
		}

		mProgressBar.startAnimation(getFadeIn());
		mProgressBar.setVisibility(View.VISIBLE);
	}

	// Load Data list view
	private void loadStateListView() {
		// The grid fades in even if it is already visible, and the progress bar fades out whether
		// or not it is shown.
		mGridView.startAnimation(getFadeIn());
		mGridView.setVisibility(View.VISIBLE);

		if (mTextView.isShown()) {
			mTextView.setVisibility(View.INVISIBLE);
			mTextView.startAnimation(getFadeOut());
		}
		
		mProgressBar.startAnimation(getFadeOut());
		mProgressBar.setVisibility(View.INVISIBLE);
	}

	// Load Information
	private void loadStateTextView() {
		mTextView.setVisibility(View.VISIBLE);
		mTextView.startAnimation(getFadeIn());

		if (mGridView.isShown()) {
			mGridView.setVisibility(View.INVISIBLE);
			mGridView.startAnimation(getFadeOut());
		}
		
		if (mProgressBar.isShown()) {
			mProgressBar.setVisibility(View.INVISIBLE);
			mProgressBar.startAnimation(getFadeOut());
		}
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}
	
	public Adapter getAdapter() {
		return mAdapter;
	}
	
	/**
	 * The three managed views are hidden without animation; any later state change through the
	 * public setters shows one of them again.
	 */
	public void setContainerView(View v) {
		mContainer.addView(v);
		mGridView.setVisibility(View.INVISIBLE);
		mTextView.setVisibility(View.INVISIBLE);
		mProgressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * A null adapter brings back the progress bar instead of an empty grid.
	 */
	public void setGridAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		mGridView.setAdapter(adapter);
		if (adapter != null) {
			setState(STATE_LISTVIEW);
		} else {
			setState(STATE_PROGRESS);
		}
	}

	public void setGridShown(boolean shown) {
		if (shown) {
			setState(STATE_LISTVIEW);
		} else {
			setState(STATE_PROGRESS);
		}
	}

	/**
	 * The message is set before the state change, so the text already holds it when it fades in.
	 */
	public void setEmptyGrid(String message) {
		mTextView.setText(message);
		setState(STATE_TEXTVIEW);
	}
	
	public void setEmptyGrid(int message) {
		mTextView.setText(message);
		setState(STATE_TEXTVIEW);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		// The grid is null when initialize was skipped in edit mode, hence the check.
		if (mGridView != null) {
			mGridView.setOnItemClickListener(l);
		}
	}

	public GridView getGridView() {
		return mGridView;
	}

	public TextView getTextView(){
		return mTextView;
	}
}
