/*
 * Shows one name list for the current content and signed-in account, lets the user remove people
 * and add friends picked on another screen, and sends the edited list back to the server. onCreate
 * builds a NameOnListComponent with this activity as its delegate and calls loadData, and the
 * component later hands each server reply to done. A non-empty reply is sorted by full name and
 * shown through a new NameOnListAdapter, built on the UI thread. The loaded list is kept in
 * nameOnListItemVO, which the click handlers, the context menu and onActivityResult all read and
 * change. Taps and long presses store the touched person in selectdFriend, which the context menu
 * then removes.
 */
package br.com.brivavio.mobilesolution.component.nameonlist;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.brivavio.mobilesolution.account.AccountActivity;
import br.com.brivavio.mobilesolution.account.domain.core.valueobjects.AccountResponseVO;
import br.com.brivavio.mobilesolution.component.ComponentListActivity;
import br.com.brivavio.mobilesolution.domain.nameonlist.valueobjects.NameOnListItemPeopleVO;
import br.com.brivavio.mobilesolution.domain.nameonlist.valueobjects.NameOnListItemVO;
import br.com.brivavio.mobilesolution.facebook.FacebookFriendListListActivity;
import br.com.brivavio.mobilesolution.facebook.FacebookFriendWrapper;
import br.com.brivavio.mobilesolution.facebook.FacebookRequestListener;
import br.com.brivavio.mobilesolution.facebook.entity.Friend;
import br.com.brivavio.mobilesolution.facebook.entity.FriendList;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.foundation.UserDefaults;
import br.com.brivavio.mobilesolution.uikit.listview.StickyListHeadersListView;
import br.com.brivavio.mobilesolution.uikit.utils.LocalPersistence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NameOnListActivity extends ComponentListActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, FacebookRequestListener, View.OnClickListener{

	protected NameOnListComponent nameOnlistComponent;
	protected StickyListHeadersListView nameOnListView;
	protected NameOnListAdapter nameOnListAdapter;
	private ProgressBar nameOnListProgressBar;
	private ImageButton nameOnListButton;
	private Button nameOnListCreateListButton;
	/**
	 * Current user's id from UserDefaults; it is sent with both server calls, stamped on friends
	 * added from the picker, and read again after the account screen returns.
	 */
	private long submitAccountId;
	private NameOnListItemVO nameOnListItemVO;
	private String facebookApplicationId;
	/**
	 * Last person tapped or long-pressed; the context menu uses it for its title and for removal.
	 */
	private NameOnListItemPeopleVO selectdFriend;
	protected TextView nameOnListNameTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// getExtras is used without a null check, so the launching intent must carry these extras.
		Bundle extras = getIntent().getExtras();
		contentId = extras.getLong("contentId");
		contentComponentId = extras.getLong("contentComponentId");
		String argComponentDefinitionCode = extras.getString("componentDefinitionCode");
		facebookApplicationId = extras
				.getString("facebookApplicationId");
		componentDefinitionCode = argComponentDefinitionCode;

		// The component is built before super.onCreate, with this activity as the delegate whose
		// done method gets the server replies.
		component = new NameOnListComponent(this, argComponentDefinitionCode, contentComponentId, contentId,
				this);

		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.nameonlist_main);

		TextView header = new TextView(getApplicationContext());
		header.setBackgroundResource(R.color.BlueFacebook);
		header.setTextColor(Color.WHITE);

		nameOnlistComponent = (NameOnListComponent) component;
		submitAccountId = UserDefaults.getInstance().getLongCurrentUser();

		nameOnListView = (StickyListHeadersListView) findViewById(R.id.nameOnListListView);
		nameOnListProgressBar = (ProgressBar) findViewById(R.id.nameOnListProgressBar);

		nameOnListView.setOnItemClickListener(this);
		nameOnListView.setOnItemLongClickListener(this);

		// A long press opens this menu only because onItemLongClick returns false and so leaves
		// the event unconsumed.
		registerForContextMenu(nameOnListView);

		nameOnListButton = (ImageButton) findViewById(R.id.nameOnListAddFriendImageButtonView);
		nameOnListNameTextView = (TextView) findViewById(R.id.nameOnListNameTextView);
		nameOnListButton.setOnClickListener(this);
		nameOnListCreateListButton = (Button) findViewById(R.id.nameOnListSendFriendListButton);
		nameOnListCreateListButton.setOnClickListener(this);

		loadData();
	}

	/**
	 * Starts the fetch and hides the list behind the progress bar; done or updateUI shows the list
	 * again when the reply arrives.
	 */
	public void loadData() {
		nameOnlistComponent.getAllAvailableNameOnListItemsFromContentAndAccount(submitAccountId);

		nameOnListProgressBar.setVisibility(View.VISIBLE);
		nameOnListView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Stops the list's load-more state and hides its footer, so no loading row shows after
		// returning to this screen.
		if (nameOnListView != null) {
			nameOnListView.onLoadMoreComplete();
			nameOnListView.getFooter().setVisibility(View.GONE);
		}
	}

	/**
	 * Posts to the list view so the work runs on the UI thread; each call builds a new adapter
	 * rather than changing the old one, and puts the list's description in the title.
	 */
	void updateUI(final List<NameOnListItemPeopleVO> people, final NameOnListItemVO nameOnListItemVO) {

		nameOnListView.post(new Runnable() {
			@Override
			public void run() {
				if (nameOnListView != null) {
					nameOnListNameTextView.setText(nameOnListItemVO.getDescription());
					nameOnListAdapter = new NameOnListAdapter(getApplicationContext(), people);
					nameOnListView.setAdapter(nameOnListAdapter);
					nameOnListView.onLoadMoreComplete();
					nameOnListView.getFooter().setVisibility(View.GONE);
					nameOnListProgressBar.setVisibility(View.INVISIBLE);
					nameOnListView.setVisibility(View.VISIBLE);

				}
			}
		});
	}

	@Override
	public void done(Object result) {
		// Both the fetch and the send call end here, so a send reply also replaces the shown list;
		// dismissProgress closes the dialog opened by the send button.
		super.done(result);
		dismissProgress();
		// With no reply object, the list becomes visible with a centred empty-list message as its
		// empty view.
		if (result == null) {

			handler.post(new Runnable() {

				@Override
				public void run() {
					if (nameOnListView != null) {
						nameOnListProgressBar.setVisibility(View.INVISIBLE);
						nameOnListView.setVisibility(View.VISIBLE);

						TextView tv = new TextView(getApplicationContext());
						tv.setText(R.string.nameonlist_empty_list_message);
						tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
						nameOnListView.setEmptyView(tv);
					}
				}
			});

		} else {
			nameOnListItemVO = (NameOnListItemVO) result;
			List<NameOnListItemPeopleVO> people = nameOnListItemVO.getPeople();

			// No adapter is set in this branch, so the list keeps whatever it showed before and
			// only a toast reports the empty list.
			if (people == null || people.size() <= 0) {
				runOnUiThread(new Runnable() {
					public void run() {

						nameOnListProgressBar.setVisibility(View.INVISIBLE);
						nameOnListView.setVisibility(View.VISIBLE);
						nameOnListNameTextView.setText(nameOnListItemVO.getDescription());
						Toast.makeText(NameOnListActivity.this, R.string.nameonlist_empty_list_message,
								Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				// Sorting by full name keeps people with the same first letter next to each other,
				// so their section headers group: "Bruno", "Ana", "Alice" become Alice, Ana, Bruno
				// under headers A, A, B.
				Collections.sort(people, new Comparator<NameOnListItemPeopleVO>() {
					@Override
					public int compare(NameOnListItemPeopleVO p1, NameOnListItemPeopleVO p2) {
						return p1.getFullName().compareTo(p2.getFullName());
					}
				});

				if (result != null) {

					nameOnListItemVO = (NameOnListItemVO) result;
					updateUI(people, nameOnListItemVO);
				}
			}

		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(selectdFriend.getFullName());
		menu.add(0, 1, 1, getString(R.string.nameonlist_remove_friend_title));

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean _isRemoved = true;

		if (item.getItemId() == 1) {
			// indexOf relies on the value object's equals; on -1 nothing changes. Removal is local
			// until the send button uploads the list.
			int idx = nameOnListItemVO.getPeople().indexOf(selectdFriend);

			if (idx != -1) {
				nameOnListItemVO.getPeople().remove(idx);
				updateUI(nameOnListItemVO.getPeople(), nameOnListItemVO);
			}

		} else {
			_isRemoved = false;

		}

		// true marks the remove item as handled; any other item id returns false.
		return _isRemoved;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The position is used directly as an index into people, the same list the adapter shows,
		// in the same order.
		selectdFriend = nameOnListItemVO.getPeople().get(position);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		selectdFriend = nameOnListItemVO.getPeople().get(position);
		return false;
	}

	@Override
	public void onRequestCompleted(Object obj, Object state) {

		// state is the request path string; for friend lists, the signed-in user, built from the
		// stored account, is put first with the "Current_User" tag.
		if (((String) state).equals("me/friendlists")) {

			ArrayList<FriendList> friendLists = (ArrayList<FriendList>) obj;

			AccountResponseVO accountResponseVO = (AccountResponseVO) LocalPersistence.readObjectFromFile(
					getApplicationContext(), "accountResponseVO");

			FriendList userFriendList = new FriendList(accountResponseVO.getUserAccount().getAccountDetails()
					.getFacebookUID(), accountResponseVO.getUserAccount().getAccountDetails().getFullName(),
					"Current_User", accountResponseVO.getUserAccount().getAccountDetails().getUserPhotoURL());

			friendLists.add(0, userFriendList);

		} else if (((String) state).equals("me/friends")) {

		}

	}

	@Override
	public void onRequestError(Exception e, Object state) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Back from the account screen: the list of the account signed in there.
		if (requestCode == 1) {
			submitAccountId = UserDefaults.getInstance().getLongCurrentUser();
			loadData();
			return;
		}

		// A picker result that arrives before any list has loaded has nothing to merge into and is
		// dropped.
		if (nameOnListItemVO == null) {
			return;
		}
		List<NameOnListItemPeopleVO> people = nameOnListItemVO.getPeople();
		if (people == null) {
			people = new ArrayList<NameOnListItemPeopleVO>();
			nameOnListItemVO.setPeople(people);
		}

		if (data != null && data.getSerializableExtra("selectedFriends") != null) {
			FacebookFriendWrapper wrapper = (FacebookFriendWrapper) data.getSerializableExtra("selectedFriends");
			if (wrapper != null && wrapper.getFriends() != null && wrapper.getFriends().size() > 0) {
				// Each picked friend becomes a person with its Facebook id, name, image and the
				// current account id; indexOf, using equals, skips anyone already in the list.
				for (Friend friend : wrapper.getFriends()) {
					NameOnListItemPeopleVO nop = new NameOnListItemPeopleVO(friend.getFacebookID(), friend.getName(),
							friend.getImage(), submitAccountId);
					if (people.indexOf(nop) == -1) {
						people.add(nop);
					}
				}
			}
		}

		Collections.sort(people, new Comparator<NameOnListItemPeopleVO>() {
			@Override
			public int compare(NameOnListItemPeopleVO p1, NameOnListItemPeopleVO p2) {
				return p1.getFullName().compareTo(p2.getFullName());
			}
		});

		// The merged list is shown with a new adapter directly, without going through updateUI, so
		// the title stays as it was.
		nameOnListView.setAdapter(new NameOnListAdapter(getApplicationContext(), people));
	}

	@Override
	public void onClick(View v) {
		// The two buttons are told apart by their view tag strings, which must match the tags set
		// in the layout.
		if (((String) v.getTag()).equals("nameOnListSendFriendListButton")) {

			super.showProgress(null);
			// The progress dialog stays open until the component's reply reaches done.
			nameOnlistComponent.createNewNameOnListPeople(submitAccountId, nameOnListItemVO);

		} else if (((String) v.getTag()).equals("nameOnListAddFriendImageButtonView")) {

			AccountResponseVO accountResponseVO = (AccountResponseVO) LocalPersistence.readObjectFromFile(
					getApplicationContext(), "accountResponseVO");

			// With no account stored, the account screen opens instead; its result reloads the list.
			if (accountResponseVO == null) {
				Intent account = new Intent(this, AccountActivity.class);
				account.putExtra("facebookApplicationId", Constants.FACEBOOK_APPLICATION_ID);
				startActivityForResult(account, 1);
				return;
			}

			// The user's own id, name and photo form the friend list passed to the picker; its
			// result code 100 goes through the merge path in onActivityResult.
			FriendList userFriendList = new FriendList(accountResponseVO.getUserAccount().getAccountDetails()
					.getFacebookUID(), accountResponseVO.getUserAccount().getAccountDetails().getFullName(), null,
					accountResponseVO.getUserAccount().getAccountDetails().getUserPhotoURL());

			Intent intent = new Intent(this, FacebookFriendListListActivity.class);
			intent.putExtra("facebookApplicationId", facebookApplicationId);
			intent.putExtra("friendList", userFriendList);
			intent.putExtra("componentIconDrawableBytes", componentIconDrawableBytes);

			startActivityForResult(intent, 100);
		}
	}

	@Override
	public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
		// The menu item whose order is 1 reloads the list from the server.
		if (item.getOrder() == 1) {
			loadData();
		}
		return super.onMenuItemClick(item);
	}

}
