/*
 * Gates a ViewPager's touch handling on the TouchImageView shown now, so an image can be panned
 * without turning the page. onTouchEvent and onInterceptTouchEvent both get the drag since the
 * last ACTION_DOWN from handleMotionEvent, which keeps the start point in the last field. They
 * pass the event to the ViewPager only when mCurrentView allows paging, or when the drag heads
 * away from the side it reports. mCurrentView must be assigned before touch events arrive, since
 * both handlers read it.
 */
package br.com.brivavio.mobilesolution.uikit.galleryimageview;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager {
	PointF last;
	public TouchImageView mCurrentView;
	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public GalleryViewPager(Context context) {
		super(context);
	}
	/**
	 * On MOVE and UP, returns {dx, dy} of the first pointer from the recorded ACTION_DOWN point;
	 * on DOWN and every other action it returns null. For example, DOWN at x=100 then MOVE at x=70
	 * gives dx = -30.
	 */
	private float[] handleMotionEvent(MotionEvent event) {
		float[] difference = null;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				last = new PointF(event.getX(0), event.getY(0));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
				PointF curr = new PointF(event.getX(0), event.getY(0));
				difference = new float[]{curr.x - last.x, curr.y - last.y};
		}
		return difference;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			// The release always reaches the pager first, so it can end a drag it began, even when
			// the branches below hold the event back.
			super.onTouchEvent(event);
		}
		float[] difference = handleMotionEvent(event);
		if (mCurrentView.pagerCanScroll()) {
			result = super.onTouchEvent(event);
		} else if (difference != null && mCurrentView.onRightSide && difference[0] < 0) {
			result = super.onTouchEvent(event);
		} else if (difference != null && mCurrentView.onLeftSide && difference[0] > 0) {
			result = super.onTouchEvent(event);
		} else if (difference == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
			result = super.onTouchEvent(event);
		}
		return result;
	}
	@Override 
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result = false;
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			super.onInterceptTouchEvent(event);
		}
		float[] difference = handleMotionEvent(event);
		if (mCurrentView.pagerCanScroll()) {
			result = super.onInterceptTouchEvent(event);
		} else if (difference != null && mCurrentView.onRightSide && difference[0] < 0) {
			result = super.onInterceptTouchEvent(event);
		} else if (difference != null && mCurrentView.onLeftSide && difference[0] > 0) {
			result = super.onInterceptTouchEvent(event);
		} else if (difference == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
			result = super.onInterceptTouchEvent(event);
		}
		return result;
	}
}
