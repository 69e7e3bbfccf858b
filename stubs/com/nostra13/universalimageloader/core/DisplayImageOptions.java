package com.nostra13.universalimageloader.core;

import com.nostra13.universalimageloader.core.assist.DecodingType;

/**
 * Stand-in for the old (1.x) Universal Image Loader's DisplayImageOptions: how ImageLoader shows
 * one image. Built by {@link Builder}; by default nothing is cached and the image is decoded at
 * full size.
 */
public final class DisplayImageOptions {

	/** Drawable shown for an empty URL; 0 clears the view. */
	final int imageForEmptyUrl;
	/** null decodes at full size. */
	final DecodingType decodingType;
	final boolean cacheInMemory;
	final boolean cacheOnDisc;

	private DisplayImageOptions(Builder builder) {
		imageForEmptyUrl = builder.imageForEmptyUrl;
		decodingType = builder.decodingType;
		cacheInMemory = builder.cacheInMemory;
		cacheOnDisc = builder.cacheOnDisc;
	}

	public static class Builder {

		private int imageForEmptyUrl;
		private DecodingType decodingType;
		private boolean cacheInMemory;
		private boolean cacheOnDisc;

		/** The drawable resource shown in place of an image when the URL is null or empty. */
		public Builder showImageForEmptyUrl(int imageRes) {
			imageForEmptyUrl = imageRes;
			return this;
		}

		public Builder decodingType(DecodingType decodingType) {
			this.decodingType = decodingType;
			return this;
		}

		/** Keeps the decoded image in the loader's memory cache. */
		public Builder cacheInMemory() {
			cacheInMemory = true;
			return this;
		}

		/** Keeps the loaded file in the disc cache (the app's cache folder). */
		public Builder cacheOnDisc() {
			cacheOnDisc = true;
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
