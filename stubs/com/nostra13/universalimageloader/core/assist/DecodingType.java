package com.nostra13.universalimageloader.core.assist;

/**
 * Stand-in for the old (1.x) Universal Image Loader's DecodingType: how an image is decoded.
 * Without one the image is decoded at its full size.
 */
public enum DecodingType {
	/** Subsampled by a power of two, as long as it stays no smaller than the view (or the screen). */
	MEMORY_SAVING
}
