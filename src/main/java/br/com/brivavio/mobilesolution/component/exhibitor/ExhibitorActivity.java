/*
 * Shows the exhibitors of one content in a sectioned header list, with a star button that switches
 * between all exhibitors and favourites only. The star handler, localDataLoaded, done and
 * onActivityResult all reload the same way: under a lock on the activity they replace exhibitors,
 * set adapter to null and call updateUI. updateUI sorts the list, builds a new adapter when none
 * is set, and posts the view changes to the handler. isFiltered is the shared state that picks the
 * favourites-only query, and shownExhibitors holds the list last bound on the UI thread, so clicks
 * resolve against what is on screen.
 */
package br.com.brivavio.mobilesolution.component.exhibitor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import br.com.brivavio.mobilesolution.component.ComponentListActivity;
import br.com.brivavio.mobilesolution.domain.exhibitor.valueobjects.ExhibitorItemVO;
import br.com.brivavio.mobilesolution.uikit.listview.HeaderListView;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExhibitorActivity extends ComponentListActivity{
	
	private List<ExhibitorItemVO> exhibitors;
	private String mapComponentDefinitionCode;
	private byte[] mapComponentIconDrawableBytes;
	private String mapComponentName;
	/**
	 * True while the star shows favourites only; onResume, done and onActivityResult read it to
	 * choose which query reloads the list.
	 */
	private boolean isFiltered;
	/**
	 * Hidden until updateUI binds a list, and hidden again when a menu item is clicked.
	 */
	private ImageView starFilter;
    
	
	/**
	 * Each reload in this class sets this to null, so the next updateUI builds a fresh adapter for
	 * the new list.
	 */
	private ExhibitorSectionListAdapter adapter;
	/**
	 * Assigned only inside handler posts, so it matches the rows the header list actually
	 * displays, even while a worker thread is replacing exhibitors.
	 */
	private List<ExhibitorItemVO> shownExhibitors = new ArrayList<ExhibitorItemVO>();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Data
		Bundle bundle = getIntent().getExtras();
		// The activity must be started with extras; a missing bundle makes getLong throw here.
		this.contentId = bundle.getLong("contentId");
		this.contentComponentId = bundle.getLong("contentComponentId");
		String componentDefinitionCode = getIntent().getExtras().getString("componentDefinitionCode");
		this.mapComponentIconDrawableBytes = getIntent().getByteArrayExtra("mapComponentIconDrawableBytes");
		this.mapComponentName = getIntent().getStringExtra("mapComponentName");
		this.mapComponentDefinitionCode = getIntent().getStringExtra("mapComponentDefinitionCode");
		
		this.componentDefinitionCode = componentDefinitionCode;
		// The component gets this activity as its UI delegate, so after a remote sync its
		// done(remoteMethodName) call arrives in done below.
		this.component = new ExhibitorComponent(this.getApplicationContext(), componentDefinitionCode, this.contentComponentId, this.contentId, this);
		
		// UI
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.exhibitor_main);
		
		super.setHeaderListView((HeaderListView)this.findViewById(R.id.exhibitorHeaderListView));
		super.setBannerContainer((AsyncImageViewGroup)this.findViewById(R.id.exhibitorContentBannerImageViewContainer));
			
		
		starFilter =(ImageView) findViewById(R.id.exhibitorFavoriteButton);
		// Stays invisible until the first posted bind in updateUI makes it visible.
		starFilter.setVisibility(View.INVISIBLE);
			
		// The flag and icon flip at once on the UI thread; the matching list arrives later from a
		// worker thread.
		starFilter.setOnClickListener(new View.OnClickListener() {	
		@Override public void onClick(View v) {
				ImageView star =(ImageView) v;
				if(isFiltered){
					isFiltered = false;
					star.setImageResource(R.drawable.rating_empty);
					
					// The DAO query runs off the UI thread. The lock on the activity stops two
					// reloads from interleaving their writes to exhibitors and adapter.
					new Thread(new Runnable() {
						@Override
						public void run() {
									final List<ExhibitorItemVO> result = ((ExhibitorComponent)component).findByContentId(contentId);
									synchronized (ExhibitorActivity.this) {
										exhibitors = result;
										adapter = null;
										updateUI();
									}
							}
				    	}).start();
				}else{
					isFiltered = true;
					star.setImageResource(R.drawable.rating_full);
					
					new Thread(new Runnable() {
						@Override
						public void run() {
									final List<ExhibitorItemVO> result = ((ExhibitorComponent)component).findByContentId(contentId, true);
									synchronized (ExhibitorActivity.this) {
										exhibitors = result;
										adapter = null;
										updateUI();
									}
							}
				    	}).start();
				}
		  }
		});
			
	}

	@Override /** Keep coming here to refresh the contents */
	protected void onResume() {
		super.onResume();
		// With the filter on, resuming keeps the favourites list instead of replacing it with
		// findLocalData's full list.
		if (!isFiltered) super.findLocalData();
	}
	
	@Override
	public void localDataLoaded(Object data) {
		// Same monitor as the worker threads, so this write cannot interleave with theirs.
		synchronized (this) {
		this.exhibitors = (List<ExhibitorItemVO>)data;
		adapter = null;
		
		this.updateUI();
		}
	}
	
	/**
	 * Runs on the caller's thread, inside the caller's lock; only the view changes are posted to
	 * the handler.
	 */
	public final void updateUI() {
		
		// A null or empty result becomes a new ArrayList, so the sort and casts below still work
		// and an empty list is bound, which also reveals the star.
		if (this.exhibitors == null || this.exhibitors.isEmpty()) {
			this.exhibitors = new ArrayList<ExhibitorItemVO>();
		}
		
		// Sorts in place by ExhibitorItemVO's natural order, which can differ from the DAO's name
		// ordering.
		Collections.sort(this.exhibitors);
		
		if (this.adapter == null) {
			// The cast needs the list to be an ArrayList; any other List type throws
			// ClassCastException here.
			this.adapter = new ExhibitorSectionListAdapter(this.getApplicationContext(), (ArrayList<ExhibitorItemVO>)this.exhibitors);
			this.adapter.setOnItemClickListener(this);
			// Final copies let the posted runnable bind this adapter and list, even if the fields
			// are replaced before it runs.
			final ExhibitorSectionListAdapter shownAdapter = this.adapter;
			final ArrayList<ExhibitorItemVO> shownList = (ArrayList<ExhibitorItemVO>)this.exhibitors;
		
			handler.post(new Runnable() { 
				@Override
				public void run() {
					// Nothing is bound while the superclass has no header list set.
					if(headerListView != null) { 
			 			starFilter.setVisibility(View.VISIBLE);
			 			headerListView.setAdapter(shownAdapter);
			 			shownExhibitors = shownList;
			 			headerListView.setVisibility(View.VISIBLE);
			 		}
				}
			});
		
		} else {
			// The list is set on the adapter here and again on the UI thread just before
			// notifyDataSetChanged.
			this.adapter.setMenus((ArrayList<ExhibitorItemVO>)this.exhibitors);
			final ExhibitorSectionListAdapter shownAdapter = this.adapter;
			final ArrayList<ExhibitorItemVO> shownList = (ArrayList<ExhibitorItemVO>)this.exhibitors;
			
			handler.post(new Runnable() { 
				@Override
				public void run() {
					if(headerListView != null) {
						starFilter.setVisibility(View.VISIBLE);
						
						shownAdapter.setMenus(shownList);
						shownExhibitors = shownList;
						shownAdapter.notifyDataSetChanged();
						headerListView.setVisibility(View.VISIBLE);
			 		}
				}
			});
		}
	}
	
		@Override
		public void done(Object result) {
			super.done(result);
			// When the remote sync reports done, the list is reloaded from local storage; with the
			// filter on, the favourites are reloaded instead.
			if (!isFiltered) {
				super.findLocalData();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						final List<ExhibitorItemVO> result = ((ExhibitorComponent)component).findByContentId(contentId, true);
						synchronized (ExhibitorActivity.this) {
							exhibitors = result;
							adapter = null;
							updateUI();
						}
					}
				}).start();
			}
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
			// The bounds are checked against shownExhibitors, the list on screen, because
			// exhibitors may already hold a newer list from a worker thread.
			if (position >= 0 && position < this.shownExhibitors.size()) {
				ExhibitorItemVO exhibitorItemVO = this.shownExhibitors.get(position);
				
				Intent intent = new Intent(getApplicationContext(), ExhibitorItemDetailActivity.class);
				// The detail screen reads this back with getSerializableExtra.
				intent.putExtra("exhibitorItemVO", exhibitorItemVO);
				intent.putExtra("componentName", this.componentName);
				intent.putExtra("mapComponentIconDrawableBytes", this.mapComponentIconDrawableBytes);
				intent.putExtra("mapComponentName", this.mapComponentName);
				intent.putExtra("mapComponentDefinitionCode", this.mapComponentDefinitionCode);
				// Request code 100; onActivityResult reloads whatever the code or result is.
				this.startActivityForResult(intent, 100);
			}
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// The star is hidden while the superclass handles the menu action, and it reappears on
			// the next bind in updateUI.
			starFilter.setVisibility(View.INVISIBLE);
			
			return super.onMenuItemClick(item);
		}
		
		@Override
		protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			// The detail screen can change an item's favourite flag, so the list is reloaded with
			// the query that matches the current filter.
			if (isFiltered)
				new Thread(new Runnable() {
					@Override
					public void run() {
								final List<ExhibitorItemVO> result = ((ExhibitorComponent)component).findByContentId(contentId, true);
								synchronized (ExhibitorActivity.this) {
									exhibitors = result;
									adapter = null;
									updateUI();
								}
						}
			    	}).start();
			else
				new Thread(new Runnable() {
					@Override
					public void run() {
								final List<ExhibitorItemVO> result = ((ExhibitorComponent)component).findByContentId(contentId);
								synchronized (ExhibitorActivity.this) {
									exhibitors = result;
									adapter = null;
									updateUI();
								}
						}
			    	}).start();
		}
		
}
