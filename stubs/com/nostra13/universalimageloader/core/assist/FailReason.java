package com.nostra13.universalimageloader.core.assist;

/**
 * Stand-in for the old (1.x) Universal Image Loader's FailReason: why a load failed, as told to
 * {@link ImageLoadingListener#onLoadingFailed(FailReason)}.
 */
public enum FailReason {
	/** The image could not be read (network, S3 or disc error) or its bytes are no image. */
	IO_ERROR,
	/** There was no memory left to decode the image. */
	OUT_OF_MEMORY,
	/** Any other failure. */
	UNKNOWN
}
