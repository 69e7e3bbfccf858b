/*
 * Shows the signed-in user's contents in a list split into two segments, "next" and "back", which
 * the user picks with two radio buttons. Each list is queried from ContentManagement on a worker
 * thread and applied on the main thread through the shared Handler, and one adapter is reused
 * across both segments. ContentManagement and ComponentItemPortalManagement report back through
 * done and error, and done picks its next step by the type of the result or of the first element
 * of a result list. Broadcast receivers live from onCreateView to onDestroyView and let other
 * screens trigger a reload, a logout reset or a portal start. The enableToastMessage flag silences
 * toasts during background refreshes until a segment is clicked again.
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import br.com.brivavio.mobilesolution.R;
import br.com.brivavio.mobilesolution.component.ComponentItemPortalManagement;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.ComponentItemPortalVO;
import br.com.brivavio.mobilesolution.component.qrcode.QRCodeActivity;
import br.com.brivavio.mobilesolution.component.qrcode.valueobjects.QRCodeActionVO;
import br.com.brivavio.mobilesolution.content.domain.core.valueobjects.ContentVO;
import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;
import br.com.brivavio.mobilesolution.core.NetwordFailException;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.foundation.UserDefaults;
import br.com.brivavio.mobilesolution.uikit.pulltorefresh.PullToRefresh;
import br.com.brivavio.mobilesolution.uikit.view.SavedStateWrapper;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

public class ContentFragment extends SherlockFragment implements UpdateUIDelegate, PullToRefresh.UpdateHandle,
  DialogInterface.OnCancelListener, AdapterView.OnItemLongClickListener, MenuItem.OnMenuItemClickListener {

  /**
   * Read from the host activity's intent in onCreateView, together with analyticsApplicationId,
   * and forwarded in the intents this fragment starts.
   */
  private String facebookApplicationId;
  public static final String TAG = "ContentFragment";

  /**
   * Child list fragment looked up by id in onCreateView; every list change goes through its
   * adapter, shown state and empty text.
   */
  protected SherlockListFragment contentFragment;
  /**
   * Read only in done, where it travels with the QR-code success broadcast.
   */
  protected QRCodeActionVO qrCodeActionVO;

  /**
   * Bundle keys written by onSaveInstanceState and read back by onViewCreated.
   */
  public static final String CONTENTS_NAME_SAVED_STATE = "contents";
  public static final String LIST_POSITION_NAME_SAVED_STATE = "listPosition";
  /**
   * The item last tapped or long-pressed; the context menu, onContextItemSelected and the
   * portal-component branch of done all act on it, so it must be set before they run.
   */
  protected ContentVO contentVO;
  /**
   * Actions of the broadcasts this fragment listens to; the receivers for them are registered in
   * onCreateView.
   */
  public static final String CONTENT_ACTIVITY_START_PORTAL = "br.com.brivavio.mobilesolution.contentstore.ContentActivity"
    + ".StartPortal";
  public static final String CONTENT_ACTIVITY_UPDATE_UI = "br.com.brivavio.mobilesolution.contentstore.ContentActivity."
    + "UpdateUI";
  public static final String CONTENT_ACTIVITY_LOGOUT_UPDATE_UI = "br.com.brivavio.mobilesolution.contentstore"
    + ".ContentActivity" + ".LogoutUpdateUI";
  /**
   * Written on a worker thread by findNextContents and findBackContents and then read on the main
   * thread; onSaveInstanceState saves whichever matches the checked segment, and logout clears
   * both.
   */
  protected List<ContentVO> nextContents;
  protected List<ContentVO> backContents;
  protected ContentManagement contentManagement;
  private RadioButton segmentNext;
  private RadioButton segmentBack;
  protected ProgressDialog progressDialog;
  /**
   * One adapter shared by both segments; null means none has been built yet, and the find methods
   * then create one.
   */
  protected ContentListAdapter adapter;
  private ComponentItemPortalManagement componentItemPortalManagement;
  /**
   * Set just before unJoinContent so that a ContentVO arriving in done is taken as the unjoin
   * reply (reload) instead of a QR-code result (open the portal); done resets it.
   */
  private boolean unjoinAction;
  /**
   * Refresh menu item whose icon was swapped for a progress bar; once set, a content result in
   * done invalidates the options menu, and onCreateOptionsMenu rebuilds the item with its plain
   * icon.
   */
  protected MenuItem itemRefresh;
  private View view;
  private String analyticsApplicationId;
  public UserDefaults userDefaults = UserDefaults.getInstance();
  /**
   * Bound to the looper of the thread that creates the fragment; worker threads post their list
   * updates through it.
   */
  protected Handler handler = new Handler();

  /**
   * True shows "no content" and "not registered" toasts; broadcast-driven refreshes clear it and
   * clickSegmented sets it again.
   */
  protected boolean enableToastMessage = true;
  boolean isMenuCreated = false;

  /**
   * Packs num and the two application ids into the fragment's argument bundle.
   */
  public static ContentFragment createInstance(int num, String facebookApplicationId, String analyticsApplicationId) {
    ContentFragment f = new ContentFragment();

    // Supply num input as an argument.
    Bundle args = new Bundle();
    args.putInt("num", num);
    args.putString("facebookApplicationId", facebookApplicationId);
    args.putString("analyticsApplicationId", analyticsApplicationId);
    f.setArguments(args);

    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed for onCreateOptionsMenu to be called for this fragment.
    setHasOptionsMenu(true);

    // Both managers call back into this fragment through done and error; the second one gets the
    // fragment through setUpdateUIDelegate.
    contentManagement = new ContentManagement(getActivity(), this);
    componentItemPortalManagement = new ComponentItemPortalManagement(getActivity());
    componentItemPortalManagement.setUpdateUIDelegate(this);
  }

  /**
   * Acts only with a signed-in user: with no stored contents it forces a server sync, otherwise it
   * reloads the checked segment from local data, with toasts muted.
   */
  private final BroadcastReceiver updateUIHandleReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (userDefaults.getLongCurrentUser() != 0) {
        int count = contentManagement.countContents();
        enableToastMessage = false;
        if (count == 0) {
          forceSynchronize();
        } else {
          loadData();
        }
      }
    }
  };

  /**
   * On logout, drops both lists and detaches the adapter from the list view; nulling the field
   * makes the next load build a new adapter.
   */
  private final BroadcastReceiver logoutUpdateUIHandleReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      nextContents = null;
      backContents = null;
      enableToastMessage = false;
      if (adapter != null) {
        adapter.setContents(null);
        adapter.notifyDataSetChanged();
        contentFragment.getListView().setAdapter(null);
        adapter = null;
      }
    }
  };

  /**
   * Opens the portal for the ContentVO serialized in the broadcast's "contentVO" extra.
   */
  private final BroadcastReceiver startPortalReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      ContentVO contentVO = (ContentVO) intent.getSerializableExtra("contentVO");
      startPortal(contentVO);
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.content_main, null);

    // Both ids come from the host activity's intent.
    analyticsApplicationId = getActivity().getIntent().getStringExtra("analyticsApplicationId");
    facebookApplicationId = getActivity().getIntent().getStringExtra("facebookApplicationId");


    segmentBack = (RadioButton) view.findViewById(R.id.contentSegmentedBack);
    segmentNext = (RadioButton) view.findViewById(R.id.contentSegmentedNext);

    // The list fragment is declared in the content_main layout and found through
    // getFragmentManager; onDestroyView removes it from that manager.
    contentFragment = (SherlockListFragment) getFragmentManager().findFragmentById(R.id.contentListFragment);

    // A zero cache color hint keeps the list's scrolling cache transparent over the layout
    // background.
    contentFragment.getListView().setCacheColorHint(0);

    // Both listeners act only on the button becoming checked, so switching segments triggers one
    // load, not a second one for the button being unchecked.
    segmentBack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked)
          clickSegmented(button);
      }
    });

    segmentNext.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked)
          clickSegmented(button);
      }
    });

    // These registrations are tied to the view and are undone in onDestroyView.
    super.getActivity().registerReceiver(updateUIHandleReceiver,
      new IntentFilter(CONTENT_ACTIVITY_UPDATE_UI));
    super.getActivity().registerReceiver(logoutUpdateUIHandleReceiver,
      new IntentFilter(CONTENT_ACTIVITY_LOGOUT_UPDATE_UI));
    // Only apps signed as this one hold the permission, so no other app can start the portal.
    super.getActivity().registerReceiver(startPortalReceiver, new IntentFilter(CONTENT_ACTIVITY_START_PORTAL),
      getActivity().getPackageName() + ".permission.START_PORTAL", null);

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    getSherlockActivity().getSupportActionBar().setTitle(R.string.favorite_events);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

     // With a signed-in user (non-zero id), a saved list is restored with its scroll position, and
     // otherwise a server sync is forced; with no user nothing is loaded here, and onResume's
     // loadData shows the not-registered state.
     if (userDefaults.getLongCurrentUser() != 0) {
      if (savedInstanceState != null && savedInstanceState.containsKey(CONTENTS_NAME_SAVED_STATE)) {
        // The entry was written by onSaveInstanceState as a SavedStateWrapper of the checked
        // segment's list.
        SavedStateWrapper<List<ContentVO>> contentSavedStateWrapper = (SavedStateWrapper<List<ContentVO>>)
            savedInstanceState.getSerializable(CONTENTS_NAME_SAVED_STATE);
        List<ContentVO> contents = contentSavedStateWrapper.getData();
        int savedPosition = savedInstanceState.getInt(LIST_POSITION_NAME_SAVED_STATE);
        updateUISavedState(contents, savedPosition);
      } else {
        contentManagement.forceSynchronize(getActivity());
      }
    }

    // onItemLongClick returns false, so the long press goes on to the context menu registered
    // next, with contentVO already set.
    contentFragment.getListView().setOnItemLongClickListener(this);
    registerForContextMenu(contentFragment.getListView());

    // A tap opens the portal when portal components for the content are stored locally; otherwise
    // startInfo opens the information screen and starts a component sync.
    contentFragment.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
        contentVO = (ContentVO) adapterView.getItemAtPosition(position);
        List<ComponentItemPortalVO> components = componentItemPortalManagement.findByContentId(contentVO.getContentId());
        if (components != null && components.size() > 0) {
          startPortal(contentVO);
        } else {
          startInfo(contentVO);
        }
      }
    });
  }

  /**
   * Reloads the checked segment each time the fragment comes back to the foreground.
   */
  @Override
  public void onResume() {
    super.onResume();
    loadData();
  }

  /**
   * Looks the content up by the row id and returns false so the context menu still opens.
   */
  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    contentVO = contentManagement.findByContentId(getActivity(), id);
    return false;
  }

  /**
   * The header shows the long-pressed contentVO; the only item has id 1.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    menu.setHeaderTitle(contentVO.getName());
    menu.add(1, 1, 1, "Remover da lista");
    super.onCreateContextMenu(menu, view, menuInfo);
  }

  /**
   * Id 1 sets unjoinAction before unjoining, so done reloads the list on the reply; id 0 opens the
   * portal. Returns true only for these ids.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean result = false;
    if (item.getItemId() == 0) {
      startPortal(contentVO);
      result = true;
    } else if (item.getItemId() == 1) {
      unjoinAction = true;
      contentManagement.unJoinContent(contentVO);
      result = true;
    }

    return result;
  }

  /**
   * Broadcasts a request to close the content store information screen; does nothing once the
   * fragment is detached.
   */
  void remoteInfo() {
    if (getActivity() != null) {
      getActivity().sendBroadcast(new Intent("br.com.brivavio.mobilesolution.contentstore.ContentStoreInformationActivity" +
        ".RemoveFromStack"));
    }
  }

  /**
   * Starts the portal through an implicit action, passing the content's id, name, banner and
   * weather code with origin "myEvents", and records an analytics screen view named after the
   * content.
   */
  public final void startPortal(ContentVO content) {
    Intent intent = new Intent("br.com.brivavio.mobilesolution.eventweek.START_COMPONENT_PORTAL");
    intent.putExtra("analyticsApplicationId", analyticsApplicationId);
    intent.putExtra("facebookApplicationId", facebookApplicationId);
    intent.putExtra("contentId", content.getContentId());
    intent.putExtra("contentName", content.getName());
    intent.putExtra("contentBanner", content.getBannerUrl());
    intent.putExtra("weatherCode", content.getWeatherCode());
    intent.putExtra("origin", "myEvents");
    startActivity(intent);

    EasyTracker.getTracker().sendView("/" + content.getName() + "/Portal");
  }

  /**
   * Starts a component sync for the content before opening the information screen; if that sync
   * returns portal components through done, done closes this screen by broadcast and opens the
   * portal for contentVO.
   */
  public final void startInfo(ContentVO content) {
    componentItemPortalManagement.synchronize(content.getContentId());
    Intent intent = new Intent("br.com.brivavio.mobilesolution.contentstore.START_CONTENT_STORE_INFORMATION");

    // The information screen is not kept in the activity history.
    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    intent.putExtra("contentVO", content);
    intent.putExtra("facebookApplicationId", facebookApplicationId);
    intent.putExtra("sincrinized", true);
    startActivity(intent);
  }

  /**
   * Loads the segment whose radio button is checked; with neither checked, nothing is loaded.
   */
  void loadData() {
    RadioButton contentSegmentedNext = (RadioButton) view.findViewById(R.id.contentSegmentedNext);
    RadioButton contentSegmentedBack = (RadioButton) view.findViewById(R.id.contentSegmentedBack);

    if (contentSegmentedNext.isChecked()) {
      findNextContents();
    } else if (contentSegmentedBack.isChecked()) {
      findBackContents();
    }
  }

  public final void updateUI() {
    loadData();
  }

  /**
   * Returns early once the fragment is detached or hosted by another activity type, and on a null
   * result or an empty list.
   */
  @Override
  public void done(final Object result) {
    if (getActivity() == null || !isAdded() || !(getActivity() instanceof SherlockFragmentActivity)) {
      return;
    }

    if (result == null) {
      return;
    }

    if (result instanceof List) {
      if (((List) result).size() == 0) {
        return;
      }

      // The type of the first element tells which manager the list came from.
      if (((List) result).iterator().next() instanceof ComponentItemPortalVO) {
        List<DataSynchRemoteData> objects = (List<DataSynchRemoteData>) result;
        if (objects != null && objects.size() > 0 && objects.iterator().next() instanceof ComponentItemPortalVO) {

          // Closes the information screen opened by startInfo and opens the portal for the last
          // tapped content.
          remoteInfo();

          startPortal(contentVO);
        }
      } else if (((List) result).iterator().next() instanceof ContentVO) {
        if (getActivity() != null) {
          // done may run off the main thread, so the list update is posted to the UI thread.
          getActivity().runOnUiThread(new Runnable() {
            public void run() {

              // The menu is invalidated only after refresh was tapped, so the spinner item is
              // rebuilt with its icon.
              if (itemRefresh != null && getActivity() != null) {

                ((SherlockFragmentActivity) getActivity()).invalidateOptionsMenu();
              }
              updateUI();
            }
          });
        }
      }
    } else if (result instanceof ContentVO) {
      if (unjoinAction) {
        unjoinAction = false;
        loadData();
      } else {

        // A single ContentVO outside an unjoin: a QR-code success broadcast goes out, then the
        // portal opens for the returned content.
        Intent intent = new Intent("QRCodeDecodeFinishSuccess");
        intent.putExtra("qrCodeActionVO", qrCodeActionVO);
        getActivity().sendBroadcast(intent);

        startPortal((ContentVO) result);
      }
    }
  }

  /**
   * Dismisses any progress dialog, then on the UI thread toasts network failures (unless muted) or
   * logs others, invalidates the menu to clear the refresh spinner and reloads the list from local
   * data.
   */
  @Override
  public void error(final Exception exception) {

    dismissProgress();

    final Activity activity = getActivity();
    if (activity == null || !isAdded() || !(activity instanceof SherlockFragmentActivity)) {
      return;
    }

    activity.runOnUiThread(new Runnable() {
      public void run() {
        if (exception instanceof NetwordFailException) {
          if (enableToastMessage) {
            Toast.makeText(activity, ((NetwordFailException) exception).getLocalizedMessage(), Toast
              .LENGTH_SHORT).show();
          }
        } else {
          Log.e(TAG, "Houve um problema", exception);
        }

        ((SherlockFragmentActivity) activity).invalidateOptionsMenu();

        updateUI();
      }
    });
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    super.onCreateOptionsMenu(menu, inflater);

    // Clearing first keeps repeated calls from stacking items.
    menu.clear();

    // All three items share id 0 and differ only by order (0, 1, 2), which is what onMenuItemClick
    // switches on.
    menu.add(0, 0, 0, "Add Account")
        .setIcon(R.drawable.ic_action_add_account_light)
        .setOnMenuItemClickListener(this)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    menu.add(0, 0, 1, "QRCode")
        .setIcon(R.drawable.ic_action_qrcode)
        .setOnMenuItemClickListener(this)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    menu.add(0, 0, 2, "Refresh")
        .setIcon(R.drawable.ic_action_refresh_light)
        .setOnMenuItemClickListener(this)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
  }

  /**
   * Order 0 opens the account screen by class name, 1 the QR-code scanner and 2 a forced sync;
   * returns false in every case.
   */
  @Override
  public boolean onMenuItemClick(MenuItem item) {

    if (getActivity() == null) {
      return false;
    }

    switch (item.getOrder()) {
      case 1:

        Intent qrcodeIntent = new Intent(getActivity(), QRCodeActivity.class);
        qrcodeIntent.putExtra("facebookApplicationId", facebookApplicationId);
        qrcodeIntent.putExtra("analyticsApplicationId", analyticsApplicationId);
        startActivity(qrcodeIntent);

        break;
      case 0:
        Intent intent = new Intent();
        intent.setClassName(getActivity(), "br.com.brivavio.mobilesolution.account.AccountActivity");
        intent.putExtra("facebookApplicationId", facebookApplicationId);
        intent.putExtra("analyticsApplicationId", analyticsApplicationId);
        startActivity(intent);
        break;
      case 2:
        // The progress bar replaces the icon until done or error invalidates the menu.
        item.setActionView(R.layout.sherlock_ics_progress_bar);
        itemRefresh = item;
        forceSynchronize();
        break;
    }

    return false;
  }

  /**
   * Only a positive user id counts here. With one, the sync starts and the list is hidden until
   * done or error reloads it; without one, the not-registered empty state is posted.
   */
  private void forceSynchronize() {
    if (userDefaults.getLongCurrentUser() > 0) {
      contentManagement.forceSynchronize(getActivity());
      handler.post(new Runnable() {
        @Override
        public void run() {
          contentFragment.setListShown(false);
        }
      });
    } else {
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (enableToastMessage) {
            Toast.makeText(getActivity(), getResources().getString(R.string.account_not_registered), Toast.LENGTH_SHORT).show();
          }
          // The new adapter is kept in the field while the list gets none, so the next find sees a
          // null list adapter and attaches this one.
          adapter = new ContentListAdapter(getActivity(), null);
          adapter.setContents(null);
          contentFragment.setListAdapter(null);
          contentFragment.setListShown(true);
          contentFragment.setEmptyText(getString(R.string.no_content_available_next));

          ((SherlockFragmentActivity) getActivity()).invalidateOptionsMenu();
        }
      });

    }
  }

  /**
   * Returns early when detached. The query runs on a new thread, and its result is applied only if
   * the fragment is still attached and "next" is still checked, so a late reply cannot overwrite
   * the other segment.
   */
  protected void findNextContents() {
    if (!isAdded()) {
      return;
    }

    if (userDefaults.getLongCurrentUser() != 0) {
      Thread threadDetails = new Thread(new Runnable() {
        @Override
        public void run() {
          nextContents = contentManagement.findNextContents(getActivity());
          handler.post(new Runnable() {
            @Override
            public void run() {
              if (isAdded() && segmentNext.isChecked()) {
                // A null or empty list, such as zero upcoming contents, falls to the empty-text
                // branch.
                if (nextContents != null && nextContents.size() > 0) {
                  // Three cases: no adapter yet builds one, an adapter detached from the list is
                  // reattached, and an attached one is just refreshed.
                  if (adapter == null) {
                    adapter = new ContentListAdapter(getActivity(), nextContents);
                    adapter.setContents(nextContents);
                    contentFragment.setListAdapter(adapter);
                  } else if (contentFragment.getListAdapter() == null) {
                    adapter.setContents(nextContents);
                    contentFragment.setListAdapter(adapter);
                  } else {
                    adapter.setContents(nextContents);
                    adapter.notifyDataSetChanged();
                  }
                  contentFragment.setListShown(true);
                } else {
                  if (enableToastMessage) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_content_available_next), Toast.LENGTH_SHORT).show();
                  }
                  contentFragment.setListAdapter(null);
                  contentFragment.setListShown(true);
                  contentFragment.setEmptyText(getString(R.string.no_content_available_next));
                }
              }
            }
          });
        }
      });
      threadDetails.start();
    } else {
      if (enableToastMessage) {
        Toast.makeText(getActivity(), getResources().getString(R.string.account_not_registered), Toast.LENGTH_SHORT).show();
      }
      adapter = new ContentListAdapter(getActivity(), null);
      adapter.setContents(null);
      contentFragment.setListAdapter(null);
      contentFragment.setListShown(true);
      contentFragment.setEmptyText(getString(R.string.no_content_available_next));
    }
  }

  /**
   * Same flow as findNextContents, checked against the "back" button.
   */
  protected void findBackContents() {
    if (userDefaults.getLongCurrentUser() != 0) {
      Thread threadDetails = new Thread(new Runnable() {
        @Override
        public void run() {
          backContents = contentManagement.findBackContents(getActivity());
          handler.post(new Runnable() {
            @Override
            public void run() {
              if (isAdded() && segmentBack.isChecked()) {
                // Any non-null list, even an empty one, goes to the adapter; only null shows the
                // empty text.
                if (backContents != null) {
                  if (adapter == null) {
                    adapter = new ContentListAdapter(getActivity(), backContents);
                    adapter.setContents(backContents);
                    contentFragment.setListAdapter(adapter);
                  } else if (contentFragment.getListAdapter() == null) {
                    adapter.setContents(backContents);
                    contentFragment.setListAdapter(adapter);
                  } else {
                    adapter.setContents(backContents);
                    adapter.notifyDataSetChanged();
                  }
                  contentFragment.setListShown(true);
                } else {
                  if (enableToastMessage) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_content_available_back), Toast.LENGTH_SHORT).show();
                  }
                  contentFragment.setListAdapter(null);
                  contentFragment.setListShown(true);
                  contentFragment.setEmptyText(getString(R.string.no_content_available_back));
                }
              }
            }
          });
        }
      });
      threadDetails.start();
    } else {
      if (enableToastMessage) {
        Toast.makeText(getActivity(), getResources().getString(R.string.account_not_registered), Toast.LENGTH_SHORT).show();
      }
      adapter = new ContentListAdapter(getActivity(), null);
      adapter.setContents(null);
      contentFragment.setListAdapter(null);
      contentFragment.setListShown(true);
      contentFragment.setEmptyText(getString(R.string.no_content_available_back));
    }
  }

  /**
   * Puts the restored list into the checked segment's field and, for a signed-in user, posts a
   * fresh adapter and scrolls back to the saved position.
   */
  protected void updateUISavedState(List<ContentVO> contents, final int savedPosition) {
    RadioButton contentSegmentedNext = (RadioButton) view.findViewById(R.id.contentSegmentedNext);
    RadioButton contentSegmentedBack = (RadioButton) view.findViewById(R.id.contentSegmentedBack);

    if (contentSegmentedNext.isChecked()) {
      nextContents = contents;
      if (userDefaults.getLongCurrentUser() != 0) {
        final List<ContentVO> finalContents = contents;
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (isAdded()) {
              // For "next", a null or empty list yields an adapter with no contents; for "back",
              // only null does.
              if (finalContents != null && finalContents.size() > 0) {
                adapter = new ContentListAdapter(getActivity(), finalContents);
                adapter.setContents(finalContents);
                contentFragment.setListAdapter(adapter);
                // Offset 0 puts the saved first visible row at the top edge: a saved 12 shows row
                // 12 first.
                contentFragment.getListView().setSelectionFromTop(savedPosition, 0);
              } else {
                adapter = new ContentListAdapter(getActivity(), finalContents);
                adapter.setContents(null);
                adapter.notifyDataSetChanged();
                contentFragment.setListAdapter(adapter);
                contentFragment.getListView().setSelectionFromTop(savedPosition, 0);
              }
            }
          }
        });
      }
    } else if (contentSegmentedBack.isChecked()) {
      backContents = contents;
      if (userDefaults.getLongCurrentUser() != 0) {
        final List<ContentVO> finalContents = contents;
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (finalContents != null) {
              adapter = new ContentListAdapter(getActivity(), finalContents);
              adapter.setContents(finalContents);
              contentFragment.setListAdapter(adapter);
              contentFragment.getListView().setSelectionFromTop(savedPosition, 0);
            } else {
              adapter = new ContentListAdapter(getActivity(), finalContents);
              adapter.setContents(null);
              adapter.notifyDataSetChanged();
              contentFragment.setListAdapter(adapter);
              contentFragment.getListView().setSelectionFromTop(savedPosition, 0);
            }
          }
        });
      }
    }
  }


  /**
   * A user click turns toasts back on and hides the list while loading; the segment is picked by
   * the view's tag string.
   */
  public void clickSegmented(View view) {
    enableToastMessage = true;
    contentFragment.setListShown(false);
    if ("contentSegmentedNext".equals(view.getTag().toString())) {
      findNextContents();
    } else if ("contentSegmentedBack".equals(view.getTag().toString())) {
      findBackContents();
    }
  }

  /**
   * Pull-to-refresh callback; the sync gets the application context.
   */
  public void onUpdate() {
    contentManagement.forceSynchronize(getActivity().getApplicationContext());
  }

  /**
   * Unregisters the three receivers from onCreateView and removes the child list fragment from the
   * fragment manager; any exception from the commit, such as after state was saved, is ignored.
   */
  @Override
  public void onDestroyView() {
    getActivity().unregisterReceiver(updateUIHandleReceiver);
    getActivity().unregisterReceiver(logoutUpdateUIHandleReceiver);
    getActivity().unregisterReceiver(startPortalReceiver);
    Fragment contentfrag = getFragmentManager().findFragmentById(R.id.contentListFragment);
    if (contentfrag != null) {
      try {
        getFragmentManager().beginTransaction().remove(contentfrag).commit();
      } catch (Exception e) {

      }
    }
    super.onDestroyView();
  }

  /**
   * Saves the checked segment's list wrapped in a SavedStateWrapper and the first visible row;
   * with neither segment checked, only the position is saved.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    RadioButton contentSegmentedNext = (RadioButton) view.findViewById(R.id.contentSegmentedNext);
    RadioButton contentSegmentedBack = (RadioButton) view.findViewById(R.id.contentSegmentedBack);

    if (contentSegmentedNext.isChecked()) {
      outState.putSerializable(
        CONTENTS_NAME_SAVED_STATE, new SavedStateWrapper(CONTENTS_NAME_SAVED_STATE, nextContents));
    } else if (contentSegmentedBack.isChecked()) {
      outState.putSerializable(
        CONTENTS_NAME_SAVED_STATE, new SavedStateWrapper(CONTENTS_NAME_SAVED_STATE, backContents));
    }
    outState.putInt(LIST_POSITION_NAME_SAVED_STATE, contentFragment.getListView().getFirstVisiblePosition());
    super.onSaveInstanceState(outState);
  }

  /**
   * Dismisses on the UI thread, and only if a dialog was ever shown.
   */
  void dismissProgress() {
    if (progressDialog != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          progressDialog.dismiss();
        }
      });
    }
  }

  /**
   * Indeterminate and cancelable, with this fragment as its cancel listener.
   */
  void showProgress() {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        progressDialog =
          ProgressDialog.show(getActivity(), getResources().getString(R.string.waiting),
            getResources().getString(R.string.sync_data), true, true, ContentFragment.this);
      }
    });
  }

  /**
   * Dismisses the dialog when the user cancels it.
   */
  @Override
  public void onCancel(DialogInterface dialog) {
    if (dialog != null) {
      dialog.dismiss();
    }
  }
}
