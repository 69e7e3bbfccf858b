/*
 * Lists the webview items of one content and opens the tapped item in WebviewDetailActivity.
 * onCreate builds a WebviewComponent before the superclass onCreate, then wires up the list
 * fragment and banner. Each onResume, and each done after a sync, calls findLocalData;
 * localDataLoaded receives the loaded list and updateUI pushes it to the list fragment. The
 * adapter is created once and afterwards only given the new list.
 */
package br.com.brivavio.mobilesolution.component.webview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import br.com.brivavio.mobilesolution.component.ComponentListActivity;
import br.com.brivavio.mobilesolution.domain.webview.valueobjects.WebviewItemVO;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import com.actionbarsherlock.app.SherlockListFragment;

import java.util.List;

public class WebviewActivity extends ComponentListActivity implements UpdateUIDelegate {

	private long contentId;
	private List<WebviewItemVO> webviews;
	private WebviewListAdapter adapter;
	private String bannerUrl;
	private String componentName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		contentId = bundle.getLong("contentId");
		contentComponentId = bundle.getLong("contentComponentId");
		componentDefinitionCode = bundle.getString("componentDefinitionCode");

		component = new WebviewComponent(this, componentDefinitionCode, contentComponentId, contentId, this);
		((WebviewComponent) component).setUpdateUIDelegate(this);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview_main);

		bannerUrl = bundle.getString("bannerUrl");
		componentName = bundle.getString("componentName");

		// The fragment is looked up in the layout just set, so setContentView must come first.
		super.setListFragment((SherlockListFragment) getSupportFragmentManager().findFragmentById(R.id.webviewListFragment));

		super.setBannerContainer((AsyncImageViewGroup) findViewById(R.id.webviewContentBannerImageViewContainer));

	}

	@Override
	protected void onResume() {
		super.onResume();
		super.findLocalData();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void localDataLoaded(Object data) {
		webviews = (List<WebviewItemVO>) data;

		updateUI();
	}

	/**
	 * The first call creates the adapter and attaches it, and later calls replace its list and
	 * notify it. Both paths post to handler and act only while listFragment is added, so a result
	 * arriving after the fragment is gone is dropped.
	 */
	public final void updateUI() {

		if (adapter == null) {
			adapter = new WebviewListAdapter(getApplicationContext(), webviews);
			handler.post(new Runnable() {
				public void run() {
					if (listFragment != null && listFragment.isAdded()) {
						listFragment.setListAdapter(adapter);
						listFragment.setListShown(true);
					}
				}
			});	
		} else {
			// Captures the current list so the posted runnable uses the data of this call even if
			// webviews is replaced before it runs.
			final List<WebviewItemVO> contents = webviews;
			handler.post(new Runnable() {
				public void run() {
					if (listFragment != null && listFragment.isAdded()) {
						adapter.setWebviews(contents);
						adapter.notifyDataSetChanged();
						listFragment.setListShown(true);
					}
				}
			});	
		}
	}

	@Override
	public void done(Object result) {
		super.done(result);

		// Re-reads local data once the component reports done, which reaches localDataLoaded and
		// refreshes the list.
		super.findLocalData();
	}

	@Override
	public void error(Exception exception) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(WebviewActivity.this, exception.getMessage(), Toast.LENGTH_LONG).show();
			}
		});
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Get the item that was clicked
		WebviewItemVO webviewItemVO = webviews.get(position);
		Intent intent = new Intent(getApplicationContext(), WebviewDetailActivity.class);
		intent.putExtra("webviewItemVO", webviewItemVO);
		intent.putExtra("bannerUrl", bannerUrl);
		intent.putExtra("componentName", componentName);
		startActivity(intent);
	}


}
