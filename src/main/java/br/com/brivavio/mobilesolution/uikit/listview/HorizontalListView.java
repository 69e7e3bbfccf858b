package br.com.brivavio.mobilesolution.uikit.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * An AdapterView that lays its adapter's views out in a row and scrolls them sideways with a drag
 * or a fling. Only the views on screen are kept; the others are recycled. A tap gives the item
 * click listener the tapped view and its position; a long press gives the item long click
 * listener the view, position and adapter id, and opens the context menu when that listener
 * doesn't handle it (the menu info is an AdapterContextMenuInfo).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;

	/** Adapter position of the first view on screen. */
	private int mFirstPosition;

	/** How far the first view on screen starts left of this view's left edge. */
	private int mFirstOffset;

	/** Scroll still to apply at the next layout, in pixels (positive moves the row left). */
	private int mPendingScroll;

	private boolean mDataChanged;

	private final Scroller mScroller;

	private int mLastFlingX;

	private final GestureDetector mGestureDetector;

	private final List<LinkedList<View>> mRecycled = new ArrayList<LinkedList<View>>();

	private ContextMenu.ContextMenuInfo mContextMenuInfo;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			mFirstPosition = 0;
			mFirstOffset = 0;
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// A sideways drag belongs to this row, not to a scrolling parent.
				getParent().requestDisallowInterceptTouchEvent(true);
				scrollRow((int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mLastFlingX = 0;
				mScroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
				post(mFlingRunnable);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				int index = childIndexAt(e);
				if (index >= 0) {
					int position = mFirstPosition + index;
					performItemClick(getChildAt(index), position, mAdapter.getItemId(position));
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				int index = childIndexAt(e);
				if (index >= 0) {
					View child = getChildAt(index);
					int position = mFirstPosition + index;
					long id = mAdapter.getItemId(position);
					OnItemLongClickListener listener = getOnItemLongClickListener();
					if (listener == null || !listener.onItemLongClick(HorizontalListView.this, child, position, id)) {
						mContextMenuInfo = new AdapterContextMenuInfo(child, position, id);
						showContextMenu();
					}
				}
			}
		});
	}

	private final Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				int x = mScroller.getCurrX();
				scrollRow(x - mLastFlingX);
				mLastFlingX = x;
				post(this);
			}
		}
	};

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mRecycled.clear();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getViewTypeCount(); i++) {
				mRecycled.add(new LinkedList<View>());
			}
		}
		mScroller.forceFinished(true);
		mFirstPosition = 0;
		mFirstOffset = 0;
		mPendingScroll = 0;
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Selection is not kept by this row; the call does nothing.
	 */
	@Override
	public void setSelection(int position) {
	}

	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return mContextMenuInfo;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		return mGestureDetector.onTouchEvent(ev) || handled;
	}

	/**
	 * Taps, long presses and drags are read in dispatchTouchEvent; the View's own long click
	 * (set on by registerForContextMenu) would open the menu a second time.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	private void scrollRow(int dx) {
		mPendingScroll += dx;
		requestLayout();
	}

	private int childIndexAt(MotionEvent e) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Without an exact height the row is as high as its first item.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			View first = obtainView(0);
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
				first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			} else {
				measureChild(first, MeasureSpec.getSize(heightMeasureSpec));
			}
			recycle(first, 0);
			int height = resolveSize(first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	private void measureChild(View child, int maxHeight) {
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(Math.max(0, maxHeight - getPaddingTop() - getPaddingBottom()), MeasureSpec.AT_MOST));
	}

	private int measuredWidth(int position) {
		View child = obtainView(position);
		measureChild(child, getHeight());
		recycle(child, position);
		return child.getMeasuredWidth();
	}

	private View obtainView(int position) {
		int type = mAdapter.getItemViewType(position);
		View convertView = type >= 0 && type < mRecycled.size() ? mRecycled.get(type).poll() : null;
		View child = mAdapter.getView(position, convertView, this);
		// A view is measured before it is added, and a measured TextView needs its params.
		if (child.getLayoutParams() == null) {
			child.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		return child;
	}

	private void recycle(View child, int position) {
		int type = mAdapter.getItemViewType(position);
		if (type >= 0 && type < mRecycled.size()) {
			mRecycled.get(type).add(child);
		}
	}

	private void recycleChildren() {
		for (int i = 0; i < getChildCount(); i++) {
			recycle(getChildAt(i), mFirstPosition + i);
		}
		removeAllViewsInLayout();
	}

	/**
	 * Lays the row out again from its first view, moved by the pending scroll and kept within
	 * the row's ends.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		if (mDataChanged || mFirstPosition + getChildCount() > count) {
			// Views of the old data are not reused.
			removeAllViewsInLayout();
			mDataChanged = false;
		} else {
			recycleChildren();
		}
		if (mFirstPosition >= count) {
			mFirstPosition = Math.max(0, count - 1);
			mFirstOffset = 0;
		}
		mFirstOffset += mPendingScroll;
		mPendingScroll = 0;
		int width = getWidth();
		for (int pass = 0; pass < 2 && count > 0; pass++) {
			while (mFirstOffset < 0 && mFirstPosition > 0) {
				mFirstPosition--;
				mFirstOffset += measuredWidth(mFirstPosition);
			}
			if (mFirstOffset < 0) {
				// The start of the row is reached.
				mFirstOffset = 0;
				mScroller.forceFinished(true);
			}
			int firstWidth;
			while (mFirstPosition < count - 1 && mFirstOffset >= (firstWidth = measuredWidth(mFirstPosition))) {
				mFirstOffset -= firstWidth;
				mFirstPosition++;
			}

			int x = -mFirstOffset;
			int position = mFirstPosition;
			while (x < width && position < count) {
				View child = obtainView(position);
				measureChild(child, getHeight());
				addViewInLayout(child, -1, child.getLayoutParams(), true);
				child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
				x += child.getMeasuredWidth();
				position++;
			}

			if (position < count || x >= width || (mFirstPosition == 0 && mFirstOffset == 0)) {
				break;
			}
			// The end of the row is reached: move back so its last view ends at the right edge.
			mFirstOffset += x - width;
			mScroller.forceFinished(true);
			recycleChildren();
		}
	}
}
