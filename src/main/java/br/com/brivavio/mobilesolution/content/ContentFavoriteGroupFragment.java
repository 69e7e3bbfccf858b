/*
 * Switches between a prompt to create an account and two child horizontal lists of favourites
 * (live and remember) with a button that opens the store. The choice is made again on every resume
 * from the stored current user or the cached account response. The child fragments are added once
 * under fixed tags and found by those tags later. The refresh menu item forwards a refresh(true)
 * to both children.
 */
package br.com.brivavio.mobilesolution.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import br.com.brivavio.mobilesolution.account.AccountActivity;
import br.com.brivavio.mobilesolution.account.domain.core.valueobjects.AccountResponseVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.foundation.UserDefaults;
import br.com.brivavio.mobilesolution.uikit.activities.SherlockBaseFragment;
import br.com.brivavio.mobilesolution.uikit.utils.LocalPersistence;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

public class ContentFavoriteGroupFragment extends SherlockBaseFragment implements View.OnClickListener {
	private View view;
	private Button storeButton;
	private NoCreateAccountFragment noAccountFragment;
	private ContentFavoriteLiveHorizontalListFragment contentFavoriteLiveFragment;
	private ContentFavoriteRememberHorizontalListFragment contentFavoriteRememberFragment;

	private Handler handler = new Handler();

	/**
	 * Passes the bundle on as arguments, and showFavoriteContainer hands them to both child lists.
	 */
	public static ContentFavoriteGroupFragment createInstance(Bundle bundle) {
		ContentFavoriteGroupFragment fragment = new ContentFavoriteGroupFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Required for onCreateOptionsMenu to be called.
		setHasOptionsMenu(true);
		// The screen view is recorded only on first creation. After recreation the fragment
		// manager restores the children, so they are found by tag.
		if (savedInstanceState == null) {
			EasyTracker.getTracker().sendView("Favoritos");
		} else {
			contentFavoriteLiveFragment = (ContentFavoriteLiveHorizontalListFragment) getFragmentManager().findFragmentByTag("contentFavoriteLiveContainer");
			contentFavoriteRememberFragment = (ContentFavoriteRememberHorizontalListFragment) getFragmentManager().findFragmentByTag("contentFavoriteRemenberContainer");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		EasyTracker.getInstance().setContext(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a field because the show methods toggle child views through it.
		view = inflater.inflate(R.layout.content_favorite_view, container, false);
		storeButton = (Button) view.findViewById(R.id.contentFavoriteAddNewEventsButton);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so returning from AccountActivity with a new account shows the
		// lists.
		if (hasAccountCreated()) {
			showFavoriteContainer();
		} else {
			showNoAccountContainer();
		}
	}

	private void showNoAccountContainer() {
		// Hides the two list containers and the store button; the prompt button opens
		// AccountActivity with the Facebook application id.
		Button button = (Button) getView().findViewById(R.id.noCreateAccountButton);
		view.findViewById(R.id.contentFavoriteLiveContainer).setVisibility(View.GONE);
		view.findViewById(R.id.contentFavoriteRemenberContainer).setVisibility(View.GONE);
		storeButton.setVisibility(View.GONE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AccountActivity.class);
				intent.putExtra("facebookApplicationId", Constants.FACEBOOK_APPLICATION_ID);
				startActivity(intent);
			}
		});
	}

	private void showFavoriteContainer() {
		if (noAccountFragment != null) {
			getView().findViewById(R.id.contentFavoriteMainContainer).setVisibility(View.GONE);
		}
		storeButton.setOnClickListener(this);

		storeButton.setVisibility(View.VISIBLE);
		view.findViewById(R.id.contentFavoriteMainContainer).setVisibility(View.GONE);
		view.findViewById(R.id.contentFavoriteLiveContainer).setVisibility(View.VISIBLE);
		view.findViewById(R.id.contentFavoriteRemenberContainer).setVisibility(View.VISIBLE);
		storeButton.setVisibility(View.VISIBLE);

		// Looks the children up by tag first, so resuming reuses them instead of adding duplicates
		// into the same containers.
		FragmentTransaction transaction = getFragmentManager().beginTransaction();

		contentFavoriteLiveFragment = (ContentFavoriteLiveHorizontalListFragment) getFragmentManager().findFragmentByTag("contentFavoriteLiveContainer");
		contentFavoriteRememberFragment = (ContentFavoriteRememberHorizontalListFragment) getFragmentManager().findFragmentByTag("contentFavoriteRemenberContainer");;

		// Both children are created from this fragment's arguments and added under the tags used
		// for lookup. Otherwise the existing ones are shown.
		if (contentFavoriteLiveFragment == null && contentFavoriteRememberFragment == null) {
			contentFavoriteLiveFragment = ContentFavoriteLiveHorizontalListFragment.createInstance(getArguments());
			contentFavoriteRememberFragment = ContentFavoriteRememberHorizontalListFragment.createInstance(getArguments());
			transaction.add(R.id.contentFavoriteLiveContainer, contentFavoriteLiveFragment, "contentFavoriteLiveContainer");
			transaction.add(R.id.contentFavoriteRemenberContainer, contentFavoriteRememberFragment, "contentFavoriteRemenberContainer").commit();
		} else {
			transaction.show(contentFavoriteLiveFragment);
			transaction.show(contentFavoriteRememberFragment);
			transaction.commit();
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private boolean hasAccountCreated() {
		// A stored user id above zero is enough; otherwise the cached account response decides.
		long currentUserCode = UserDefaults.getInstance().getLongCurrentUser(getActivity());
		if (currentUserCode > 0) {
			return true;
		} else {
			// Falls back to the cached account response when no current user is stored
			AccountResponseVO accountResponseVO = (AccountResponseVO) LocalPersistence.readObjectFromFile(getActivity(), "accountResponseVO");
			// No account when the cache is empty, has no user account, or the account id is zero
			// or less.
			if (accountResponseVO == null || accountResponseVO.getUserAccount() == null || accountResponseVO.getUserAccount().getId() <= 0) {
				return false;
			} else {
				return true;
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears the menu before inflating so items from earlier passes are not repeated.
		menu.clear();
		inflater.inflate(R.menu.menu_content_favorite, menu);
		MenuItem refreshItem = menu.findItem(R.id.menuContentFavoriteRefresh);
		refreshItem.setOnMenuItemClickListener(menuItemClickListener);
	}

	private MenuItem.OnMenuItemClickListener menuItemClickListener = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			onRefreshChilds();
			// Returns false, so the click is not marked as handled here.
			return false;
		}
	};

	private void onRefreshChilds() {
		// Posted to the handler so both refreshes run after the current menu callback returns.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (contentFavoriteLiveFragment != null) {
					// refresh(true) asks each child to synchronize as well as redraw.
					contentFavoriteLiveFragment.refresh(true);
				}
				if (contentFavoriteRememberFragment != null) {
					contentFavoriteRememberFragment.refresh(true);
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.contentFavoriteAddNewEventsButton) {
			// Asks by broadcast for the store to be shown, without starting an activity directly.
			Intent intent = new Intent("br.com.brivavio.mobilesolution.eventweek.EventWeekActivity.ShowStore");
			getActivity().sendBroadcast(intent);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
