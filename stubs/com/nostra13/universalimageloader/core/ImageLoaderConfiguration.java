package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/**
 * Stand-in for the old (1.x) Universal Image Loader's ImageLoaderConfiguration: the loader's
 * threads, memory cache, HTTP read timeout and disc cache file names, set once by
 * {@link ImageLoader#init(ImageLoaderConfiguration)}. The disc cache is the cache folder of the app
 * whose view shows the image.
 */
public final class ImageLoaderConfiguration {

	final int threadPoolSize;
	final int threadPriority;
	/** Bytes of decoded bitmaps the memory cache holds at most. */
	final int memoryCacheSize;
	/** Milliseconds; 0 waits without limit. */
	final int httpReadTimeout;
	/** When set, the memory cache keeps one size of each image: a new size replaces the others. */
	final boolean denyCacheImageMultipleSizesInMemory;
	final Md5FileNameGenerator discCacheFileNameGenerator;

	private ImageLoaderConfiguration(Builder builder) {
		threadPoolSize = builder.threadPoolSize;
		threadPriority = builder.threadPriority;
		memoryCacheSize = builder.memoryCacheSize;
		httpReadTimeout = builder.httpReadTimeout;
		denyCacheImageMultipleSizesInMemory = builder.denyCacheImageMultipleSizesInMemory;
		discCacheFileNameGenerator = builder.discCacheFileNameGenerator;
	}

	public static class Builder {

		private int threadPoolSize = 3;
		private int threadPriority = Thread.NORM_PRIORITY - 1;
		private int memoryCacheSize = 2 * 1024 * 1024;
		private int httpReadTimeout = 20000;
		private boolean denyCacheImageMultipleSizesInMemory;
		private Md5FileNameGenerator discCacheFileNameGenerator = new Md5FileNameGenerator();

		/** The context is not kept: each image goes to the cache folder of its view's app. */
		public Builder(Context context) {
		}

		/** Number of threads loading images at the same time. */
		public Builder threadPoolSize(int threadPoolSize) {
			this.threadPoolSize = threadPoolSize;
			return this;
		}

		/** Priority of the loading threads (Thread.MIN_PRIORITY .. Thread.MAX_PRIORITY). */
		public Builder threadPriority(int threadPriority) {
			this.threadPriority = threadPriority;
			return this;
		}

		/** Bytes of decoded bitmaps the memory cache holds at most. */
		public Builder memoryCacheSize(int memoryCacheSize) {
			this.memoryCacheSize = memoryCacheSize;
			return this;
		}

		/** Read timeout, in milliseconds, of the WEB loads. */
		public Builder httpReadTimeout(int httpReadTimeout) {
			this.httpReadTimeout = httpReadTimeout;
			return this;
		}

		public Builder denyCacheImageMultipleSizesInMemory() {
			denyCacheImageMultipleSizesInMemory = true;
			return this;
		}

		public Builder discCacheFileNameGenerator(Md5FileNameGenerator fileNameGenerator) {
			discCacheFileNameGenerator = fileNameGenerator;
			return this;
		}

		public ImageLoaderConfiguration build() {
			return new ImageLoaderConfiguration(this);
		}
	}
}
