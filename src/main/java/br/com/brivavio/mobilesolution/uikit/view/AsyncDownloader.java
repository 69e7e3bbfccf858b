/*
 * Downloads objects from an Amazon S3 bucket into a disk cache on one background thread and
 * reports each outcome to delegate. download(String) pushes a request on the shared stack and
 * starts the worker. The worker pops the newest request, copies the object into the cache file
 * named by the URL's hashCode, and calls didDownloadFinish or didDownloadError from the worker
 * thread. getBitmap and getFile read that cache back, and the ImageView overload of download shows
 * a cached bitmap or hides the view behind its progress bar.
 */
package br.com.brivavio.mobilesolution.uikit.view;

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

import com.amazonaws.services.s3.model.GetObjectRequest;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Stack;

public class AsyncDownloader {

	public static final boolean LOG_ON = false;

	private static final String TAG = "AsyncDownloadFile";

	private HashMap<String, Bitmap> cache;
	private ThreadDownload threadDownload;
	private Context context;
	private FilaDownload fila;
	private File cacheDir;
	private final String bucketName;

	/**
	 * Must be set before the worker takes a request, since it is called from the worker thread for
	 * both outcomes.
	 */
	public AsyncDownloadDelegate delegate;

	private boolean isRoundedCornerBitmap;

	public AsyncDownloader(Context context, final String bucketName) {
		this.cache = new HashMap<String, Bitmap>();
		this.threadDownload = new ThreadDownload();
		this.fila = new FilaDownload();
		this.bucketName = bucketName;
		this.context = context;
		this.threadDownload.setPriority(9);

		// Checar permissão de gravação do SD Card
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			// A fixed directory name on external storage; without mounted storage the app's
			// private cache directory is used.
			this.cacheDir = new File(Environment.getExternalStorageDirectory(), "CacheImagens1");
		} else {
			this.cacheDir = context.getCacheDir();
		}

		if (!this.cacheDir.exists()) {
			this.cacheDir.mkdirs();
		}
	}

	/**
	 * The tag is set only on a cache miss, so a view filled from cache keeps whatever tag it had
	 * before.
	 */
	public void download(String url, ImageView imageView, ProgressBar progress) {
		

		Bitmap bitmap = getBitmap(url);
		if (bitmap != null) {
			imageView.setVisibility(View.VISIBLE);
			if (progress != null) {
				progress.setVisibility(View.INVISIBLE);
			}
			imageView.setImageBitmap(bitmap);
		} else {
			
			//apenas para comparar se a url mudou ao fim do download
			imageView.setTag(url);
			
			preparaDownloadImagem(url, context, imageView, progress);
			imageView.setVisibility(View.INVISIBLE);

			if (progress != null) {
				progress.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The result lands in the disk cache and is announced through delegate; no view is touched.
	 */
	public void download(String url) {

		FileDownload p = new FileDownload(url);

		// Acessando a fila e acordando a thread de download
		synchronized (this.fila.imgs) {
			this.fila.imgs.push(p);
			this.fila.imgs.notifyAll();
		}

		if (threadDownload.getState() == Thread.State.NEW) {
			this.threadDownload.start();
		}
	}

	private void preparaDownloadImagem(String url, Context context, ImageView imageView, ProgressBar progress) {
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
	 * Opens the cache file for url; the caller owns the stream and must close it, and a missing
	 * file gives null.
	 */
	public InputStream getFile(String url) {

		if (url == null) {
			return null;
		}

		// Checar cache em memória
		Bitmap b = this.cache.get(url);

		InputStream is = null;

		if (b != null) {
			return is;
		}

		// Checar cache no sistema interno
		String arquivo = String.valueOf(url.hashCode());
		File f = new File(this.cacheDir, arquivo);

		try {
			is = new FileInputStream(f);
			return is;

		} catch (FileNotFoundException e) {
			return null;
		}

	}

	/**
	 * Decodes at full size, unlike the half-size sampling in AsyncDownloadBitmap; only a missing
	 * file is caught, so other exceptions reach the caller.
	 */
	private Bitmap getBitmap(File f) {

		Bitmap b = null;

		try {
			FileInputStream fis = new FileInputStream(f);
			try {
				b = BitmapFactory.decodeStream(fis);
			} finally {
				fecharSilenciosamente(fis);
			}

			if (b != null && isRoundedCornerBitmap) {
				b = getRoundedCornerBitmap(b);
			}

		} catch (FileNotFoundException e) {
			return null;
		}

		return b;
	}

	final static int imageBufferSize = 1024;

	/**
	 * Uses the URL unchanged as the S3 key, and returns an existing cache file without fetching or
	 * checking its contents.
	 */
	private File downloadFile(String url) {

		if (url == null) {
			return null;
		}

		// Checar cache no sistema interno
		String arquivo = String.valueOf(url.hashCode());
		File f = new File(this.cacheDir, arquivo);

		if (f.exists()) {
			return f;
		}

		InputStream is = null;
		OutputStream os = null;
		try {
			is = S3.getInstance().getObject(new GetObjectRequest(this.bucketName, url)).getObjectContent();
			os = new FileOutputStream(f);

			byte[] bytes = new byte[imageBufferSize];
			for (;;) {
				int count = is.read(bytes, 0, imageBufferSize);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
			os.close();
			is.close();

			return f;

		} catch (Exception e) {
			// Both streams are closed and the partly written file is deleted, so a later call does
			// not take it as cached; then the error is reported.
			Log.e(TAG, e.getMessage(), e);
			fecharSilenciosamente(os);
			fecharSilenciosamente(is);
			f.delete();
			delegate.didDownloadError(e);
		}

		return null;
	}

	/**
	 * The IOException is swallowed so cleanup in a catch block cannot replace the original error.
	 */
	private static void fecharSilenciosamente(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	class FilaDownload {

		private Stack<FileDownload> imgs;

		public FilaDownload() {
			this.imgs = new Stack<FileDownload>();
		}

		public void zerar(File file) {
			for (int j = 0; j < this.imgs.size();) {
				FileDownload img = this.imgs.get(j);
				if (img.file == file) {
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

			// One try wraps the loop, so any exception, including an interrupt during wait, ends
			// the worker for good.
			try {
				while (true) {
					// The size test and wait share one lock, so a push cannot slip in between
					// them.
					synchronized (fila.imgs) {
						if (fila.imgs.size() == 0) {
							fila.imgs.wait();
						}
					}

					if (fila.imgs.size() != 0) {

						FileDownload img;

						synchronized (fila.imgs) {
							img = fila.imgs.pop();
						}

						// didDownloadFinish also fires for a file that was already cached, since
						// downloadFile returns it without fetching.
						if (downloadFile(img.url) != null) {
							delegate.didDownloadFinish(img.url);
						}

					}

					if (Thread.interrupted()) {
						break;
					}
				}

			} catch (Exception e) {
				Log.e(TAG, "Erro", e);
			}
		}
	}

	private class FileDownload {
		public String url;
		public File file;

		public FileDownload(String url) {
			this.url = url;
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
		// listFiles returns null when the directory is missing or cannot be read.
		if (files == null) {
			return;
		}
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
	 * Same masking as in AsyncDownloadBitmap, but the input bitmap is not recycled and stays
	 * usable.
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

		return output;
	}
}
