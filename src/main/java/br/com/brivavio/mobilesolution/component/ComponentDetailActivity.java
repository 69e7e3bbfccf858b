/*
 * Serves as the base screen for showing one component's details. onCreate copies the launching
 * intent's extras into protected fields and sets up the action bar with the component name as
 * title, the icon decoded from the optional icon bytes, and an up arrow. Callers then use
 * setBannerContainer to load the banner or hide it. The two showProgressDialog overloads and
 * dismissProgressDialog share the progressDialog field. Of the UpdateUIDelegate callbacks, done
 * does nothing and error reacts only to network failures, by closing the dialog and showing the
 * failure message on the UI thread.
 */
package br.com.brivavio.mobilesolution.component;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import br.com.brivavio.mobilesolution.core.NetwordFailException;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class ComponentDetailActivity extends SherlockFragmentActivity implements DialogInterface.OnCancelListener,
		UpdateUIDelegate {

	public ProgressDialog progressDialog;
	protected String bannerUrl;
	protected String componentName;
	protected String componentDefinitionCode;
	protected long contentComponentId;
	protected String filter;
	protected long contentId;
	protected byte[] componentIconDrawableBytes;
	protected ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getSupportActionBar();
		// Each value is read by key, so a missing key yields 0 for the long fields and null for
		// the strings rather than an error.
		Bundle bundle = getIntent().getExtras();
		contentId = bundle.getLong("contentId");
		bannerUrl = bundle.getString("bannerUrl");
		componentName = bundle.getString("componentName");
		componentDefinitionCode = bundle.getString("componentDefinitionCode");
		contentComponentId = bundle.getLong("contentComponentId");
		filter = bundle.getString("filter");
		// The icon is optional; if decoding throws, the exception is swallowed and the action bar
		// keeps its default icon.
		if (bundle.containsKey("componentIconDrawableBytes")) {
			try {
				componentIconDrawableBytes = bundle.getByteArray("componentIconDrawableBytes");
				Bitmap bmp = BitmapFactory.decodeByteArray(componentIconDrawableBytes, 0,
						componentIconDrawableBytes.length);
				actionBar.setIcon(new BitmapDrawable(getResources(), bmp));
			} catch (Exception e) {

			}
		}
		actionBar.setTitle(componentName);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	public void setBannerContainer(AsyncImageViewGroup bannerViewContainer) {

		// A null or empty URL hides the container with GONE, so the banner area takes no layout
		// space instead of staying blank.
		if (bannerUrl != null && !"".equals(bannerUrl)) {
			bannerViewContainer.setImageAwsBitmap(bannerUrl, Constants.AMAZON_BUCKET_NAME, Constants.AMAZON_ACCESS_KEY,
					Constants.AMAZON_SECRET_KEY, AsyncDownloadBitmap.Mode.S3, Constants.APPLICATION_NAME);
		} else {
			bannerViewContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		// The up arrow closes this screen; every other item goes to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			consumed = false;
			break;

		default:
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}

	public void showProgressDialog(String title, String description) {
		// The dialog is indeterminate and cancelable with this activity as its cancel listener;
		// turning off outside touches leaves the back key as the only way to cancel it.
		progressDialog = ProgressDialog.show(this, title, description, true, true,
				this);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	public void showProgressDialog() {
		progressDialog = ProgressDialog.show(this, getResources().getString(R.string.waiting), "", true, true, this);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Only the most recently shown dialog is tracked, because each show call replaces the field.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	public byte[] getComponentIconDrawableBytes() {
		return componentIconDrawableBytes;
	}

	public void showToast(final String text, final int duration) {
		// Posting to the UI thread lets background callbacks call this; the application context
		// keeps the toast independent of this activity's window.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, duration).show();
			}
		});
	}

	@Override
	public void done(Object returnValue) {
	}

	@Override
	public void error(final Exception exception) {
		// Exceptions other than NetwordFailException are ignored, so the progress dialog stays
		// open for them.
		if (exception instanceof NetwordFailException) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (exception instanceof NetwordFailException) {
						dismissProgressDialog();
						Toast.makeText(ComponentDetailActivity.this, exception.getMessage(), Toast.LENGTH_LONG)
								.show();
					}
				}
			});
		}
	}
}
