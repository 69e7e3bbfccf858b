/*
 * Shows the service items of one content as a list, with a row of segmented radio buttons above it
 * that filters the list by category. onCreate builds a ServiceComponent from the intent extras and
 * asks the base class for local data. localDataLoaded stores the items, collects their distinct
 * category names and calls updateUI, which either creates the adapter or swaps its contents and,
 * on a full load, rebuilds the category buttons. Tapping a segment queries the component again and
 * refreshes only the list. When a sync finishes, done asks for local data again, so the whole
 * screen is rebuilt from the stored rows.
 */
package br.com.brivavio.mobilesolution.component.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import br.com.brivavio.mobilesolution.component.ComponentListActivity;
import br.com.brivavio.mobilesolution.domain.service.valueobjects.ServiceItemVO;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;
import br.com.brivavio.mobilesolution.uikit.view.SegmentedControlButton;

import com.actionbarsherlock.app.SherlockListFragment;

import java.util.ArrayList;
import java.util.List;

public class ServiceActivity extends ComponentListActivity implements UpdateUIDelegate, CompoundButton.OnCheckedChangeListener {
	private RadioGroup categorySegmentedRadioGroupContainer;
	private ServiceListAdapter adapter;
	protected List<ServiceItemVO> services;
	private List<String> categories;
	protected boolean isOnCreate =true;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Bundle bundle=getIntent().getExtras();
    	// Both ids come from the intent extras, so starting this activity without extras fails
    	// here with a null bundle.
    	this.contentId=bundle.getLong("contentId");    
    	this.contentComponentId=bundle.getLong("contentComponentId");        
    	String componentDefinitionCode=this.getIntent().getExtras().getString("componentDefinitionCode");
    	// The component and its delegate are set before super.onCreate runs, so they already exist
    	// when the base class's onCreate executes.
    	this.component=new ServiceComponent(this, componentDefinitionCode,this.contentComponentId,this.contentId, this);	
    	this.component.updateUIDelegate = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_main);        
        // The fragment and banner are handed to the base class; updateUI later works on the
        // fragment through the inherited listFragment field.
        super.setListFragment((SherlockListFragment) getSupportFragmentManager().findFragmentById(R.id.serviceListFragment));
        super.setBannerContainer((AsyncImageViewGroup) findViewById(R.id.serviceContentBannerImageViewContainer));  
        categorySegmentedRadioGroupContainer = (RadioGroup) findViewById(R.id.serviceCategoryContainer);
        super.findLocalData();
    }
    
    @Override
    public void localDataLoaded(Object data){    	
    	// The loaded data is cast unchecked and must be a list of ServiceItemVO.
    	services=(List<ServiceItemVO>) data;        
        categories = getCategories();
        // Passing true makes this full load also rebuild the category buttons.
        updateUI(true);
    }    
    
	@SuppressLint("InflateParams")
    private void processRadioGroupServiceCategory() {
		// With no categories the method returns before removeAllViews, so any buttons from an
		// earlier load stay on screen.
		if(categories == null || categories.size() ==0)
			return;
		// Old buttons are removed first so that a reload after each sync does not add a second
		// set.
		categorySegmentedRadioGroupContainer.removeAllViews();
		
        // The leading button carries the tag "all", which processServiceByCategoryName treats as
        // "no filter", and it starts out checked.
        RadioButton all = (RadioButton) LayoutInflater.from(getApplicationContext()).inflate(R.layout.segmented_item, null);
        all.setTag("all");
        all.setText("Todos");
        all.setSelected(true);
        all.setChecked(true);
        all.setOnCheckedChangeListener(this);
		categorySegmentedRadioGroupContainer.addView(all);
		
		for ( int i = 0; i < categories.size(); i++ )
        {
            String cat = categories.get(i);
            RadioButton segmented = (RadioButton) LayoutInflater.from(getApplicationContext()).inflate(R.layout.segmented_item, null);
            
            segmented.setText(cat);
            // The tag holds the raw category name, which is later passed as the query value.
            segmented.setTag(cat);
            segmented.setOnCheckedChangeListener(this);            
            categorySegmentedRadioGroupContainer.addView(segmented);            
        }	
        
    }
	
    private final void processServiceByCategoryName(String categoryName) {
    	// Any button whose tag equals "all" loads every item of the content; any other tag filters
    	// by that exact category name.
    	if("all".equals(categoryName))    		
    		services=((ServiceComponent)this.component).findByContentId(this.contentId);
    	else
    		services=((ServiceComponent)this.component).findByCategoryName(this.contentId, categoryName);
        // Passing false keeps the current buttons, so the user's selection is not reset by the
        // refreshed list.
        updateUI(false);
    }
    
	/**
	 * View changes are posted through handler rather than made inline; the first call creates the
	 * adapter and later calls only replace its contents.
	 */
	public final void updateUI(boolean updateRadiogroupCategories) {
    	if (adapter == null) {
    		adapter=new ServiceListAdapter(getApplicationContext(), services);
    		handler.post(new Runnable() {
				@Override
				public void run() {
			        // If the fragment is not attached when the runnable runs, the list is left
			        // untouched.
			        if (listFragment != null && listFragment.isAdded()) {
			        	listFragment.setListAdapter(adapter); 
			        	listFragment.setListShown(true);
			        }				
				}    			
    		});
    	}
    	else{
    		// The list is copied into a final local so the runnable applies the list as it was at
    		// call time, even if services is reassigned before it runs.
    		final List<ServiceItemVO> contents = services;
    		handler.post(new Runnable() {
				@Override
				public void run() {
			        if (listFragment != null && listFragment.isAdded()) {
			        	adapter.setContents(contents);
			        	adapter.notifyDataSetChanged();
			        	listFragment.setListShown(true);
			        }				
				}	    			
    		});
    	}
    	
    	// Posted after the list update on the same handler, so the buttons are rebuilt after the
    	// list has been refreshed.
    	if(updateRadiogroupCategories)
    		handler.post(new Runnable() {
				@Override
				public void run() {
					processRadioGroupServiceCategory();				
				}    			
    		});
    }
    
	@Override
	public void done(Object data) {
		// After the base class handles completion, the local store is read again so
		// localDataLoaded sees the freshly synced rows.
		super.done(data);	    
        super.findLocalData();
	}
	
	@Override
	public void error(Exception e){
		super.error(e);
	}
	
	/**
	 * Returns null rather than an empty list when there are no services; names keep their
	 * first-seen order, so categories A, B, A yield [A, B].
	 */
	private List<String> getCategories() {
		List<String> categories = null;
		if(services == null || services.size() ==0)
			return categories;
		
        for ( ServiceItemVO item : services )
        {
            if(categories == null)
                categories = new ArrayList<String>();
            
            if(!categories.contains(item.getCategoryName()))
                categories.add(item.getCategoryName());         
        }
		return categories;
	}	
	
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	// Clear every segment of the group before applying the new state to the tapped one
    	for (int i = 0; i < ((RadioGroup)buttonView.getParent()).getChildCount(); i++) {
    		// Every child of the group is cast to SegmentedControlButton, and each is renumbered
    		// by position, giving ids 0 to n-1.
    		SegmentedControlButton b = (SegmentedControlButton)((RadioGroup)buttonView.getParent()).getChildAt(i);
			b.setChecked(false);
			b.setSelected(false);
			b.setId(i);
		}    	
    	// Only the tapped button receives the new state after all the others are cleared.
    	buttonView.setChecked(isChecked);    
    	buttonView.setSelected(isChecked);
    	isOnCreate=false;
    	processServiceByCategoryName((String)buttonView.getTag());   
    }

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {	
		Intent intent = new Intent(getApplicationContext(), ServiceDetailActivity.class);
		intent.putExtra("componentName",this.componentName);
		// The row position indexes services directly; the item travels as an intent extra, so it
		// must be Serializable or Parcelable.
		intent.putExtra("serviceItemVO", services.get(position));
		startActivity(intent);		
	}
	
}
