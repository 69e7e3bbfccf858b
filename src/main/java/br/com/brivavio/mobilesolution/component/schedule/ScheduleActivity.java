package br.com.brivavio.mobilesolution.component.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import br.com.brivavio.mobilesolution.component.ComponentListActivity;
import br.com.brivavio.mobilesolution.component.schedule.v2.ScheduleFilterActivity;
import br.com.brivavio.mobilesolution.component.schedule.v2.ScheduleSectionListAdapterV2;
import br.com.brivavio.mobilesolution.component.speaker.SpeakerComponent;
import br.com.brivavio.mobilesolution.domain.schedule.valueobjects.ScheduleItemVO;
import br.com.brivavio.mobilesolution.uikit.listview.HeaderListView;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

/**
 * Schedule screen: the sessions of the content in one section per day, opened at today's day when
 * there is one. The search field narrows the sessions by title, each row's star marks a favourite,
 * the menu opens the track filter and a tap opens the session's detail. After the sessions, the
 * schedule-speaker links and then the speakers are synchronized, one call after the other, because
 * every call sends the shared WhoisVO with its own component code.
 */
public class ScheduleActivity extends ComponentListActivity {

	private static final String DATE_FORMAT = "dd/MM/yyyy";
	private static final int FILTER_MENU_ORDER = 2;
	private static final int FILTER_REQUEST = 1;
	private static final int DETAIL_REQUEST = 2;

	private String speakerComponentName;
	private String speakerComponentIconUrl;
	private String speakerComponentDefinitionCode;
	private ScheduleSpeakerComponent scheduleSpeakerComponent;
	private SpeakerComponent speakerComponent;
	private ScheduleSectionListAdapterV2 adapter;
	private EditText searchEditText;
	private boolean keepPlace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		this.contentId = bundle.getLong("contentId");
		this.contentComponentId = bundle.getLong("contentComponentId");
		this.componentDefinitionCode = bundle.getString("componentDefinitionCode");
		this.speakerComponentName = bundle.getString("speakerComponentName");
		this.speakerComponentIconUrl = bundle.getString("speakerComponentIconUrl");
		this.speakerComponentDefinitionCode = bundle.getString("speakerComponentDefinitionCode");

		this.component = new ScheduleComponent(getApplicationContext(), componentDefinitionCode, contentComponentId, contentId, this);
		this.scheduleSpeakerComponent = new ScheduleSpeakerComponent(getApplicationContext(), componentDefinitionCode, speakerComponentDefinitionCode, contentComponentId, contentId, this);
		this.speakerComponent = new SpeakerComponent(getApplicationContext(), speakerComponentDefinitionCode, contentComponentId, contentId, this);
		// super.onCreate synchronizes the sessions when they need it, and done() goes on from there
		boolean synchronizing = component.mustToBeSynchronize();

		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.schedule_main);
		super.setHeaderListView((HeaderListView) findViewById(R.id.scheduleHeaderListView));
		super.setBannerContainer((AsyncImageViewGroup) findViewById(R.id.scheduleContentBannerImageViewContainer));

		searchEditText = (EditText) findViewById(R.id.scheduleSearchEditText);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void afterTextChanged(Editable s) {
				if (adapter != null) adapter.getFilter().filter(s);
			}
		});

		if (!synchronizing) {
			scheduleSpeakerComponent.synchronize(0, componentDefinitionCode);
		}
		findLocalData();
	}

	/**
	 * ScheduleComponent answers the query with the filter only (sessions of switched-off tracks left
	 * out, ordered by start date).
	 */
	@Override
	public void findLocalData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listData = ((ScheduleComponent) component).findByContentId(contentId, filter);
				localDataLoaded(listData);
			}
		}).start();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void localDataLoaded(final Object data) {
		// The adapter's Filter needs a Looper, so the adapter is built on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				adapter = new ScheduleSectionListAdapterV2(getApplicationContext(), (List<ScheduleItemVO>) data,
						contentComponentId, componentDefinitionCode, speakerComponentDefinitionCode, null, DATE_FORMAT);
				adapter.setOnItemClickListener(ScheduleActivity.this);
				// The list opens at today's day; once back from the detail or the filter, a reload
				// keeps the place in the list. Either way it keeps the search typed so far.
				int position = keepPlace ? headerListView.getFirstVisiblePosition() : adapter.getTodaySectionNumber();
				headerListView.setAdapter(adapter);
				headerListView.setVisibility(View.VISIBLE);
				headerListView.setSelection(position);
				if (searchEditText.length() > 0) {
					adapter.getFilter().filter(searchEditText.getText());
				}
			}
		});
	}

	@Override
	public void done(Object result) {
		super.done(result);
		if ("scheduleItemServiceMobile.getAllAvailableScheduleItemsFromContentByReferenceVersion".equals(result)) {
			scheduleSpeakerComponent.synchronize(0, componentDefinitionCode);
		} else if ("scheduleItemServiceMobile.getAllAvailableScheduleSpeakerItemsFromContentByReferenceVersion".equals(result)
				&& speakerComponent.mustToBeSynchronize()) {
			speakerComponent.synchronize(speakerComponent.getVersionLocal(), speakerComponentDefinitionCode);
		}
		findLocalData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getApplicationContext(), ScheduleItemDetailActivity.class);
		intent.putExtra("scheduleItemVO", adapter.getScheduleItem(position));
		intent.putExtra("contentId", contentId);
		intent.putExtra("contentComponentId", contentComponentId);
		intent.putExtra("componentDefinitionCode", componentDefinitionCode);
		intent.putExtra("componentName", componentName);
		intent.putExtra("componentIconDrawableBytes", componentIconDrawableBytes);
		intent.putExtra("bannerUrl", bannerUrl);
		intent.putExtra("speakerComponentName", speakerComponentName);
		intent.putExtra("speakerComponentDefinitionCode", speakerComponentDefinitionCode);
		intent.putExtra("speakerComponentIconUrl", speakerComponentIconUrl);
		startActivityForResult(intent, DETAIL_REQUEST);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(1, FILTER_MENU_ORDER, FILTER_MENU_ORDER, R.string.schedule_filter).setOnMenuItemClickListener(this)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		if (menuItem.getOrder() != FILTER_MENU_ORDER) {
			return super.onMenuItemClick(menuItem);
		}
		Intent intent = new Intent(getApplicationContext(), ScheduleFilterActivity.class);
		intent.putExtra("contentId", contentId);
		intent.putExtra("contentComponentId", contentComponentId);
		intent.putExtra("componentDefinitionCode", componentDefinitionCode);
		intent.putExtra("componentName", componentName);
		// the filter screen decodes the icon whenever the key is there
		if (componentIconDrawableBytes != null) {
			intent.putExtra("componentIconDrawableBytes", componentIconDrawableBytes);
		}
		startActivityForResult(intent, FILTER_REQUEST);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The filter screen saves each track as it is ticked; the detail tells whether its session changed.
		if (requestCode == FILTER_REQUEST || (data != null && data.getBooleanExtra("needUpdate", false))) {
			keepPlace = true;
			findLocalData();
		}
	}
}
