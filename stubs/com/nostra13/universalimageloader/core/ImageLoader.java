package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.brivavio.mobilesolution.aws.AmazonUtils;
import br.com.brivavio.mobilesolution.aws.S3;
import br.com.brivavio.mobilesolution.foundation.Constants;

import com.amazonaws.AmazonClientException;
import com.nostra13.universalimageloader.core.assist.DecodingType;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the old (1.x) Universal Image Loader's ImageLoader, with the {@link LoadMode} its
 * callers add: it loads an image off the main thread, from S3 through the app's own S3 client
 * (bucket and key taken from the URL) or from the web by URL, decodes it, and shows it in the view
 * on the main thread. Decoded images go to a memory cache and loaded files to the disc cache (the
 * app's cache folder, files named by the configuration's Md5FileNameGenerator) when the options
 * ask for it.
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";

	private static ImageLoader instance;

	private ImageLoaderConfiguration configuration;
	private ExecutorService executor;
	private LruCache<String, Bitmap> memoryCache;
	/** Memory cache key of the image each view was last given; touched on the main thread only. */
	private final Map<ImageView, String> keysForViews = new WeakHashMap<ImageView, String>();

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * The first configuration stays, with its threads and caches; later calls change nothing.
	 */
	public synchronized void init(final ImageLoaderConfiguration configuration) {
		if (this.configuration != null) {
			return;
		}
		this.configuration = configuration;
		executor = Executors.newFixedThreadPool(configuration.threadPoolSize, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, TAG);
				thread.setPriority(configuration.threadPriority);
				thread.setDaemon(true);
				return thread;
			}
		});
		memoryCache = new LruCache<String, Bitmap>(configuration.memoryCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	/**
	 * Shows the image of url in imageView; called on the main thread, as are the listener's
	 * methods. A null or empty url shows the options' image for an empty URL.
	 */
	public void displayImage(String url, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener, LoadMode loadMode) {
		if (configuration == null) {
			throw new IllegalStateException("ImageLoader must be init with a configuration first");
		}
		listener.onLoadingStarted();
		if (url == null || url.length() == 0) {
			keysForViews.remove(imageView);
			if (options.imageForEmptyUrl != 0) {
				imageView.setImageResource(options.imageForEmptyUrl);
			} else {
				imageView.setImageBitmap(null);
			}
			listener.onLoadingComplete();
			return;
		}

		int width = 0;
		int height = 0;
		if (options.decodingType == DecodingType.MEMORY_SAVING) {
			// Decoded no smaller than the view; the screen's size while the view has no size yet.
			DisplayMetrics screen = imageView.getResources().getDisplayMetrics();
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			width = imageView.getWidth() > 0 ? imageView.getWidth() : params != null && params.width > 0 ? params.width : screen.widthPixels;
			height = imageView.getHeight() > 0 ? imageView.getHeight() : params != null && params.height > 0 ? params.height : screen.heightPixels;
		}
		String key = url + "_" + width + "x" + height;
		keysForViews.put(imageView, key);

		Bitmap cached = options.cacheInMemory ? memoryCache.get(key) : null;
		if (cached != null) {
			imageView.setImageBitmap(cached);
			listener.onLoadingComplete();
			return;
		}
		imageView.setImageBitmap(null);
		File discFile = options.cacheOnDisc
				? new File(imageView.getContext().getCacheDir(), configuration.discCacheFileNameGenerator.generate(url)) : null;
		executor.execute(new LoadTask(url, key, width, height, discFile, imageView, options, listener, loadMode));
	}

	private class LoadTask implements Runnable {

		private final String url;
		private final String key;
		private final int width;
		private final int height;
		private final File discFile;
		private final ImageView imageView;
		private final DisplayImageOptions options;
		private final ImageLoadingListener listener;
		private final LoadMode loadMode;

		LoadTask(String url, String key, int width, int height, File discFile, ImageView imageView,
				DisplayImageOptions options, ImageLoadingListener listener, LoadMode loadMode) {
			this.url = url;
			this.key = key;
			this.width = width;
			this.height = height;
			this.discFile = discFile;
			this.imageView = imageView;
			this.options = options;
			this.listener = listener;
			this.loadMode = loadMode;
		}

		@Override
		public void run() {
			Bitmap bitmap = null;
			FailReason failReason = FailReason.IO_ERROR;
			try {
				bitmap = load();
			} catch (IOException e) {
				Log.e(TAG, url, e);
			} catch (AmazonClientException e) {
				Log.e(TAG, url, e);
			} catch (OutOfMemoryError e) {
				Log.e(TAG, url, e);
				failReason = FailReason.OUT_OF_MEMORY;
			} catch (RuntimeException e) {
				Log.e(TAG, url, e);
				failReason = FailReason.UNKNOWN;
			}
			if (bitmap != null && options.cacheInMemory) {
				putInMemory(bitmap);
			}

			final Bitmap loaded = bitmap;
			final FailReason reason = failReason;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (!key.equals(keysForViews.get(imageView))) {
						// the view has been given another image meanwhile
						listener.onLoadingCancelled();
					} else if (loaded == null) {
						listener.onLoadingFailed(reason);
					} else {
						imageView.setImageBitmap(loaded);
						listener.onLoadingComplete();
					}
				}
			});
		}

		/** The image, or null when the bytes read are no image; only a decoded image goes to disc. */
		private Bitmap load() throws IOException {
			boolean onDisc = discFile != null && discFile.exists();
			byte[] data = read(onDisc ? new FileInputStream(discFile) : open());
			Bitmap bitmap = decode(data);
			if (bitmap != null && discFile != null && !onDisc) {
				OutputStream out = new FileOutputStream(discFile);
				try {
					out.write(data);
				} finally {
					out.close();
				}
			}
			return bitmap;
		}

		private InputStream open() throws IOException {
			if (loadMode == LoadMode.S3) {
				return S3.getInstance(Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY)
						.getObject(AmazonUtils.getBucketName(url), AmazonUtils.getObjectId(url)).getObjectContent();
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setReadTimeout(configuration.httpReadTimeout);
			return connection.getInputStream();
		}

		private Bitmap decode(byte[] data) {
			BitmapFactory.Options decoding = new BitmapFactory.Options();
			if (options.decodingType == DecodingType.MEMORY_SAVING) {
				decoding.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, decoding);
				int sampleSize = 1;
				while (decoding.outWidth / (sampleSize * 2) >= width && decoding.outHeight / (sampleSize * 2) >= height) {
					sampleSize *= 2;
				}
				decoding = new BitmapFactory.Options();
				decoding.inSampleSize = sampleSize;
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, decoding);
		}

		private void putInMemory(Bitmap bitmap) {
			if (configuration.denyCacheImageMultipleSizesInMemory) {
				for (String cachedKey : memoryCache.snapshot().keySet()) {
					if (cachedKey.substring(0, cachedKey.lastIndexOf('_')).equals(url)) {
						memoryCache.remove(cachedKey);
					}
				}
			}
			memoryCache.put(key, bitmap);
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int count; (count = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, count);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}
}
