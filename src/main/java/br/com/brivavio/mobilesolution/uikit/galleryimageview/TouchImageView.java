package br.com.brivavio.mobilesolution.uikit.galleryimageview;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * The zoomable page of a GalleryViewPager. It tells the pager whether a swipe may turn the page:
 * always while the image is not zoomed in, and while zoomed only when the image already touches
 * the side the drag moves away from (onLeftSide / onRightSide).
 */
public class TouchImageView extends br.com.brivavio.mobilesolution.uikit.view.TouchImageView {

	/** The image's left edge is at the view's left edge: it cannot be panned further right. */
	public boolean onLeftSide = true;

	/** The image's right edge is at the view's right edge: it cannot be panned further left. */
	public boolean onRightSide = true;

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean pagerCanScroll() {
		return !isZoomed();
	}

	@Override
	protected void onImageBoundsChanged(RectF bounds) {
		onLeftSide = bounds.left >= -1;
		onRightSide = bounds.right <= getWidth() + 1;
	}
}
