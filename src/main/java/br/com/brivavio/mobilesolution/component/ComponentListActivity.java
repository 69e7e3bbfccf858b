/*
 * Base activity for component list screens. It reads the component's parameters from the launching
 * Intent, sets up the action bar, restores or loads list data, and drives synchronization through
 * the component field, whose updateUIDelegate is this activity. Subclasses attach the list
 * fragment and header through the setters and override localDataLoaded to fill their views.
 * findLocalData runs the query on a worker thread and feeds that hook. Sync results come back
 * through done and error, which refresh the menu or restore the list and show a toast for network
 * failures. On startActivity calls the icon bytes are passed on, so screens opened from here can
 * show the same icon.
 */
package br.com.brivavio.mobilesolution.component;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.Component;
import br.com.brivavio.mobilesolution.core.NetwordFailException;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.uikit.listview.HeaderListView;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;
import br.com.brivavio.mobilesolution.uikit.view.SavedStateWrapper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener;

import java.util.List;

@SuppressLint({ "NewApi", "InlinedApi", "HandlerLeak" })
@SuppressWarnings({ "unchecked", "rawtypes" })
public class ComponentListActivity extends SherlockFragmentActivity implements UpdateUIDelegate, OnCancelListener, OnMenuItemClickListener, OnItemClickListener {

	// Bundle key under which listData is saved and restored across recreation.
	protected static final String LIST_NAME_SAVED_STATE = "ListNameSavedState";
	
	protected String filter;
	protected long contentId;
	protected String customFields;
	
	protected Component component;
	protected String componentDefinitionCode;
	protected byte[] componentIconDrawableBytes;
	protected String componentName;
	protected long contentComponentId;
	protected String bannerUrl;
	
	protected SherlockListFragment listFragment;
	
	// Volatile because findLocalData writes it on a worker thread while UI callbacks read it.
	protected volatile List<?> listData;
	
	protected HeaderListView headerListView;
	
	/**
	 * Label da ActionBarSherlock
	 */
	protected ActionBar actionBar;
	
	public Resources resources;
	
	// Created with the activity, so runnables posted here run on the main thread.
	protected Handler handler = new Handler();
	
	// Subclasses clear this to skip every synchronization in initializeData.
	public boolean isSynchrnizable = true;
	public boolean enableSavedInstanceState = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		//Seta o Layout compartilhado entre as ListActivities do Component
		super.setContentView(R.layout.component_header_layout);
		this.actionBar = getSupportActionBar();
		this.resources = getApplicationContext().getResources();
		
		/** Setando UpdateUIDelegate para o componente manager*/
		component.updateUIDelegate = this;
		
		/** Dados passados entre as ListActivities*/
		Bundle bundle = getIntent().getExtras();

		// getLong returns 0 and getString returns null for missing extras.
		contentId 				= bundle.getLong("contentId");
		bannerUrl 				= bundle.getString("bannerUrl");
		componentName			= bundle.getString("componentName");
		componentDefinitionCode = bundle.getString("componentDefinitionCode");
		contentComponentId		= bundle.getLong("contentComponentId");
		filter 					= bundle.getString("filter");
		customFields 			= bundle.getString("customFields");
		
		// If decoding the icon fails, the error is swallowed and the default action bar icon
		// stays.
		if(bundle.containsKey("componentIconDrawableBytes")){
			try {
				componentIconDrawableBytes = bundle.getByteArray("componentIconDrawableBytes");
				Bitmap bmp = BitmapFactory.decodeByteArray(componentIconDrawableBytes, 0, componentIconDrawableBytes.length); 
				actionBar.setIcon(new BitmapDrawable(getResources(),bmp));
			} catch (Exception e) { }
		}
		
		
		/** Seta o titulo da actionBar (do sherlockActionBar) */
		this.actionBar.setTitle(this.componentName);
		this.actionBar.setDisplayHomeAsUpEnabled(true);
		
		// Restores the list saved by onSaveInstanceState and passes it to localDataLoaded before
		// any synchronization.
		if(enableSavedInstanceState && savedInstanceState != null && savedInstanceState.containsKey(LIST_NAME_SAVED_STATE)){
			SavedStateWrapper data = (SavedStateWrapper) savedInstanceState.getSerializable(LIST_NAME_SAVED_STATE);
			this.listData = (List<?>) data.getData();
			
			/* Metodo com a implementacao direta pelo ListActivity afim de popular localmente os dados */
			localDataLoaded(this.listData);

			/*Caso os dados ja tenham sido carregados */
			if(this.listData!=null && this.listData.size()>0){
				if(listFragment!=null && listFragment.isAdded()){
					listFragment.setListShown(true);
					headerListView.setVisibility(View.VISIBLE);
				}
			}
		}
		// Runs even after a restore, so restored data leads to an incremental sync instead of a
		// full one.
		initializeData();
			
	}

	public void initializeData() {
		// Without list data, the list is hidden and a full sync starts from version 0. With data,
		// it syncs from the component's local version. Nothing happens if the component reports no
		// sync is needed.
		if(isSynchrnizable && component.mustToBeSynchronize()){
			if(this.listData==null){
				if(listFragment != null) listFragment.setListShown(false);
				if(headerListView != null) headerListView.setVisibility(View.GONE);
				component.synchronize(0, componentDefinitionCode);
			} else {
				component.synchronize(component.getVersionLocal(), componentDefinitionCode);
			}
		}
	}

	public void forceLoadData() {
		// Clearing listData sends initializeData down the full-sync path.
		listData = null;
		initializeData();
	}
	
	public void forceSynchonize(){
		// Always a full sync from version 0. Hiding the list is posted through the handler so it
		// runs on the main thread after the current callback.
		component.synchronize(0, componentDefinitionCode);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(listFragment!=null) listFragment.setListShown(false);
				if(headerListView!=null) headerListView.setVisibility(View.GONE);
			}
		});
		
	}
	
	/** Metodo com a implementacao direta pelo ListActivity afim de popular localmente os dados */
	public void localDataLoaded(Object object){
		// Implemente este metodo na classe que herdar
	};
	
	public void setListFragment(SherlockListFragment listFragment){
		this.listFragment = listFragment;
		this.listFragment.getListView().setCacheColorHint(Color.TRANSPARENT);
		this.listFragment.getListView().setOnItemClickListener(this);
	}
	
	public void setHeaderListView(HeaderListView headerListView){
		this.headerListView = headerListView;
	}
	
	public void setBannerContainer(AsyncImageViewGroup bannerViewContainer) {
		
		// A null or empty banner URL hides the container. Otherwise the image is downloaded from
		// S3 using the application's constants.
		if(bannerUrl!=null && !"".equals(bannerUrl)){
			bannerViewContainer.setImageAwsBitmap(bannerUrl,Constants.AMAZON_BUCKET_NAME,Constants.AMAZON_ACCESS_KEY,Constants.AMAZON_SECRET_KEY,AsyncDownloadBitmap.Mode.S3,Constants.APPLICATION_NAME);
		}else{
			bannerViewContainer.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		boolean useLightTheme = false;
		try{
			// Uses the light icon set if the activity's theme is Sherlock Light or STYLE_LIGHT is
			// true. A missing activity entry falls back to the dark case.
			useLightTheme = getPackageManager().getActivityInfo(getComponentName(), 0).theme == R.style.Theme_Sherlock_Light || Constants.STYLE_LIGHT; 
		} catch(PackageManager.NameNotFoundException e){
			useLightTheme = false;
		}
		
		/*Seta menuitem atualizar */
		menu.add(1, 1,1, R.string.refresh).setIcon(useLightTheme ? R.drawable.ic_action_refresh: R.drawable.ic_action_refresh_light).setOnMenuItemClickListener(this).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		// Items are matched by order, and order 1 is the refresh item added above. Its progress
		// bar view stays until done rebuilds the menu.
		switch (menuItem.getOrder()) {
			case 1:
				menuItem.setActionView(R.layout.sherlock_ics_progress_bar);
				forceSynchonize();
			break;
		}
		return true;
	}
	
	
	/**
	 * Realiza a busca de dados do ContentId setado no extra, se for passado o  filtro sera considerado na busca 
	 * */
	public void findLocalData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// With a filter the component's filtered lookup is used; otherwise it lists all
				// items of the content.
				if (filter != null) {
					listData = component.findByContentId(contentId, filter);
				} else {
					listData = component.findByContentId(contentId);
				}
				
				if(listData!=null){
					// Called on the worker thread, so overriders must post any view changes to the
					// main thread.
					localDataLoaded(listData);
				}
			}
		}).start();
	}
	
	@Override
	public void done(Object result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Rebuilding the menu brings back the refresh icon in place of the progress view.
				// done neither stores the result nor shows the list again.
				invalidateOptionsMenu();
			}
		});
	}
	
	@Override
	public void error(final Exception exception) {
		// Every error shows the list again, but only network failures produce a toast.
		dismissProgress();
		if(exception instanceof NetwordFailException){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(exception instanceof NetwordFailException){
						Toast.makeText(ComponentListActivity.this, exception.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) { }
	
	public void showProgress(String msg) {
		if(listFragment!=null) listFragment.setListShown(false);
	}
	
	public void dismissProgress() {
		// The UI change goes through runOnUiThread because errors can arrive on the service's
		// thread.
		if(listFragment!=null && headerListView != null && !listFragment.isDetached()){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(listFragment!=null) listFragment.setListShown(true);
					if(headerListView!=null) headerListView.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves listData even when null. The restore path then passes null to localDataLoaded, and
		// initializeData does a full sync.
		SavedStateWrapper data = new SavedStateWrapper(LIST_NAME_SAVED_STATE, this.listData);
		outState.putSerializable(LIST_NAME_SAVED_STATE,data);
		super.onSaveInstanceState(outState);
	}
	
	// Left empty because onCreate already restores the saved list.
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				super.finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void startActivity(Intent intent) {
		// Passes the icon to each activity opened with startActivity. A null array is stored as a
		// null extra.
		intent.putExtra("componentIconDrawableBytes", componentIconDrawableBytes);
		super.startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Attaches the icon only when a result Intent exists and icon bytes are known.
		if(data != null && componentIconDrawableBytes != null){
			data.putExtra("componentIconDrawableBytes", componentIconDrawableBytes);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}
	
	@Override
	public void finish() {
		super.finish();
		// After finishing, showProgress and dismissProgress skip the fragment because their null
		// checks fail.
		this.listFragment = null;
	}
}
