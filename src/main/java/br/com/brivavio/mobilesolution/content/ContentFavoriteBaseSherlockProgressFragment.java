/*
 * Shows the user's favourite contents and opens either a content's portal or its information
 * screen when an item is tapped. A tap opens the portal right away if portal components for that
 * content are stored locally; otherwise it asks for those components and opens the information
 * screen. Results from both management objects come back through done() or error(), and done()
 * acts on the result's type. The selected contentVO and the unjoinAction flag are shared between
 * the click handlers, the context menu and done(). The receiver registered in onCreate lets a
 * broadcast open a portal, and onDestroy unregisters it.
 */
package br.com.brivavio.mobilesolution.content;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Toast;

import br.com.brivavio.mobilesolution.component.ComponentItemPortalManagement;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.ComponentItemPortalVO;
import br.com.brivavio.mobilesolution.component.qrcode.valueobjects.QRCodeActionVO;
import br.com.brivavio.mobilesolution.content.domain.core.valueobjects.ContentVO;
import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;
import br.com.brivavio.mobilesolution.core.NetwordFailException;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.foundation.UserDefaults;
import br.com.brivavio.mobilesolution.uikit.activities.SherlockProgressBaseFragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

@SuppressWarnings("unchecked")
public class ContentFavoriteBaseSherlockProgressFragment extends SherlockProgressBaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, UpdateUIDelegate, View.OnClickListener {

	/**
	 * Action the receiver listens for; a broadcast with this action and a serialized "contentVO"
	 * extra opens that content's portal.
	 */
	public static final String CONTENT_ACTIVITY_START_PORTAL = "br.com.brivavio.mobilesolution.contentstore.ContentActivity.StartPortal";

	/**
	 * Last item chosen by a tap or long press; the context menu and done() both act on it.
	 */
	private ContentVO contentVO;
	/**
	 * Set when "remove" is chosen, so the next ContentVO result triggers a resync instead of the
	 * QR-code broadcast and portal.
	 */
	private boolean unjoinAction;
	/**
	 * Sent as the extra of the QR-code success broadcast in done().
	 */
	private QRCodeActionVO qrCodeActionVO;
	public ContentManagement contentManagement;
	private ComponentItemPortalManagement componentItemPortalManagement;

	private final BroadcastReceiver startPortalReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ContentVO contentVO = (ContentVO) intent.getSerializableExtra("contentVO");
			startPortal(contentVO);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both managers get this fragment as their delegate, so their results arrive in done() and
		// error().
		this.contentManagement = new ContentManagement(getActivity(), this);
		this.componentItemPortalManagement = new ComponentItemPortalManagement(getActivity(), this);
		// Only apps signed as this one hold the permission, so no other app can start the portal.
		super.getActivity().registerReceiver(startPortalReceiver, new IntentFilter(CONTENT_ACTIVITY_START_PORTAL),
				getActivity().getPackageName() + ".permission.START_PORTAL", null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		EasyTracker.getInstance().setContext(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Synchronizes only on first creation, not when the fragment is recreated from saved
		// state.
		if (savedInstanceState == null) {
			syncronize();
		}


	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Kept in the field so done() can open this content's portal once its components arrive.
		contentVO = (ContentVO) parent.getItemAtPosition(position);

		Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.view_click);
		view.startAnimation(fadeInAnimation);

		// A non-empty list opens the portal at once; null or empty goes to startInfo, which also
		// asks for the components.
		List<ComponentItemPortalVO> components = this.componentItemPortalManagement.findByContentId(contentVO.getContentId());
		if (components != null && components.size() > 0) {
			startPortal(contentVO);
		} else {
			startInfo(contentVO);
		}
	}

	/**
	 * Empty hooks that subclasses may override; synchronizeFinished runs on the UI thread when a
	 * content list arrives.
	 */
	public void refresh() {

	}

	public void refresh(boolean needSynchronize) {

	}

	@Override
	public void onClick(View v) {

	}

	public void synchronizeFinished() {

	}

	public void onFirstCreate() {

	}

	public boolean hasAccountCreated() {
		// Any id above zero counts as an account; zero or a negative id means none.
		return UserDefaults.getInstance().getLongCurrentUser() > 0;
	}

	public void syncronize() {
		// Completion is reported later through done() or error().
		contentManagement.forceSynchronize(getActivity());
	}

	@Override
	public void done(Object result) {
		// Drops results that arrive after the fragment has left its activity.
		if (getActivity() == null || !isAdded() || !(getActivity() instanceof SherlockFragmentActivity)) {
			return;
		}
		if (result == null) {
			return;
		}

		if (result instanceof List<?>) {
			// Returning on an empty list keeps the iterator().next() calls below from failing.
			if (((List<?>) result).size() == 0) {
				return;
			}
			// Components for the tapped content have arrived: the information screen is closed by
			// broadcast and the portal opens for the stored contentVO.
			if (((List<?>) result).iterator().next() instanceof ComponentItemPortalVO) {
				List<DataSynchRemoteData> objects = (List<DataSynchRemoteData>) result;
				if (objects != null && objects.size() > 0 && objects.iterator().next() instanceof ComponentItemPortalVO) {
					remoteInfo();
					startPortal(contentVO);
				}
			} else if (((List<?>) result).iterator().next() instanceof ContentVO) {
				if (getActivity() != null) {
					// Runs synchronizeFinished on the UI thread, so subclass overrides can touch
					// views.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							synchronizeFinished();
						}
					});
				}
			}

		} else if (result instanceof ContentVO) {
			// After a removal, the flag is cleared and the list resynchronized, and no portal
			// opens; any other ContentVO result sends the QR-code success broadcast and opens that
			// portal.
			if (unjoinAction) {
				unjoinAction = false;
				syncronize();
				return;
			} else {
				Intent intent = new Intent("QRCodeDecodeFinishSuccess");
				intent.putExtra("qrCodeActionVO", qrCodeActionVO);
				getActivity().sendBroadcast(intent);
			}
			startPortal((ContentVO) result);
		}
	}

	@Override
	public void error(final Exception exception) {

		final Activity activity = getActivity();
		if (activity == null || !isAdded() || !(activity instanceof SherlockFragmentActivity)) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Network failures show their message and rebuild the options menu; any other
				// exception is only logged.
				if (exception instanceof NetwordFailException) {
					Toast.makeText(activity, ((NetwordFailException) exception).getLocalizedMessage(), Toast.LENGTH_SHORT).show();
					((SherlockFragmentActivity) activity).supportInvalidateOptionsMenu();
				} else {
					Log.e("", "Houve um problema", exception);
				}
			}
		});
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Looks the content up by the adapter's row id, which is the content id in
		// ContentFavoriteHorizontalListAdapter. Returning false leaves the press unconsumed, so a
		// registered context menu can still open.
		contentVO = this.contentManagement.findByContentId(getActivity(), id);
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Depends on contentVO set by the preceding long press.
		menu.setHeaderTitle(contentVO.getName());
		// Grouped under this fragment's id: the activity offers the chosen item to each of its fragments.
		menu.add(getId(), 1, 1, "Remover da lista");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean result = true;

		// Id 0 opens the portal, and id 1 in this fragment's group removes the item. Anything else
		// returns false, so other fragments can handle it.
		if (item.getItemId() == 0) {
			startPortal(contentVO);
		} else if (item.getItemId() == 1 && item.getGroupId() == getId()) {
			unjoinAction = true;
			// The removal's result comes back to done() as a ContentVO, where unjoinAction turns
			// it into a resync.
			this.contentManagement.unJoinContent(contentVO);

		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Closes the information screen opened by startInfo before the portal starts.
	 */
	void remoteInfo() {
		if (getActivity() != null) {
			getActivity().sendBroadcast(new Intent("br.com.brivavio.mobilesolution.contentstore.ContentStoreInformationActivity.RemoveFromStack"));
		}
	}

	/**
	 * Passes the content's id, name, banner and weather code plus origin "myEvents". Analytics
	 * records the view as "/<name>/Portal".
	 */
	public final void startPortal(ContentVO contentVO) {
		Intent intent = new Intent("br.com.brivavio.mobilesolution.eventweek.START_COMPONENT_PORTAL");
		intent.putExtra("analyticsApplicationId", Constants.ANALYTICS_ID);
		intent.putExtra("facebookApplicationId", Constants.FACEBOOK_APPLICATION_ID);
		intent.putExtra("contentId", contentVO.getContentId());
		intent.putExtra("contentName", contentVO.getName());
		intent.putExtra("contentBanner", contentVO.getBannerUrl());
		intent.putExtra("weatherCode", contentVO.getWeatherCode());
		intent.putExtra("origin", "myEvents");
		startActivity(intent);
		EasyTracker.getTracker().sendView("/" + contentVO.getName() + "/Portal");
	}

	public final void startInfo(ContentVO contentVO) {
		// Asks for the components first; when they arrive, done() closes this screen and opens the
		// portal. FLAG_ACTIVITY_NO_HISTORY keeps the screen out of the back stack.
		this.componentItemPortalManagement.synchronize(contentVO.getContentId());
		Intent intent = new Intent("br.com.brivavio.mobilesolution.contentstore.START_CONTENT_STORE_INFORMATION");
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.putExtra("contentVO", contentVO);
		intent.putExtra("analyticsApplicationId", Constants.ANALYTICS_ID);
		intent.putExtra("facebookApplicationId", Constants.FACEBOOK_APPLICATION_ID);
		intent.putExtra("sincrinized", true);
		startActivity(intent);
		EasyTracker.getTracker().sendView("DescubraView/" + contentVO.getName());
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		getActivity().unregisterReceiver(startPortalReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
