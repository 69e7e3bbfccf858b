package com.nostra13.universalimageloader.core.assist;

/**
 * Stand-in for the old (1.x) Universal Image Loader's ImageLoadingListener. Every call comes on
 * the main thread.
 */
public interface ImageLoadingListener {

	/** The load of an image into a view begins. */
	void onLoadingStarted();

	/** The image could not be loaded. */
	void onLoadingFailed(FailReason failReason);

	/** The image (or the image for an empty URL) is shown in the view. */
	void onLoadingComplete();

	/** The image was loaded, but the view had been given another URL meanwhile: it is not shown. */
	void onLoadingCancelled();
}
