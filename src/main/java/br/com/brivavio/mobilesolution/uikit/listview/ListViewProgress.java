/*
 * Wraps a ListView, a TextView and a ProgressBar inflated from one layout and shows one of them at
 * a time as a progress, list or message state, fading between them when animation is on. Every
 * state change goes through setState, which dispatches to one of three loaders that make their
 * target visible and hide the others. Setting an adapter picks the list state when it is non-null
 * and the progress state otherwise, and setEmptyList switches to the message. In the layout editor
 * nothing is inflated, so the child views stay null.
 */
package br.com.brivavio.mobilesolution.uikit.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.uikit.R;

public class ListViewProgress extends FrameLayout {
	protected ListView mListView;
	protected TextView mTextView;
	/**
	 * Values accepted by setState; any other value falls through its switch and changes nothing.
	 */
	public final static int STATE_PROGRESS = 0;
	public final static int STATE_LISTVIEW = 1;
	public final static int STATE_TEXTVIEW = 2;
	protected ProgressBar mProgressBar;
	protected FrameLayout mContainer;
	private Context mContext;
	/**
	 * Read by every state loader; setListShown(boolean, boolean) changes it for all later
	 * transitions, not only the next one.
	 */
	private boolean enableAnimation = true;
	protected ListAdapter mAdapter;
	private Drawable listDivider;
	private int listDividerHeight;
	
	public ListViewProgress(Context context, AttributeSet attrs) {
		super(context,attrs);
		
		// The divider attributes are read here but applied only after initialize(), because
		// mListView does not exist until the layout is inflated.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ListViewProgress, 0, 0);

		try {
			// Index 1 is read as a drawable and index 0 as a dimension defaulting to 0; the float
			// is truncated toward zero, so 2.7 pixels become a height of 2.
			listDivider = a.getDrawable(1);
			float listShadowWidth = a.getDimension(0, 0);
			listDividerHeight = Float.valueOf(listShadowWidth).intValue();
		} finally {
			a.recycle();
		}
		
		if (!isInEditMode()) {
			initialize();
			mListView.setDivider(listDivider);
			mListView.setDividerHeight(listDividerHeight);
		}
	}
	
	/**
	 * Unlike the two attribute constructors, applies no divider, so the ListView keeps whatever
	 * divider the inflated layout gives it.
	 */
	public ListViewProgress(Context context) {
	    super(context);
	    if (!isInEditMode()) {
	    	initialize();
	    }
	}
	
	public ListViewProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ListViewProgress, 0, 0);

		try {
			listDivider = a.getDrawable(1);
			float listShadowWidth = a.getDimension(0, 0);
			listDividerHeight = Float.valueOf(listShadowWidth).intValue();
		} finally {
			a.recycle();
		}
		
		if (!isInEditMode()) {
			initialize();
			mListView.setDivider(listDivider);
			mListView.setDividerHeight(listDividerHeight);
		}
	}
	
	private void initialize() {
		this.mContext = getContext();
		
	    LayoutInflater mInflater = LayoutInflater.from(this.mContext);
	    // Inflated without a parent and then added at index 0, so it sits beneath any child added
	    // to this frame afterwards.
	    View root = mInflater.inflate(R.layout.listview_progress, null);

		this.mContainer = (FrameLayout) root.findViewById( R.id.listViewProgressContainer );
	    this.mTextView = (TextView) root.findViewById( R.id.listViewProgressTextView );
	    this.mProgressBar = (ProgressBar) root.findViewById( R.id.listViewProgressProgressBar );
	    this.mListView = (ListView) root.findViewById( R.id.listViewProgressView );
	    // Only the text and list are hidden here; the progress bar keeps its layout visibility and
	    // setState(STATE_PROGRESS) then shows it.
	    this.mTextView.setVisibility(View.INVISIBLE);
	    this.mListView.setVisibility(View.INVISIBLE);
	    this.addView(root, 0);

	    this.setState( STATE_PROGRESS );
	}
	
	private void setState( int state ) {
		switch( state ) {
		case STATE_PROGRESS:
			this.loadStateProgress();
		break;
		case STATE_LISTVIEW:
			this.loadStateListView();
		break;
		case STATE_TEXTVIEW:
			this.loadStateTextView();
		break;
		}
	}
	
	/**
	 * Each call returns a new one-second animation, so every view fades with its own instance;
	 * fade-in decelerates and fade-out accelerates.
	 */
	private Animation getFadeIn() {
		Animation mFadeIn = new AlphaAnimation(0.0f, 1.0f); 
		mFadeIn.setInterpolator(new DecelerateInterpolator());
		mFadeIn.setDuration(1000);
		return mFadeIn;
	}
	
	private Animation getFadeOut() {
		Animation mFadeOut = new AlphaAnimation(1.0f, 0.0f);
		mFadeOut.setInterpolator(new AccelerateInterpolator()); 
		mFadeOut.setDuration(1000);
		return mFadeOut;
	}
	
	private void loadStateProgress() {
		// isShown() is also false when an ancestor is hidden or the view is detached, so in that
		// case the view keeps its current visibility and gets no fade.
		if( this.mListView.isShown() ) {
			if (this.enableAnimation) this.mListView.startAnimation( this.getFadeOut() );
			this.mListView.setVisibility( View.INVISIBLE );
		}
		if( this.mTextView.isShown() ) {
			if (this.enableAnimation) this.mTextView.startAnimation( this.getFadeOut() );
			this.mTextView.setVisibility( View.INVISIBLE );
		}
		if (this.enableAnimation) this.mProgressBar.startAnimation( this.getFadeIn() );
		this.mProgressBar.setVisibility( View.VISIBLE );
	}
	
	private void loadStateListView() {
		// This loader tests getVisibility() rather than isShown(), so the other two are hidden
		// even while this widget itself is not on screen.
		if (this.enableAnimation) this.mListView.startAnimation( this.getFadeIn() );
		this.mListView.setVisibility( View.VISIBLE );
		if( this.mTextView.getVisibility() == View.VISIBLE ) {
			if (this.enableAnimation) this.mTextView.startAnimation( this.getFadeOut() );
			this.mTextView.setVisibility( View.INVISIBLE );
		}
		if( this.mProgressBar.getVisibility() == View.VISIBLE ) {
			if (this.enableAnimation) this.mProgressBar.startAnimation( this.getFadeOut() );
			this.mProgressBar.setVisibility( View.INVISIBLE );
		}
	}
	
	private void loadStateTextView() {
		this.mTextView.setVisibility( View.VISIBLE );
		if (this.enableAnimation) this.mTextView.startAnimation( this.getFadeIn() );
		if( this.mListView.isShown() ) {
			if (this.enableAnimation) this.mListView.startAnimation( this.getFadeOut() );
			this.mListView.setVisibility( View.INVISIBLE );
		}
		if( this.mProgressBar.isShown() ) {
			if (this.enableAnimation) this.mProgressBar.startAnimation( this.getFadeOut() );
			this.mProgressBar.setVisibility( View.INVISIBLE );
		}
	}
	
	public void setContext( Context context ) {
		this.mContext = context;
	}
	
	/**
	 * Returns the adapter last passed to setListAdapter, or null before any call.
	 */
	public Adapter getAdapter() {
		return mAdapter;
	}
	
	/**
	 * Adds the view to the inner container and hides all three state views without changing the
	 * state; a later setState call shows one of them again.
	 */
	public void setContainerView( View view ) {
		this.mContainer.addView( view );
		this.mListView.setVisibility( View.INVISIBLE );
		this.mTextView.setVisibility( View.INVISIBLE );
		this.mProgressBar.setVisibility( View.INVISIBLE );
	}
	
	/**
	 * A null adapter clears the list and goes back to the progress state, so setListAdapter(null)
	 * after loading shows the spinner again.
	 */
	public void setListAdapter( ListAdapter adapter ) {
		mAdapter = adapter;
		this.mListView.setAdapter( adapter );
		if( adapter != null ) {
			this.setState( STATE_LISTVIEW );
		} else {
			this.setState( STATE_PROGRESS );
		}
	}
	
	/**
	 * The flag is stored, so it also applies to later calls of the one-argument form and of
	 * setEmptyList.
	 */
	public void setListShown( boolean enableAnimation, boolean listShown ) {
		this.enableAnimation = enableAnimation;
		this.setListShown( listShown );
	}
	
	public void setListShown( boolean listShown ) {
		if( listShown ) {
			this.setState( STATE_LISTVIEW );
		} else {
			this.setState( STATE_PROGRESS );
		}
	}
	
	/**
	 * Both overloads set the message before switching state, so the fade-in already shows the new
	 * text.
	 */
	public void setEmptyList( String text ) {
		this.mTextView.setText( text );
		this.setState( STATE_TEXTVIEW );
	}
	
	public void setEmptyList( int resid ) {
		this.mTextView.setText( resid );
		this.setState( STATE_TEXTVIEW );
	}
	
	public void setOnItemClickListener( AdapterView.OnItemClickListener listenerClick ) {
		// mListView is null when the view is built in the layout editor, where initialize() is
		// skipped.
		if( this.mListView != null ) {
			this.mListView.setOnItemClickListener( listenerClick );
		}
	}
	
	public ListView getListView() {
		return this.mListView;
	}
	
	public TextView getTextView() {
		return this.mTextView;
	}

	public Drawable getListDivider() {
		return listDivider;
	}

	/**
	 * Updates both the value the getter returns and the live ListView, then redraws and relayouts;
	 * setListDividerHeight does the same for the height.
	 */
	public void setListDivider(Drawable listDivider) {
		this.listDivider = listDivider;
		this.mListView.setDivider(listDivider);
		invalidate();
		requestLayout();
	}

	public int getListDividerHeight() {
		return listDividerHeight;
	}

	public void setListDividerHeight(int listDividerHeight) {
		this.listDividerHeight = listDividerHeight;
		this.mListView.setDividerHeight(listDividerHeight);
		invalidate();
		requestLayout();
	}
}
