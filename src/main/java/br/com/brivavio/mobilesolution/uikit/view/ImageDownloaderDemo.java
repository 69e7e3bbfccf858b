package br.com.brivavio.mobilesolution.uikit.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.com.brivavio.mobilesolution.aws.AmazonUtils;
import br.com.brivavio.mobilesolution.aws.S3;

import com.amazonaws.services.s3.model.GetObjectRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Loads images into ImageViews. A bitmap is looked up in the disk cache (a folder under the
 * external storage, one file per url named after url.hashCode()) and, when missing, fetched on a
 * worker thread from S3 or the web, as the mode or else the url says, then kept in the cache. The
 * bitmap is set on the UI thread and the progress bar hidden.
 */
public class ImageDownloaderDemo {

	private static final String TAG = "ImageDownloaderDemo";

	final static int imageBufferSize = 1024;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private String bucketName;

	private String accessKey;

	private String secretKey;

	private File cacheDir;

	private AsyncDownloadBitmap.Mode mode;

	private boolean isRoundedCornerBitmap;

	private ImageDownloadCallback imageDownloadCallback;

	/**
	 * Told on the UI thread when a downloaded bitmap has been set on its view.
	 */
	public interface ImageDownloadCallback {
		public void onImageDownloaded(String url, Bitmap bitmap);
	}

	public ImageDownloaderDemo(String accessKey, String secretKey, String cacheDirName) {
		this(null, accessKey, secretKey, cacheDirName);
	}

	/**
	 * @param bucketName bucket of the S3 keys given without an S3 address
	 */
	public ImageDownloaderDemo(String bucketName, String accessKey, String secretKey, String cacheDirName) {
		this.bucketName = bucketName;
		this.accessKey = accessKey;
		this.secretKey = secretKey;
		createCacheDir(cacheDirName);
	}

	public void createCacheDir(String cacheDirName) {
		cacheDir = new File(Environment.getExternalStorageDirectory(), cacheDirName);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * S3 or WEB; null lets each url say (an S3 address is fetched from S3, any other from the web).
	 */
	public void setMode(AsyncDownloadBitmap.Mode mode) {
		this.mode = mode;
	}

	public void setRoundedCornerBitmap(boolean isRoundedCornerBitmap) {
		this.isRoundedCornerBitmap = isRoundedCornerBitmap;
	}

	public void setImageDownloadCallback(ImageDownloadCallback imageDownloadCallback) {
		this.imageDownloadCallback = imageDownloadCallback;
	}

	public void download(final String url, final ImageView imageView, final ProgressBar progress) {
		// The tag tells, when the download ends, whether the view still waits for this url.
		imageView.setTag(url);
		Bitmap bitmap = getBitmap(url);
		if (bitmap != null) {
			show(imageView, progress, bitmap);
			return;
		}
		imageView.setVisibility(View.INVISIBLE);
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
		final AsyncDownloadBitmap.Mode downloadMode = mode != null ? mode : AmazonUtils.isS3Object(url) ? AsyncDownloadBitmap.Mode.S3 : AsyncDownloadBitmap.Mode.WEB;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap downloaded = downloadBitmap(url, downloadMode);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (downloaded != null && url.equals(imageView.getTag())) {
							show(imageView, progress, downloaded);
							if (imageDownloadCallback != null) {
								imageDownloadCallback.onImageDownloaded(url, downloaded);
							}
						}
					}
				});
			}
		}).start();
	}

	private void show(ImageView imageView, ProgressBar progress, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		imageView.setVisibility(View.VISIBLE);
		if (progress != null) {
			progress.setVisibility(View.INVISIBLE);
		}
	}

	private File getCacheFile(String key) {
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	/**
	 * The cached bitmap of a url or S3 key, or null when it is not in the cache.
	 */
	public Bitmap getBitmap(String key) {
		return key == null ? null : decode(getCacheFile(key));
	}

	private Bitmap decode(File file) {
		if (!file.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap != null && isRoundedCornerBitmap) {
			bitmap = AsyncDownloadBitmap.getRoundedCornerBitmap(bitmap);
		}
		return bitmap;
	}

	/**
	 * Copies the stream into the cache file of the key and closes it.
	 */
	public void saveBitmapCacheDir(String key, InputStream in) {
		save(getCacheFile(key), in);
	}

	/**
	 * The file gets its name only when complete, so a reader never decodes half a download.
	 */
	private boolean save(File file, InputStream in) {
		File part = new File(file.getPath() + ".part" + Thread.currentThread().getId());
		try {
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[imageBufferSize];
				for (int count; (count = in.read(buffer)) != -1;) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}
			return part.renameTo(file);
		} catch (Exception e) {
			Log.e(TAG, "Erro ao gravar " + file, e);
			part.delete();
			return false;
		}
	}

	private Bitmap downloadBitmap(String url, AsyncDownloadBitmap.Mode downloadMode) {
		File file = getCacheFile(url);
		try {
			InputStream in;
			if (downloadMode == AsyncDownloadBitmap.Mode.S3) {
				String bucket = AmazonUtils.isS3Object(url) ? AmazonUtils.getBucketName(url) : bucketName;
				String key = AmazonUtils.isS3Object(url) ? AmazonUtils.getObjectId(url) : url;
				in = S3.getInstance(accessKey, secretKey).getObject(new GetObjectRequest(bucket, key)).getObjectContent();
			} else {
				in = new URL(url).openStream();
			}
			return save(file, in) ? decode(file) : null;
		} catch (Exception e) {
			Log.e(TAG, "Erro ao baixar " + url, e);
			return null;
		}
	}
}
