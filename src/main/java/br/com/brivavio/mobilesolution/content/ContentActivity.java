/*
 * Shows the current user's contents in a pull-to-refresh list and switches between the "next" and
 * "back" sets with two radio buttons. A tap opens either the component portal or the information
 * screen. The activity is passed to both managers as their update delegate, so synchronization
 * results come back through done and error, which reload the list or remove one item. Two
 * broadcast receivers, registered in onCreate and unregistered in onDestroy, either reload or
 * synchronize the list or clear it on logout. The contents, adapter and contentVO fields are
 * shared by UI callbacks, posted runnables and delegate callbacks. A current user id of 0 means no
 * registered account.
 */
package br.com.brivavio.mobilesolution.content;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.Toast;

import br.com.brivavio.mobilesolution.R;
import br.com.brivavio.mobilesolution.component.ComponentItemPortalManagement;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.ComponentItemPortalVO;
import br.com.brivavio.mobilesolution.content.domain.core.valueobjects.ContentVO;
import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;
import br.com.brivavio.mobilesolution.core.NetwordFailException;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.foundation.UserDefaults;
import br.com.brivavio.mobilesolution.uikit.pulltorefresh.PullToRefresh;
import br.com.brivavio.mobilesolution.uikit.pulltorefresh.PullToRefreshListView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

public class ContentActivity extends Activity implements UpdateUIDelegate,
		PullToRefresh.UpdateHandle, DialogInterface.OnCancelListener, AdapterView.OnItemLongClickListener {

	public final static String TAG = "ContentActivity";
	private PullToRefreshListView pullToRefreshListView;
	protected ContentListAdapter adapter;
	protected ProgressDialog progressDialog;
	protected ContentManagement contentManagement;
	private ComponentItemPortalManagement componentItemPortalManagement;
	/**
	 * Checked on every load; getLongCurrentUser returning 0 skips all queries and synchronization.
	 */
	public UserDefaults userDefaults = UserDefaults.getInstance();
	public final static String CONTENT_ACTIVITY_LOGOUT_UPDATE_UI = "br.com.brivavio.mobilesolution.contentstore.ContentActivity.LogoutUpdateUI";
	public final static String CONTENT_ACTIVITY_UPDATE_UI = "br.com.brivavio.mobilesolution.contentstore.ContentActivity.UpdateUI";
	private String analyticsApplicationId;
	private String facebookApplicationId;
	protected Handler handler = new Handler();
	/**
	 * Set by the last tap or long press; the context menu, its actions and the portal launch in
	 * done all read it.
	 */
	protected ContentVO contentVO;
	protected List<ContentVO> contents;
	/**
	 * The broadcast receivers turn this off so background reloads stay silent; clickSegmented
	 * turns it back on.
	 */
	protected boolean enableToastMessage = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_activity_main);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.contentPullToRefreshListView);

		analyticsApplicationId = getIntent().getStringExtra(
				"analyticsApplicationId");
		facebookApplicationId = getIntent().getStringExtra(
				"facebookApplicationId");
		// Both registrations are paired with the unregisterReceiver calls in onDestroy.
		super.registerReceiver(this.updateUIHandleReceiver, new IntentFilter(
				CONTENT_ACTIVITY_UPDATE_UI));
		super.registerReceiver(this.logoutUpdateUIHandleReceiver,
				new IntentFilter(CONTENT_ACTIVITY_LOGOUT_UPDATE_UI));

		EasyTracker.getInstance().setContext(this);
		registerForContextMenu(this.pullToRefreshListView);

		contentManagement = new ContentManagement(this.getApplicationContext(),
				this);
		componentItemPortalManagement = new ComponentItemPortalManagement(
				this.getApplicationContext());
		componentItemPortalManagement.setUpdateUIDelegate(this);

		// With a registered user, stored data fills the list first and then a forced
		// synchronization starts; its result arrives in done, which reloads the list.
		if (this.userDefaults.getLongCurrentUser() != 0L) {
			loadData();
			this.contentManagement.forceSynchronize(this);
		}

		this.pullToRefreshListView.setOnItemLongClickListener(this);

		this.pullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// Abre o portal se o conteúdo tiver componentes, senão as informações
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long arg3) {
						contentVO = (ContentVO) adapterView
								.getItemAtPosition(position);
						List<ComponentItemPortalVO> components = componentItemPortalManagement
								.findByContentId(contentVO.getContentId());
						// A null list and an empty list are both treated as having no components.
						if (components != null && components.size() > 0) {
							startPortal(contentVO);
						} else {
							startInfo(contentVO);
						}
					}

				});

		this.pullToRefreshListView.bringToFront();

		this.pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Without a user, pulling to refresh clears the list and ends the refresh
						// indicator here, because no synchronization will call done to end it.
						if (userDefaults.getLongCurrentUser() != 0L) {
							contentManagement
									.forceSynchronize(getApplicationContext());
						} else {
							if (enableToastMessage) {
								Toast.makeText(
										ContentActivity.this,
										getResources().getString(
												R.string.account_not_registered),
										Toast.LENGTH_SHORT).show();
							}
							if (adapter != null) {
								adapter = new ContentListAdapter(
										ContentActivity.this, null);
								adapter.setContents(null);
							}
							pullToRefreshListView.setAdapter(null);
							pullToRefreshListView.onRefreshComplete();
						}
					}
				});

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The row id is looked up again so contentVO holds the pressed content before the context
		// menu is built. Returning false leaves the long press unconsumed, so the list can go on
		// to open the registered context menu.
		contentVO = contentManagement.findByContentId(
				getApplicationContext(), id);
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The header reads contentVO, which onItemLongClick has just set for the pressed row.
		menu.setHeaderTitle(contentVO.getName());
		menu.add(0, 1, 1, "Remover da lista");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean contem = true;
		// Ids other than 0 and 1 return false, which leaves the menu item unhandled here.
		if (item.getItemId() == 0) {
			startPortal(contentVO);
		} else if (item.getItemId() == 1) {
			contentManagement.unJoinContent(contentVO);
		} else {
			contem = false;
		}
		return contem;
	}

	void remoteInfo() {
		sendBroadcast(new Intent(
				"br.com.brivavio.mobilesolution.contentstore.ContentStoreInformationActivity.RemoveFromStack"));
	}

	public final void startPortal(ContentVO content) {
		// Inicia o próximo módulo que listará os itens do evento gerados pelo
		// portal.
		Intent intent = new Intent(
				"br.com.brivavio.mobilesolution.eventweek.START_COMPONENT_PORTAL");
		// The analytics and Facebook ids this activity received are forwarded with the content's
		// fields, and origin marks the launch as coming from this list.
		intent.putExtra("analyticsApplicationId",
				analyticsApplicationId);
		intent.putExtra("facebookApplicationId",
				facebookApplicationId);
		intent.putExtra("contentId", content.getContentId());
		intent.putExtra("contentName", content.getName());
		intent.putExtra("contentBanner",
				content.getBannerUrl());
		intent.putExtra("weatherCode",
				content.getWeatherCode());
		intent.putExtra("origin", "myEvents");

		startActivity(intent);
		EasyTracker.getTracker().sendView("/Portal");
	}

	public final void startInfo(ContentVO content) {

		// The component synchronization starts before the info screen opens. If it returns
		// component items, done broadcasts the RemoveFromStack action and opens the portal for
		// contentVO. NO_HISTORY keeps the info screen off the back stack.
		componentItemPortalManagement.synchronize(content.getContentId());
		Intent intent = new Intent(
				"br.com.brivavio.mobilesolution.contentstore.START_CONTENT_STORE_INFORMATION");
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.putExtra("contentVO", content);
		intent.putExtra("facebookApplicationId",
				facebookApplicationId);
		intent.putExtra("sincrinized", true);
		startActivity(intent);
		EasyTracker.getTracker().sendView(
				"DescubraView/" + content.getName());
	}

	/**
	 * Reloads the segment whose radio button is checked; if neither is checked, the list is left
	 * as it is.
	 */
	void loadData() {

		RadioButton segmentedNext = (RadioButton) findViewById(R.id.contentSegmentedNext);
		RadioButton segmentedBack = (RadioButton) findViewById(R.id.contentSegmentedBack);
		if (segmentedNext.isChecked()) {
			findNextContents();
		} else if (segmentedBack.isChecked()) {
			findBackContents();
		}
	}

	public final void updateUI() {
		loadData();
	}

	@Override
	public void done(final Object result) {
		// A single ContentVO result means one content was removed. It is found in contents by
		// equals and dropped, and the adapter redraws.
		if (result instanceof ContentVO) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ContentVO contentVO = (ContentVO) result;
					int indexOf = contents.indexOf(contentVO);
					contents.remove(indexOf);
					adapter.setContents(contents);
					adapter.notifyDataSetChanged();
				}
			});
		} else {
			// Any other result is treated as a synchronization list, and only its first element's
			// type is checked. A ComponentItemPortalVO there means components arrived for
			// contentVO, so the info screen is told to leave and the portal opens.
			@SuppressWarnings("unchecked")
			List<DataSynchRemoteData> objects = (List<DataSynchRemoteData>) result;
			if (objects != null && objects.size() > 0) {
				DataSynchRemoteData remoteData = objects.iterator().next();
				if (remoteData instanceof ComponentItemPortalVO) {
					remoteInfo();
					startPortal(contentVO);
				}

			}
			// The progress dialog and refresh indicator close on every path, and view updates go
			// through runOnUiThread whatever thread calls done.
			dismissProgress();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					pullToRefreshListView.onRefreshComplete();
					updateUI();
				}
			});
		}
	}

	@Override
	public void error(final Exception exception) {
		// Network failures show their localized message only while toasts are enabled; other
		// exceptions are only logged. The refresh indicator stops in both cases.
		dismissProgress();
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (exception instanceof NetwordFailException) {
					if (enableToastMessage) {
						Toast.makeText(
								ContentActivity.this,
								((NetwordFailException) exception)
										.getLocalizedMessage(),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Log.e(TAG, "Houve um problema", exception);
				}
				pullToRefreshListView.onRefreshComplete();
			}

		});
	}

	/**
	 * On logout the cached list and adapter are emptied and toasts are turned off, so later empty
	 * reloads stay silent.
	 */
	private final BroadcastReceiver logoutUpdateUIHandleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			contents = null;
			enableToastMessage = false;
			if (adapter != null) {
				contents = null;
				adapter.setContents(contents);
				adapter.notifyDataSetChanged();
				pullToRefreshListView.setAdapter(null);
			}
			pullToRefreshListView.onRefreshComplete();
		}
	};

	private final BroadcastReceiver updateUIHandleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// With a user, an empty local store triggers a synchronization from 0; otherwise the
			// stored contents are reloaded.
			if (userDefaults.getLongCurrentUser() != 0L) {
				int count = contentManagement.countContents();
				enableToastMessage = false;
				if (count == 0) {
					contentManagement.synchronize(ContentActivity.this, 0L);
				} else {
					loadData();
				}
			}
		}
	};

	/**
	 * The query runs on the calling thread and only the adapter swap is posted, so
	 * onRefreshComplete below runs before the list redraws. A null or empty result installs an
	 * empty adapter and, if enabled, shows no_content_available_next.
	 */
	protected void findNextContents() {
		if (userDefaults.getLongCurrentUser() != 0L) {
			contents = contentManagement.findNextContents(this);
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (contents != null && contents.size() > 0) {
						adapter = new ContentListAdapter(ContentActivity.this,
								contents);
						adapter.setContents(contents);
						pullToRefreshListView.setAdapter(adapter);
					} else {
						if (enableToastMessage) {
							Toast.makeText(
									ContentActivity.this,
									getResources().getString(
											R.string.no_content_available_next),
									Toast.LENGTH_SHORT).show();
						}
						adapter = new ContentListAdapter(ContentActivity.this,
								contents);
						adapter.setContents(null);
						adapter.notifyDataSetChanged();
						pullToRefreshListView.setAdapter(adapter);
					}
				}

			});
		} else {
			if (enableToastMessage) {
				Toast.makeText(this,
						getResources()
								.getString(R.string.account_not_registered),
						Toast.LENGTH_SHORT).show();
			}
			// Without a user the list view gets no adapter at all and shows blank.
			adapter = new ContentListAdapter(this, null);
			adapter.setContents(null);
			pullToRefreshListView.setAdapter(null);
		}
		pullToRefreshListView.onRefreshComplete();
	}

	/**
	 * Here the query itself runs inside the posted runnable. Only a null result counts as no
	 * content; an empty list is installed as it is, without a message.
	 */
	protected void findBackContents() {
		if (userDefaults.getLongCurrentUser() != 0L) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					contents = contentManagement
							.findBackContents(ContentActivity.this);
					if (contents != null) {
						adapter = new ContentListAdapter(ContentActivity.this,
								contents);
						adapter.setContents(contents);
						pullToRefreshListView.setAdapter(adapter);
					} else {
						if (enableToastMessage) {
							Toast.makeText(
									ContentActivity.this,
									getResources().getString(
											R.string.no_content_available_back),
									Toast.LENGTH_SHORT).show();
						}
						adapter = new ContentListAdapter(ContentActivity.this,
								contents);
						adapter.setContents(null);
						adapter.notifyDataSetChanged();
						pullToRefreshListView.setAdapter(adapter);
					}
				}

			});

		} else {
			if (enableToastMessage) {
				Toast.makeText(this,
						getResources()
								.getString(R.string.account_not_registered),
						Toast.LENGTH_SHORT).show();
			}
			adapter = new ContentListAdapter(this, null);
			adapter.setContents(null);
			pullToRefreshListView.setAdapter(null);

		}
		pullToRefreshListView.onRefreshComplete();
	}

	/**
	 * The tapped view's tag string, not its id, picks the segment. Toasts are re-enabled so the
	 * empty-list and no-account messages show again after the receivers silenced them.
	 */
	public void clickSegmented(View view) {
		this.enableToastMessage = true;
		if ("contentSegmentedNext".equals(view.getTag().toString())) {
			findNextContents();
		} else if ("contentSegmentedBack".equals(view.getTag().toString())) {
			findBackContents();
		}
	}

	/**
	 * A pull-to-refresh update request forces the same synchronization as the list's own refresh
	 * listener.
	 */
	@Override
	public void onUpdate() {
		contentManagement.forceSynchronize(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(this.updateUIHandleReceiver);
		unregisterReceiver(this.logoutUpdateUIHandleReceiver);
		super.onDestroy();
	}

	/**
	 * Does nothing until showProgress has created a dialog; the dismissal is posted to the UI
	 * thread.
	 */
	void dismissProgress() {
		if (progressDialog != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressDialog.dismiss();

				}
			});
		}
	}

	/**
	 * The dialog is indeterminate and cancelable, with this activity as its cancel listener.
	 * Cancelling only closes the dialog; it does not stop the synchronization.
	 */
	void showProgress() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressDialog = ProgressDialog.show(ContentActivity.this,
						getResources().getString(R.string.waiting),
						getResources().getString(R.string.sync_data), true,
						true, ContentActivity.this);

			}

		});

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
