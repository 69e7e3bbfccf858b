/*
 * Base screen for a content component. It reads the launch extras, sets up a header with a title,
 * an optional icon and an S3 banner, and inflates subclass layouts into a container below the
 * header. List data comes from saved state or a local query. initializeData then decides whether
 * to sync through the component, showing a blocking progress dialog only when nothing is stored
 * locally. The component reports back through done and error, which close that dialog. The icon
 * bytes are passed on to every started activity, so child screens show the same icon.
 */
package br.com.brivavio.mobilesolution.component;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.Component;
import br.com.brivavio.mobilesolution.core.NetwordFailException;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;
import br.com.brivavio.mobilesolution.uikit.view.SavedStateWrapper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

public class ComponentActivity extends SherlockFragmentActivity implements UpdateUIDelegate, DialogInterface.OnCancelListener, MenuItem.OnMenuItemClickListener {

	protected long contentId;
	
	/**
	 * Subclasses must assign this before calling onCreate here, because onCreate sets its delegate
	 * right away.
	 */
	protected Component component;
	
	protected long contentComponentId;
	
	protected ActionBar actionBar;
	
	protected LinearLayout layout_2;

	public ProgressDialog progressDialog;
	
	/**
	 * When false, stored data is not refreshed automatically; only a missing local list triggers a
	 * sync.
	 */
	public boolean isSynchrnizable = true;
	
	public Resources resources;
	
	protected List<?> listData;

	protected String componentDefinitionCode;
	
	protected String bannerUrl;
	
	protected String componentName;
	
	protected String customFields;
	
	protected String filter;
	
	protected byte[] componentIconDrawableBytes;
	
	protected static final String LIST_NAME_SAVED_STATE = "ListNameSavedState";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Calls the superclass directly because setContentView is overridden below to inflate into
		// the component container.
		super.setContentView(R.layout.component_header_layout);
		this.actionBar = getSupportActionBar();
		this.resources = getApplicationContext().getResources();
		component.updateUIDelegate = this;
		Bundle bundle = getIntent().getExtras();

		// Expects the launch intent to carry extras; missing keys read as 0 or null.
		contentId = bundle.getLong("contentId");
		bannerUrl = bundle.getString("bannerUrl");
		componentName = bundle.getString("componentName");
		contentComponentId = bundle.getLong("contentComponentId");
		customFields = bundle.getString("customFields");
		filter = bundle.getString("filter");
		if (bundle.containsKey("componentIconDrawableBytes")) {
			try {
				componentIconDrawableBytes = bundle.getByteArray("componentIconDrawableBytes");
				// Any decode or icon failure is swallowed, and the default icon stays.
				Bitmap bmp = BitmapFactory.decodeByteArray(componentIconDrawableBytes, 0, componentIconDrawableBytes.length);
				actionBar.setIcon(new BitmapDrawable(getResources(), bmp));
			} catch (Exception e) {}
		}
		
		layout_2 = (LinearLayout) findViewById(R.id.componentViewContainer);
		
		actionBar.setTitle(componentName);
		
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		AsyncImageViewGroup bannerViewContainer = (AsyncImageViewGroup) findViewById(R.id.componentContentBannerImageViewContainer);
		// The banner is fetched from S3 with the configured keys; a null or empty URL hides its
		// container.
		if(bannerUrl != null && !"".equals(bannerUrl)) {
			bannerViewContainer.setImageAwsBitmap(bannerUrl, 
					Constants.AMAZON_BUCKET_NAME, 
					Constants.AMAZON_ACCESS_KEY, 
					Constants.AMAZON_SECRET_KEY, 
					AsyncDownloadBitmap.Mode.S3, Constants.APPLICATION_NAME);
		} else {
			bannerViewContainer.setVisibility(View.GONE);
		}
		
		// Saved state takes priority over the database, so a recreated activity reuses the list
		// without a new query.
		if (savedInstanceState != null && savedInstanceState.containsKey(LIST_NAME_SAVED_STATE)) {
			SavedStateWrapper data = (SavedStateWrapper)savedInstanceState.getSerializable(LIST_NAME_SAVED_STATE);
			listData = (List<?>)data.getData();
		} else {
			listData = findLocalData();
		}
		
		initializeData();
	}
	
	public void initializeData() {
		if (listData == null || (isSynchrnizable && component.mustToBeSynchronize())) {
			
			// With no local data, a blocking dialog opens and sync starts from version 0.
			// Otherwise the local version, say 17, is passed and the current list stays on screen.
			if (listData == null) {
				progressDialog = ProgressDialog.show(ComponentActivity.this, getResources().getString(R.string.waiting), getResources().getString(R.string.sync_data), true, true, this);
				progressDialog.setCanceledOnTouchOutside(false);
				component.synchronize(0, componentDefinitionCode);
			} else {
				component.synchronize(component.getVersionLocal(), componentDefinitionCode);
			}
			
		}
	}
	
	public void forceLoadData() {
		// Clearing the list forces the full path: progress dialog plus sync from version 0.
		this.listData = null;
		initializeData();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		boolean isLight = false;
		
		try {
			// A failed lookup leaves isLight false, which selects ic_action_refresh_light.
			isLight = getPackageManager().getActivityInfo(getComponentName(), 0).theme == R.style.Theme_Sherlock_Light;
		} catch (PackageManager.NameNotFoundException e) {}
		
		// The refresh item has order 1, which onMenuItemClick matches to force a full reload.
		menu.add(1, 1, 1, R.string.refresh).setIcon(isLight ? R.drawable.ic_action_refresh : R.drawable.ic_action_refresh_light).setOnMenuItemClickListener(this).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		
		switch (item.getOrder()) {
		case 1:
			forceLoadData();
			break;
		default:
			break;
		}
		
		return true;
	}
	
	@Override
	public void setContentView(int layoutResID) {		
		// Subclass layouts go into componentViewContainer under the header; layout_2 is null until
		// onCreate finds it.
		LayoutInflater.from(getApplicationContext()).inflate(layoutResID, layout_2);
	}
	
	public List<?> findLocalData() {
		// A non-null filter narrows the content query, and the result also replaces listData.
		if (filter != null) {
			listData = component.findByContentId(contentId, filter);
		} else {
			listData = component.findByContentId(contentId);
		}
		return listData;
	}

	@Override
	public void done(Object remoteData) {
		dismissProgress();
	}
	
	@Override
	public void error(final Exception e) {
		dismissProgress();
		// Only network failures show a toast with the exception message; other errors just close
		// the progress dialog.
		if(e instanceof NetwordFailException) {
			this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
						Toast.makeText(ComponentActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
	}
	
	/**
	 * Runs on the caller's thread, so it must be called on the UI thread. A reused dialog keeps
	 * its first message.
	 */
	public void showProgress(String message) {
		
		if (message == null) {
			message = getResources().getString(R.string.sync_data);
		}
		
		if(this.progressDialog != null) {
			this.progressDialog.show();
		} else {
			this.progressDialog = ProgressDialog.show(ComponentActivity.this, getResources().getString(R.string.waiting), message, true, true, this);
			this.progressDialog.setCanceledOnTouchOutside(false);
		}
		
	}
	
	public void dismissProgress() {
		if(progressDialog != null) {
			this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					progressDialog.dismiss();		
				}
			});
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored under the same key that onCreate reads back.
		SavedStateWrapper data = new SavedStateWrapper(LIST_NAME_SAVED_STATE, listData);
		outState.putSerializable(LIST_NAME_SAVED_STATE, data);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case android.R.id.home:
			super.finish();
			return false;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void startActivity(Intent intent) {
		// Every outgoing intent carries the icon bytes so the next screen can show the same icon.
		// Null bytes are put as well; the receiver's decode then fails and is ignored.
		intent.putExtra("componentIconDrawableBytes", componentIconDrawableBytes);
		super.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent intent) {
		if (intent != null && componentIconDrawableBytes != null) {
			intent.putExtra("componentIconDrawableBytes", componentIconDrawableBytes);
		}
		super.onActivityResult(arg0, arg1, intent);
	}
}
