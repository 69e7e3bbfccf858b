/*
 * Draws one dot for each page of the attached pager's adapter and highlights the selected page. It
 * tracks that page by registering itself as the pager's page change listener and passes every
 * callback on to the listener given with setOnPageChangeListener. setViewPager must come before
 * setCurrentItem, which calls the pager directly. onMeasure sizes the view to the dot row plus
 * padding, and onDraw centers that row inside the padding.
 */
package com.actionbarsherlock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page, the current page's dot filled dark and the
 * others light with a grey ring. It listens to the pager's page changes and forwards them to the
 * listener given with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Radius of every dot: 4 dp converted to pixels once, in the constructor. The dot spacing, the
	 * measured size and the ring width are all derived from it.
	 */
	private final float mRadius;

	private ViewPager mViewPager;

	private ViewPager.OnPageChangeListener mListener;

	private int mCurrentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		mPagePaint.setColor(0xFFDDDDDD);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		// The ring is a quarter of the radius wide. On a display where 4 dp is 8 px, for example,
		// the ring is 2 px.
		mStrokePaint.setStrokeWidth(mRadius / 4);
		mStrokePaint.setColor(0xFF888888);
		mCurrentPaint.setColor(0xFF1F5FA8);
	}

	@Override
	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// This replaces any listener the pager already had, so other code must register through
		// setOnPageChangeListener to keep getting page events.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		// A new pager can have a different page count, so the width has to be measured again, not
		// just redrawn.
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager viewPager, int initialPosition) {
		setViewPager(viewPager);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		// The pager gets the index as it is, but the dot moves only for an index within
		// 0..count-1. Any other index leaves mCurrentPage alone until the pager reports a
		// selection through onPageSelected.
		if (item >= 0 && item < getPageCount()) {
			mCurrentPage = item;
		}
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// A change in the adapter's count changes the row width, so layout is requested as well as
		// a redraw.
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the dot in step with swipes, which never go through setCurrentItem.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	private int getPageCount() {
		// Zero without a pager or an adapter, so measuring and drawing work before setViewPager
		// has been called.
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Dots are one diameter apart: count dots take (3 * count - 1) radii.
		int count = getPageCount();
		// With 3 pages and an 8 px radius, the width is (9 - 1) * 8 = 64 px plus padding, plus 1
		// so truncation does not clip. Math.max stops a count of 0 from giving -1 radius.
		int width = (int) (getPaddingLeft() + getPaddingRight() + Math.max(0, 3 * count - 1) * mRadius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		float rowWidth = (3 * count - 1) * mRadius;
		// left is the center of the first dot: the left padding, plus half the free space, plus
		// one radius. With a 100 px width, no padding and rowWidth 64, it is 18 + 8 = 26, so the
		// dots sit at 26, 50 and 74.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + mRadius;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float x = left + i * 3 * mRadius;
			// Only the current dot is drawn filled with no ring. Each other dot gets its fill and
			// then the ring over it.
			if (i == mCurrentPage) {
				canvas.drawCircle(x, y, mRadius, mCurrentPaint);
			} else {
				canvas.drawCircle(x, y, mRadius, mPagePaint);
				canvas.drawCircle(x, y, mRadius, mStrokePaint);
			}
		}
	}
}
