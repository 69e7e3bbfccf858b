/*
 * A frame layout that pairs an image view with a progress bar and fills it from a remote URL.
 * initialize inflates the progress_image_view layout and takes the image view from it unless one
 * was passed in. It hides that view until content arrives. setImageAwsBitmap hands the URL and
 * both views to one ImageDownloaderDemo shared by every instance, while setImageResource and
 * setImageBitmap show local content at once. As an AsyncDownloadDelegate, it shows the image and
 * hides the progress bar when a download finishes.
 */
package br.com.brivavio.mobilesolution.uikit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.com.brivavio.mobilesolution.uikit.R;

public class AsyncImageViewGroup extends FrameLayout implements AsyncDownloadDelegate {

	protected ImageDownloaderDemo.ImageDownloadCallback imageDownloadCallback;

	protected ImageView imageView;

	protected ProgressBar progress;

	private String action;

	protected Context context;

	protected String url;

	protected String bucketName;

	private boolean showProgress = true;

	protected AsyncDownloader downloader;

	private boolean isRoundedCornerBitmap;

	private int progressBarStyle;

	public AsyncImageViewGroup(Context context) {
		super(context);
		this.context = context;
		initialize();
	}

	public AsyncImageViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize();
	}

	public AsyncImageViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initialize();
	}

	public AsyncImageViewGroup(Context context, ImageView imageView) {
		super(context);
		this.context = context;
		this.imageView = imageView;
		initialize();
	}

	private void initialize() {

		// In the layout editor nothing is inflated, so imageView and progress stay null there.
		if (!isInEditMode()) {

			LayoutInflater layoutInflater = LayoutInflater.from(context);
			FrameLayout view = (FrameLayout) layoutInflater.inflate(R.layout.progress_image_view, null);

			if (this.imageView == null) {
				this.imageView = (ImageView) view.findViewById(R.id.asyncImageView);
			}

			// GONE, so the image takes no layout space until content is set.
			this.imageView.setVisibility(View.GONE);
			if (this.progressBarStyle == 0)  {
				this.progress = (ProgressBar) view.findViewById(R.id.asyncProgressBar);
			} else {
				this.progress = new ProgressBar(context, null, this.progressBarStyle );
			}
			

			if (showProgress) {
				this.progress.setVisibility(View.VISIBLE);
			} else {
				this.progress.setVisibility(View.INVISIBLE);
			}

			this.addView(view);

		}
	}

	public void setImageDownloadCallback(ImageDownloaderDemo.ImageDownloadCallback imageDownloadCallback) {
		this.imageDownloadCallback = imageDownloadCallback;
	}

	/**
	 * Static, so every instance shares one downloader; the keys of the first call create it, and
	 * later calls only switch its cache directory.
	 */
	private static ImageDownloaderDemo asyncDownloadFile;

	/**
	 * Forwards only url, the keys and cacheDirName; bucketName and mode take no part.
	 */
	public void setImageAwsBitmap(String url, String bucketName, String amazonAccessKey, String amazonSecretKey,
			AsyncDownloadBitmap.Mode mode, String cacheDirName) {

		setImageAwsBitmap(url, amazonAccessKey, amazonSecretKey, cacheDirName);

	}

	public void setImageAwsBitmap(String url, String amazonAccessKey, String amazonSecretKey, String cacheDirName) {

		this.url = url;

		if (showProgress) {
			this.progress.setVisibility(View.VISIBLE);
		} else {
			this.progress.setVisibility(View.INVISIBLE);
		}

		if (asyncDownloadFile == null) {
			asyncDownloadFile = new ImageDownloaderDemo(amazonAccessKey, amazonSecretKey, cacheDirName);
		} else {
			asyncDownloadFile.createCacheDir(cacheDirName);
		}

		// Mode, rounding and callback are set on the shared downloader on every call, so they
		// follow whichever view called last.
		asyncDownloadFile.setMode(null);
		asyncDownloadFile.setRoundedCornerBitmap(isRoundedCornerBitmap);
		asyncDownloadFile.download(url, imageView, progress);
		asyncDownloadFile.setImageDownloadCallback(this.imageDownloadCallback);
	}

	public boolean isRoundedCornerBitmap() {
		return isRoundedCornerBitmap;
	}

	public void setRoundedCornerBitmap(boolean isRoundedCornerBitmap) {
		this.isRoundedCornerBitmap = isRoundedCornerBitmap;
	}

	/**
	 * GONE rather than INVISIBLE frees the progress bar's space for the image.
	 */
	public void setImageResource(int resId) {
		this.imageView.setImageResource(resId);
		this.imageView.setVisibility(View.VISIBLE);
		this.progress.setVisibility(View.GONE);

	}

	public void setImageBitmap(Bitmap bitmap) {
		this.imageView.setImageBitmap(bitmap);
		this.imageView.setVisibility(View.VISIBLE);
		this.progress.setVisibility(View.GONE);
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
		this.imageView.setVisibility(View.GONE);
	}

	public String getUrl() {
		return this.url;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public void didDownloadError(Exception exception) {
	}

	@Override
	public void didDownloadFinish(String url) {

		// The context must be an Activity; the view change is posted to its UI thread because the
		// delegate is called from a worker thread.
		Activity contextActivity = (Activity) context;
		contextActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// This url is the parameter, which shadows the field; no bitmap is set here, only
				// the visibility changes.
				if (url != null) {
					if (progress != null)
						progress.setVisibility(View.INVISIBLE);

					imageView.setVisibility(View.VISIBLE);
				}
			}
		});

	}

}
