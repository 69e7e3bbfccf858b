package br.com.brivavio.mobilesolution.uikit.view.pagers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose pages wrap around: setCurrentItem takes any index and shows it modulo the page
 * count, jumping straight between the last page and the first; a swipe past the last page shows
 * the first one, and a swipe back past the first shows the last.
 */
public class InfiniteViewPager extends ViewPager {

	private float mDownX;

	/** The page shown when the drag began. */
	private int mDownItem;

	public InfiniteViewPager(Context context) {
		super(context);
	}

	public InfiniteViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int getPageCount() {
		return getAdapter() == null ? 0 : getAdapter().getCount();
	}

	@Override
	public void setCurrentItem(int item) {
		int count = getPageCount();
		if (count == 0) {
			super.setCurrentItem(item);
			return;
		}
		int target = (item % count + count) % count;
		// Across the wrap the pager would scroll through every page between; it jumps instead.
		if (count > 2 && Math.abs(target - getCurrentItem()) == count - 1) {
			super.setCurrentItem(target, false);
		} else {
			super.setCurrentItem(target);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownItem = getCurrentItem();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownItem = getCurrentItem();
		}
		boolean handled = super.onTouchEvent(ev);
		int count = getPageCount();
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && count > 1) {
			// A drag of a quarter of the width beyond an end page, which left it there, turns to the
			// other end.
			float dx = ev.getX() - mDownX;
			if (dx < -getWidth() / 4 && mDownItem == count - 1 && getCurrentItem() == count - 1) {
				setCurrentItem(0);
			} else if (dx > getWidth() / 4 && mDownItem == 0 && getCurrentItem() == 0) {
				setCurrentItem(count - 1);
			}
		}
		return handled;
	}
}
