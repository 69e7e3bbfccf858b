/*
 * Shows a checkable list of schedule filters for one content component, configured entirely from
 * the launching intent's extras. onCreate reads those extras, builds the filter component, sets up
 * the action bar and any restored list, then calls updateUI, which hides the list and starts
 * loadData. loadData fetches filters on a worker thread only when none are cached, then hands the
 * result to the UI thread through handler to build a fresh adapter. The cached list is saved
 * across recreation, and a featured-change callback reruns loadData against that cache.
 */
package br.com.brivavio.mobilesolution.component.schedule.v2;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import br.com.brivavio.mobilesolution.component.schedule.R;
import br.com.brivavio.mobilesolution.component.schedule.ScheduleFilterComponent;
import br.com.brivavio.mobilesolution.domain.schedule.valueobjects.ScheduleFilterVO;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.uikit.view.SavedStateWrapper;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

@SuppressLint("NewApi")
public class ScheduleFilterActivity extends SherlockFragmentActivity implements UpdateUIDelegate, ScheduleSectionListAdapterV2.FeaturedChangeCallback {
	
	private long contentComponentId;
	private long contentId;	
	private String componentName;
	private String componentDefinitionCode;
	private byte[] componentIconDrawableBytes;
	
	private List<ScheduleFilterVO> schedules;
	private ListView listView;
	private ScheduleFilterListAdapter sectionAdapter;
	/**
	 * Created when the activity is constructed, on the main thread, so runnables posted to it run
	 * where views may be touched.
	 */
	protected Handler handler = new Handler();
	
	private ScheduleFilterComponent scheduleFilterComponent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate because the component built below needs them; a
		// missing contentComponentId or contentId becomes 0.
		Bundle bundle = getIntent().getExtras();
		
		this.contentComponentId = bundle.getLong("contentComponentId", 0);
		this.contentId = bundle.getLong("contentId");
		this.componentName = bundle.getString("componentName");
		this.componentDefinitionCode = bundle.getString("componentDefinitionCode");
		scheduleFilterComponent = new ScheduleFilterComponent(this, this.componentDefinitionCode, contentComponentId, contentId, this);
		
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.schedule_filter_main);
		this.listView = (ListView) super.findViewById(R.id.listView);	
		
		// The icon is optional: when the byte array extra is present it is decoded into a bitmap
		// and shown as the action bar icon.
		if(bundle.containsKey("componentIconDrawableBytes")){
			componentIconDrawableBytes = bundle.getByteArray("componentIconDrawableBytes");
			Bitmap bmp = BitmapFactory.decodeByteArray(componentIconDrawableBytes, 0, componentIconDrawableBytes.length);
			super.getSupportActionBar().setIcon(new BitmapDrawable(getResources(), bmp));
		}
		getSupportActionBar().setTitle(this.componentName);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// A list saved by onSaveInstanceState is restored here, so loadData skips the fetch and
		// only rebuilds the adapter.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("scheduleFilter")) {
				schedules = (List<ScheduleFilterVO>) ((SavedStateWrapper) savedInstanceState.getSerializable("scheduleFilter")).getData();
			}
		}
				
		this.updateUI();
	}	
	
	public void loadData() {		
		
		if (this.listView != null) {
			new Thread(new Runnable() {
				public void run() {
					// The fetch happens only when nothing is cached; if it returns null, nothing
					// is posted and the list stays GONE as updateUI left it.
					if(schedules == null){
						schedules = scheduleFilterComponent.findDistinctFilters();
					}
					if(schedules != null){
						handler.post(new Runnable() {
							@SuppressLint("NewApi")
							public void run() {
								if (schedules != null) {
									sectionAdapter = new ScheduleFilterListAdapter(getApplicationContext(), componentDefinitionCode, schedules, contentComponentId, contentId);
									listView.setAdapter(sectionAdapter);
									// An empty result keeps the list's space in the layout
									// (INVISIBLE) instead of collapsing it as updateUI did.
									if(schedules.size() > 0){
										listView.setVisibility(View.VISIBLE);
									}else{
										listView.setVisibility(View.INVISIBLE);
									}
				
								}
							}
						});
					}
				}
			}).start();
		}
	}
	
	public final void updateUI() {	
		listView.setVisibility(View.GONE);
		this.loadData();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void done(Object vo) { }

	@Override
	public void error(Exception ex) { }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {		
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the current list, possibly null, under the same key that onCreate reads back.
		outState.putSerializable("scheduleFilter", new SavedStateWrapper("scheduleFilter", schedules));
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
			case android.R.id.home:
				// Home/up closes the screen with RESULT_OK; every other item goes to the
				// superclass.
				setResult(RESULT_OK);
				super.finish();
				return false;
			default:
				return super.onOptionsItemSelected(item);
	    }
	}

	@Override
	public void onFearutedChanged() {
		// Schedules is already set by now, so this reuses the cached list and only builds a new
		// adapter instead of fetching again.
		this.loadData();	
	}
}
