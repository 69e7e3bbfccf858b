/*
 * Loads images into ImageView widgets from Amazon S3 or the web on one background thread, keeping
 * the downloaded bytes in a disk cache. download shows a cached bitmap at once, or queues a
 * request on the shared stack and starts the worker. The worker pops the newest request and
 * fetches it through downloadBitmap. It applies the result on the UI thread only if the view's tag
 * still holds that URL. The stack is the state shared by caller and worker; its own monitor guards
 * it and carries the wait and notifyAll handoff.
 */
package br.com.brivavio.mobilesolution.uikit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.com.brivavio.mobilesolution.aws.S3;
import br.com.brivavio.mobilesolution.foundation.Constants;

import com.amazonaws.services.s3.model.GetObjectRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Stack;

public class AsyncDownloadBitmap {

	public static final boolean LOG_ON = false;

	private static final String TAG = "AsyncDownloadFile";

	private HashMap<String, Bitmap> cache;
	private ThreadDownload threadDownload;
	private FilaDownload fila;
	private File cacheDir;
	private final String bucketName;

	private Context context;

	public enum Mode {
		S3, WEB
	}

	protected AsyncDownloadDelegate delegate;

	/**
	 * Shared by all requests: download overwrites it on each call and the worker reads it when it
	 * reaches a request, so a queued item is fetched with whatever mode the latest call set.
	 */
	protected Mode mode;

	private boolean isRoundedCornerBitmap;

	public AsyncDownloadBitmap(Context context, final String bucketName, String cacheDir) {
		this.cache = new HashMap<String, Bitmap>();
		this.threadDownload = new ThreadDownload();
		this.fila = new FilaDownload();
		this.bucketName = bucketName;

		this.context = context;

		// Thread priorities run from 1 to 10, so the worker sits just below the maximum.
		this.threadDownload.setPriority(9);

		// Checar permissão de gravação do SD Card
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			// The cacheDir argument is a path under the external storage root; it is ignored when
			// the app's private cache directory is used instead.
			this.cacheDir = new File(Environment.getExternalStorageDirectory(), cacheDir);
		} else {
			this.cacheDir = context.getCacheDir();
		}

		if (!this.cacheDir.exists()) {
			this.cacheDir.mkdirs();
		}
	}

	public void setDelegate(AsyncDownloadDelegate delegate) {
		this.delegate = delegate;
	}

	public void download(String url, ImageView imageView, ProgressBar progress, Mode mode) {
		
		this.mode = mode;
		
		//apenas para comparar se a url mudou ao fim do download
		imageView.setTag(url);
		
		Bitmap bitmap = getBitmap(url);
		if (bitmap != null) {
			imageView.setVisibility(View.VISIBLE);
			if (progress != null) {
				progress.setVisibility(View.INVISIBLE);
			}
			imageView.setImageBitmap(bitmap);
		} else {

			preparaDownloadImagem(url, context, imageView, progress);
			imageView.setVisibility(View.INVISIBLE);

			if (progress != null) {
				progress.setVisibility(View.VISIBLE);
			}
		}
	}

	private void preparaDownloadImagem(String url, Context context, ImageView imageView, ProgressBar progress) {

		ImagemDownload p = new ImagemDownload(url, imageView, progress);

		// Acessando a fila e acordando a thread de download
		// The drop, push and notifyAll happen under the stack's monitor, so the worker never pops
		// while they run, and the push wakes it in run(). A Stack makes the newest request the
		// first one served.
		synchronized (this.fila.imgs) {
			// Older requests for the same view are dropped, so a reused view is only loaded for
			// its latest URL.
			this.fila.zerar(imageView);
			this.fila.imgs.push(p);
			this.fila.imgs.notifyAll();
		}

		// A thread can only be started once, so later calls rely on notifyAll, and after
		// stopThread the state is TERMINATED and nothing restarts it.
		if (threadDownload.getState() == Thread.State.NEW) {
			this.threadDownload.start();
		}
	}

	public Bitmap getBitmap(String url) {

		if (url == null) {
			return null;
		}

		// Checar cache em memória
		Bitmap b = this.cache.get(url);

		if (b != null) {
			return b;
		}

		// Checar cache no sistema interno
		String arquivo = String.valueOf(url.hashCode());
		File f = new File(this.cacheDir, arquivo);

		b = getBitmap(f);
		if (b != null) {
			return b;
		}

		return null;
	}

	/**
	 * Decodes with inSampleSize 2, halving each side (an 800x600 file gives 400x300), and returns
	 * null on any exception, a missing file included.
	 */
	private Bitmap getBitmap(File f) {

		Bitmap b = null;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			FileInputStream fis = new FileInputStream(f);
			try {
				b = BitmapFactory.decodeStream(fis, null, options);
			} finally {
				fis.close();
			}

			if (b != null && isRoundedCornerBitmap) {
				b =  getRoundedCornerBitmap(b);
			}

		} catch (Exception e) {
			return null;
		}

		return b;
	}

	final static int imageBufferSize = 1024;

	/**
	 * Runs on the worker: it reuses the cache file when that decodes, otherwise streams the remote
	 * object into that file and decodes it from disk.
	 */
	private Bitmap downloadBitmap(String url) {

		if (url == null) {
			return null;
		}

		// Checar cache no sistema interno
		String arquivo = String.valueOf(url.hashCode());
		File f = new File(this.cacheDir, arquivo);

		if (f.exists()) {
			Bitmap b = getBitmap(f);
			if (b != null) {
				return b;
			}
		}
 
		try {
			OutputStream os = null;

			InputStream is = null;
			
			if (mode == AsyncDownloadBitmap.Mode.S3) {

				// The S3 key is the URL minus this prefix, so '<prefix>photos/a.jpg' becomes
				// 'photos/a.jpg'; the prefix uses the constant bucket name, while the request uses
				// the constructor's bucketName.
				String domain = "https://s3.amazonaws.com/" + Constants.AMAZON_BUCKET_NAME + "/";

				String s = url.replace(domain, "");
				is = S3.getInstance().getObject(new GetObjectRequest(this.bucketName, s)).getObjectContent();
				os = new FileOutputStream(f);
			} else if (mode == AsyncDownloadBitmap.Mode.WEB) {
				is = new URL(url).openStream();
				os = new FileOutputStream(f);
			}

			byte[] bytes = new byte[imageBufferSize];
			for (;;) {
				// If mode matched neither branch, is is still null here; the read throws, and the
				// catch logs it and returns null.
				int count = is.read(bytes, 0, imageBufferSize);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
			os.close();
			is.close();

			return getBitmap(f);

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return null;
	}

	class FilaDownload {

		private Stack<ImagemDownload> imgs;

		public FilaDownload() {
			this.imgs = new Stack<ImagemDownload>();
		}

		public void zerar(ImageView image) {
			// The index advances only when nothing is removed, since removal shifts later items
			// left: [A, B, A] minus A goes to [B, A] at index 0, keeps B, then removes A at index
			// 1, leaving [B].
			for (int j = 0; j < this.imgs.size();) {
				ImagemDownload img = this.imgs.get(j);
				if (img.imageView == image) {
					imgs.remove(j);
				} else {
					++j;
				}
			}
		}
	}

	class ThreadDownload extends Thread {

		@Override
		public void run() {

			while (true) {
				try {
					if (fila.imgs.size() == 0) {
						synchronized (fila.imgs) {
							fila.imgs.wait();
						}
					}

					if (fila.imgs.size() != 0) {

						ImagemDownload img;

						synchronized (fila.imgs) {
							// A request for the same view may have dropped the last item since
							// the size check.
							if (fila.imgs.empty()) continue;
							img = fila.imgs.pop();
						}

						final Bitmap bitmap = downloadBitmap(img.url);

						// download set the tag to the URL; a different tag means the view now
						// shows another image, so this result is dropped.
						Object urlTag = img.imageView.getTag();
						
						if (urlTag != null && urlTag.toString().equals(img.url)) {

							// Aplica a imagem na thread de UI, após o download terminar
							Activity a = (Activity) img.imageView.getContext();
							// The cast requires the view's context to be an Activity, and the view
							// update is posted to its UI thread because views must not be changed
							// from the worker.
							a.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// After a failed download the view stays hidden and the
									// progress bar keeps showing.
									if (bitmap != null) {

										img.imageView.setImageBitmap(bitmap);
										img.imageView.setVisibility(View.VISIBLE);
										if (img.progress != null)
											img.progress.setVisibility(View.INVISIBLE);

									}
								}
							});
						}
					}

					if (Thread.interrupted()) {
						break;
					}

				} catch (InterruptedException e) {
					Log.e(TAG, "Erro", e);
					break;

				} catch (Exception e) {
					// An error with one image is logged and the worker goes on with the next.
					Log.e(TAG, "Erro", e);
				}
			}
		}
	}

	private class ImagemDownload {
		public String url;
		public ImageView imageView;
		public ProgressBar progress;

		public ImagemDownload(String url, ImageView imageView, ProgressBar progress) {
			this.url = url;
			this.imageView = imageView;
			this.progress = progress;
		}
	}

	public void stopThread() {
		this.threadDownload.interrupt();
	}

	public void limparCache() {

		// limpando cache em memória
		this.cache.clear();

		// limpar cache em disco
		File[] files = this.cacheDir.listFiles();
		for (File f : files) {
			f.delete();
		}
	}
	
	public boolean isRoundedCornerBitmap() {
		return isRoundedCornerBitmap;
	}

	public void setRoundedCornerBitmap(boolean isRoundedCornerBitmap) {
		this.isRoundedCornerBitmap = isRoundedCornerBitmap;
	}

	/**
	 * Draws an opaque rounded rectangle with a 12 px radius on a transparent ARGB_8888 canvas,
	 * then SRC_IN keeps the source only where that shape has alpha, so only the paint color's
	 * alpha matters.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 12;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		// The input is recycled, so callers must not use it after this call.
		bitmap.recycle();
		
		return output;
	}


}
