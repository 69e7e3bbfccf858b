/*
 * Shows the stored alerts for one content component in a list fragment and opens a detail screen
 * for the tapped alert. onCreate builds an AlertComponent with this activity as its UI delegate.
 * Local loads arrive in localDataLoaded and finished syncs arrive in done, and both lead to a list
 * refresh. Pull-to-refresh calls onUpdate to sync from the local version. Tapping a row marks the
 * alert read and counts it, and the home button hands that count back as the result.
 */
package br.com.brivavio.mobilesolution.component.alert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import br.com.brivavio.mobilesolution.component.ComponentListActivity;
import br.com.brivavio.mobilesolution.domain.alert.valueobjects.AlertItemVO;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.uikit.pulltorefresh.PullToRefresh;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

/**
 * @see ComponentListActivity
 */
public class AlertActivity extends ComponentListActivity implements UpdateUIDelegate, PullToRefresh.UpdateHandle {

	protected List<AlertItemVO> alerts;

	protected String componentDefinitionCode;

	private AlertListAdapter adapter;

	private long contentId;

	private String bannerUrl;

	/**
	 * Number of alerts first marked read while this activity is open; it grows only in the item
	 * click listener and is returned under "ALERT" when home is pressed.
	 */
	private int itensReaded = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		// Bundle.getLong yields 0 when the key is absent, so a missing id becomes 0 rather than
		// failing.
		contentId = (Long) extras.getLong("contentId");
		contentComponentId = (Long) extras.getLong("contentComponentId");
		// The parent activity keeps its own copy of the definition code
		super.componentDefinitionCode = (String) extras.getString("componentDefinitionCode");

		// The component is created before super.onCreate runs, with this activity as its delegate.
		component = new AlertComponent(this, super.componentDefinitionCode, contentComponentId, contentId, this);
		((AlertComponent) component).setUpdateUIDelegate(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alert_main);

		bannerUrl = extras.getString("bannerUrl");

		// Sets this class's own field, which onUpdate sends with every sync request.
		componentDefinitionCode = (String) extras.getString("componentDefinitionCode");
		componentName = extras.getString("componentName");

		setListFragment((SherlockListFragment) getSupportFragmentManager().findFragmentById(R.id.alertListFragment));
		setBannerContainer((AsyncImageViewGroup) findViewById(R.id.alertContentBannerImageViewContainer));

		listFragment.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), AlertDetailActivity.class);
				intent.putExtra("speaker", alerts.get(position));

				intent.putExtra("bannerUrl", bannerUrl);
				intent.putExtra("componentName", componentName);
				intent.putExtra("alertItemVO", alerts.get(position));
				intent.putExtra("componentIconDrawableBytes", componentIconDrawableBytes);
				// The call marks the item read in the database and on the server, and returns 1
				// only if the item had no read date, else 0; opening unread A, then A again, then
				// unread B leaves the count at 2.
				itensReaded = itensReaded + ((AlertComponent) component).setAlertItemAsReadLocalAndRemote(alerts.get(position));

				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Asks the parent to look up local data on every resume, including on return from the
		// detail screen.
		super.findLocalData();
	}

	@Override
	public void localDataLoaded(Object data) {
		alerts = (List<AlertItemVO>) data;
		updateUI();
	}

	public final void updateUI() {
		// Nothing happens until the fragment is attached; the posted runnables check again because
		// it may detach before they run.
		if (listFragment != null && listFragment.isAdded()) {
			// The first call creates the adapter over the current list; later calls hand it the
			// new list and notify it on the handler.
			if (adapter == null) {
				adapter = new AlertListAdapter(getApplicationContext(), alerts);

				handler.post(new Runnable() {

					@Override
					public void run() {
						if (listFragment != null && listFragment.isAdded()) {
							listFragment.setListAdapter(adapter);
							listFragment.setListShown(true);
						}
					}
				});
			} else {
				adapter.setAlertItems(alerts);

				handler.post(new Runnable() {

					@Override
					public void run() {
						if (listFragment != null && listFragment.isAdded()) {
							adapter.notifyDataSetChanged();
							listFragment.setListShown(true);
						}
					}
				});
			}
		}
	}

	@Override
	public void done(Object result) {
		super.done(result);

		super.findLocalData();

		// alerts stays null until a local load has delivered data, so the empty message appears
		// only in that case.
		if (alerts == null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (listFragment != null && listFragment.isAdded()) {
						listFragment.setListShown(true);
						listFragment.setEmptyText(getString(R.string.alert_empty_message));
					}
				}
			});
		}
	}

	@Override
	public void error(final Exception exception) {
		super.error(exception);

		// runOnUiThread lets the toast be shown even when error is called off the main thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(AlertActivity.this, exception.toString(), Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Pull-to-refresh entry point: syncs from the locally stored version number, using the
	 * definition code read from the extras.
	 */
	@Override
	public void onUpdate() {
		((AlertComponent) component).synchronize(
				Long.valueOf(((AlertComponent) component).getVersionLocal()),
				componentDefinitionCode);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button returns the read count under "ALERT" with RESULT_OK; other items set
			// no result, and super still handles every item.
			Intent upIntent = new Intent();
			upIntent.putExtra("ALERT", itensReaded);
			setResult(Activity.RESULT_OK, upIntent);
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

}
