package br.com.brivavio.mobilesolution.uikit.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image can be zoomed with two fingers and panned with one. The image starts
 * fitted and centered in the view; it can be zoomed from that fit up to MAX_ZOOM times and is
 * never panned past its own edges. A new image of another size is fitted again; one of the same
 * size (the map redrawn with its pin) keeps the current zoom.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private Matrix mMatrix;

	private ScaleGestureDetector mScaleDetector;

	private final PointF mLast = new PointF();

	/** Scale at which the whole image fits the view. */
	private float mFitScale = 1f;

	private int mImageWidth;

	private int mImageHeight;

	public TouchImageView(Context context) {
		super(context);
		initialize(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context) {
		mMatrix = new Matrix();
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getCurrentScale();
				float target = Math.max(mFitScale, Math.min(scale * detector.getScaleFactor(), mFitScale * MAX_ZOOM));
				mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		setScaleType(ScaleType.MATRIX);
		setImageDrawable(getDrawable());
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The super constructor may set an image before initialize has run.
		if (mMatrix == null) {
			return;
		}
		int width = drawable == null ? 0 : drawable.getIntrinsicWidth();
		int height = drawable == null ? 0 : drawable.getIntrinsicHeight();
		if (width != mImageWidth || height != mImageHeight) {
			mImageWidth = width;
			mImageHeight = height;
			fitImage();
		} else {
			applyMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * Scales the image to fit the view and centers it.
	 */
	private void fitImage() {
		if (mImageWidth <= 0 || mImageHeight <= 0 || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		mFitScale = Math.min((float) getWidth() / mImageWidth, (float) getHeight() / mImageHeight);
		mMatrix.setScale(mFitScale, mFitScale);
		applyMatrix();
	}

	protected float getCurrentScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * True once the image is zoomed in beyond its fitted size.
	 */
	protected boolean isZoomed() {
		return getCurrentScale() > mFitScale * 1.01f;
	}

	/**
	 * Keeps the image inside the view (centered on an axis where it is smaller than the view),
	 * then shows the matrix.
	 */
	private void applyMatrix() {
		RectF bounds = new RectF(0, 0, mImageWidth, mImageHeight);
		mMatrix.mapRect(bounds);
		mMatrix.postTranslate(correction(bounds.left, bounds.right, getWidth()), correction(bounds.top, bounds.bottom, getHeight()));
		setImageMatrix(mMatrix);
		bounds.set(0, 0, mImageWidth, mImageHeight);
		mMatrix.mapRect(bounds);
		onImageBoundsChanged(bounds);
	}

	private static float correction(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}

	/**
	 * Called with the image's bounds in view coordinates after each zoom or pan.
	 */
	protected void onImageBoundsChanged(RectF bounds) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLast.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Panning goes on with the finger that stays down.
				int remaining = event.getActionIndex() == 0 ? 1 : 0;
				mLast.set(event.getX(remaining), event.getY(remaining));
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
					mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
					applyMatrix();
					mLast.set(event.getX(), event.getY());
				}
				break;
		}
		return true;
	}
}
