/*
 * Shows the top athletes split by gender: it asks the component once and shows the male and female
 * lists behind a segmented control. done sorts the two-list reply into single-list mode, used when
 * one gender has items or neither does, or into two-list mode, where the control swaps between two
 * adapters. The chosen segment, the first visible row and both lists are saved and restored on
 * recreation. All list changes are posted through handler.
 */
package br.com.brivavio.mobilesolution.sportsimpleresult;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import br.com.brivavio.mobilesolution.component.ComponentDetailActivity;
import br.com.brivavio.mobilesolution.component.sportsimpleresult.R;
import br.com.brivavio.mobilesolution.domain.sportsimpleresult.valueobjects.SportSimpleResultItemVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.uikit.segmented.SegmentedRadioGroup;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;
import br.com.brivavio.mobilesolution.uikit.view.SavedStateWrapper;

import com.actionbarsherlock.app.SherlockListFragment;

import java.util.List;

public class SportSimpleResultGenderActivity extends ComponentDetailActivity implements UpdateUIDelegate, AdapterView.OnItemClickListener {
	protected SportSimpleResultComponent component;
	private String bannerUrl;

	protected List<SportSimpleResultItemVO> simpleResultItems;

	protected List<SportSimpleResultItemVO> sportItensMale;
	protected List<SportSimpleResultItemVO> sportItensFemale;

	protected SportSimpleResultGenderListAdapter sportItemMaleListAdapter;
	protected SportSimpleResultGenderListAdapter sportItemFemaleListAdapter;

	protected SegmentedRadioGroup segmentedRadioGroup;
	private RadioButton maleRadioButton;
	private RadioButton femaleRadioButton;

	private SherlockListFragment listFragment;
	/**
	 * First visible position of the list view, header included; used to scroll back after
	 * recreation.
	 */
	private int selectedListIndex = 0;
	/**
	 * 0 selects the male list and 1 the female list; the radio listener and the restore path keep
	 * it in step with the checked button.
	 */
	private int selectedRadioGroup = 0;
	
	private long contentId;
	private String componentDefinitionCode;

	/**
	 * Created with the activity, so it is tied to the thread that builds it, and the runnables
	 * posted to it run on that thread.
	 */
	private Handler handler = new Handler();


	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setContentView(R.layout.sport_simple_result_gender_view);
		actionBar.setTitle(R.string.sport_simple_result_firstones);
		
		Bundle extras = getIntent().getExtras();
		bannerUrl = extras.getString("bannerUrl");
		contentId = extras.getLong("contentId");
		componentDefinitionCode = extras.getString("componentDefinitionCode");
		
		// contentComponentId is not read from the extras; the inherited field's value is passed as
		// it is.
		component = new SportSimpleResultComponent(this, componentDefinitionCode, contentComponentId, contentId, this);
		
		// banner
		AsyncImageViewGroup banner = (AsyncImageViewGroup) findViewById(R.id.sportSimpleResultGenderBannerImageView);
		if (bannerUrl != null){
			// The banner image is fetched from S3 using the Constants values. Without a URL the
			// banner is removed from the layout.
			banner.setImageAwsBitmap(bannerUrl, Constants.AMAZON_BUCKET_NAME, Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY, AsyncDownloadBitmap.Mode.S3, Constants.APPLICATION_NAME);
		} else {
			banner.setVisibility(View.GONE);
		}
		
		listFragment = (SherlockListFragment) getSupportFragmentManager().findFragmentById(R.id.sportSimpleResultGenderListFragment);
        
        // header
		listFragment.getListView().addHeaderView(LayoutInflater.from(getApplicationContext()).inflate(R.layout.sport_simple_result_gender_header_listview, null));
		// Clicks go to onItemClick, where the header added above shifts each item's position by
		// one.
		listFragment.getListView().setOnItemClickListener(this);

		 segmentedRadioGroup = (SegmentedRadioGroup) findViewById(R.id.sportSimpleResultGenderSegmentedRadioGroup);
		
		maleRadioButton = (RadioButton)findViewById(R.id.sportSimpleResultGenderMale);
		femaleRadioButton = (RadioButton)findViewById(R.id.sportSimpleResultGenderFemale);

		segmentedRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the male button is tested, so any other checked id picks the female list.
				if (checkedId == R.id.sportSimpleResultGenderMale) {
					listFragment.setListAdapter(sportItemMaleListAdapter);
					selectedRadioGroup = 0;
				} else {
					listFragment.setListAdapter(sportItemFemaleListAdapter);
					selectedRadioGroup = 1;
				}
			}
		});
		
		if (savedInstanceState != null && savedInstanceState.containsKey("sportItensMale")) {
			sportItensMale = (List<SportSimpleResultItemVO>) ((SavedStateWrapper) savedInstanceState.getSerializable("sportItensMale")).getData();
			sportItensFemale = (List<SportSimpleResultItemVO>) ((SavedStateWrapper) savedInstanceState.getSerializable("sportItensFemale")).getData();
			// These ints were stored with putSerializable as boxed Integers, which getInt reads
			// back.
			selectedRadioGroup = savedInstanceState.getInt("selectedRadioGroup");
			selectedListIndex = savedInstanceState.getInt("selectedListIndex");
			
			// Checking a button runs the listener above before the adapters are rebuilt; the
			// updateUI call below then installs the adapter for the restored selection.
			if (selectedRadioGroup == 0){
				maleRadioButton.setChecked(true);
			} else {
				femaleRadioButton.setChecked(true);
			}

			// The branch follows what was saved. No male list means nothing had loaded, so the
			// service is asked again. A male list alone means single-list mode was showing.
			if (sportItensMale == null) {
				loadData();
			} else if (sportItensFemale == null) {
				updateUI(sportItensMale);
			} else {
				updateUI(sportItensMale, sportItensFemale);
			}
		} else {
			loadData();
		}
	}
	
	/**
	 * Load data for view
	 */
	public void loadData() {
		// The reply arrives later in done.
		component.findTopAtlheticByGender();
	}
	
	/**
	 * In single-list mode the one list gets a SportSimpleResultListAdapter rather than the gender
	 * adapter, and the segmented control is hidden. The list is always stored in sportItensMale,
	 * so on restore the female-null branch brings it back through this method.
	 */
	void updateUI(final List<SportSimpleResultItemVO> sportSimpleResultItemMaleVOs) {
		sportItensMale = sportSimpleResultItemMaleVOs;
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				listFragment.setListAdapter(new SportSimpleResultListAdapter(getApplicationContext(), sportSimpleResultItemMaleVOs));
				listFragment.setListShown(true);
				segmentedRadioGroup.setVisibility(View.GONE);
				// Scrolls so the saved position sits at the top; on a first load selectedListIndex
				// is 0.
				listFragment.getListView().setSelectionFromTop(selectedListIndex, 0);
			}
		});
	}
	
	void updateUI(List<SportSimpleResultItemVO> sportSimpleResultItemMaleVOs, List<SportSimpleResultItemVO> sportSimpleResultItemFemaleVOs) {
		sportItensMale = sportSimpleResultItemMaleVOs;
		sportItensFemale = sportSimpleResultItemFemaleVOs;
		
		// Both adapters are built up front, so the radio listener only swaps them and never
		// rebuilds them.
		sportItemMaleListAdapter = new SportSimpleResultGenderListAdapter(getApplicationContext(), sportSimpleResultItemMaleVOs);
		sportItemFemaleListAdapter = new SportSimpleResultGenderListAdapter(getApplicationContext(), sportSimpleResultItemFemaleVOs);
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Picks the adapter from the saved or last chosen segment, which the restore path
				// has already matched to the checked button.
				if (selectedRadioGroup == 0) {
					listFragment.setListAdapter(sportItemMaleListAdapter);
				} else {
					listFragment.setListAdapter(sportItemFemaleListAdapter);	
				}
				listFragment.setListShown(true);
				segmentedRadioGroup.setVisibility(View.VISIBLE);
				listFragment.getListView().setSelectionFromTop(selectedListIndex, 0);
			}
		});
	}

	/**
	 * Receives the results from the services defined in the component.
	 *
	 * @param result
	 *          the collection with the results from components service.
	 */
	@Override
	public void done(Object result) {
		// Expects exactly two lists, male then female. When both are empty, the empty list is
		// shown in single-list mode.
		List<?> itens = (List<?>) result;
		
		// A null result leaves the screen unchanged.
		if (itens != null) {
			List<SportSimpleResultItemVO> itensM = (List<SportSimpleResultItemVO>) itens.get(0);
			List<SportSimpleResultItemVO> itensF = (List<SportSimpleResultItemVO>) itens.get(1);
			
			// For example, an empty male list with three female items reaches the second branch,
			// and the female list is shown alone.
			if(itensM.size() != 0 && itensF.size() == 0){
				updateUI(itensM);
			}else if(itensM.size() == 0 && itensF.size() != 0){
				updateUI(itensF);
			}else if(itensM.size() != 0 && itensF.size() != 0){
				updateUI(itensM,itensF);
			}else{
				updateUI(itensM);
			}
		}
	}
	
	@Override
	public void error(Exception exception) {
		super.error(exception);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Shows the list area again after a failure, so the fragment leaves its loading
				// indicator.
				listFragment.setListShown(true);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position != 0) {
			// position 0 is the list header
			SportSimpleResultItemVO sportSimpleResultItemVO = (SportSimpleResultItemVO) listFragment.getListAdapter().getItem(position - 1);
	
			Intent intent = new Intent(getApplicationContext(), SportSimpleResultItemDetailActivity.class);
			intent.putExtra("sportSimpleResultItemVO", sportSimpleResultItemVO);
			intent.putExtra("bannerUrl", bannerUrl);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The lists are wrapped even when null, so the restore path can tell which mode was
		// showing by checking each one for null.
		outState.putSerializable("sportItensMale", new SavedStateWrapper("sportItensMale", sportItensMale));
		outState.putSerializable("sportItensFemale", new SavedStateWrapper("sportItensFemale", sportItensFemale));
		outState.putSerializable("selectedRadioGroup", selectedRadioGroup);
		outState.putSerializable("selectedRadioGroup", selectedRadioGroup);
		
		//get index from the top of the visible zone in the list
		outState.putSerializable("selectedListIndex", listFragment.getListView().getFirstVisiblePosition());
		
		super.onSaveInstanceState(outState);
	}

}
