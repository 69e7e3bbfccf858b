/*
 * Shows the members of one of the user's Facebook friend lists as a sorted, searchable list of
 * checkboxes and returns the checked friends to the caller. onCreate reads the list type, app id
 * and an optional icon from the intent extras, then either restores a saved list or calls
 * getFacebookFriends2, whose Graph callback parses and sorts the members and passes them to
 * updateUI. The loaded list is kept as the list view's tag, and the check-all button, state saving
 * and onBackPressed all read it from there. Each Friend's checked flag is the selection, shared
 * with the adapter. On back, the checked friends are wrapped with the list name and returned with
 * RESULT_OK.
 */
package br.com.brivavio.mobilesolution.facebook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.brivavio.mobilesolution.facebook.entity.Friend;
import br.com.brivavio.mobilesolution.uikit.listview.StickyListHeadersListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.facebook.FacebookRequestError;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookFriendsActivity extends SherlockFragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Log tag used by this activity and by both nested listener classes.
	 */
	protected static final String TAG = "FacebookFriendsActivity";

	private Facebook mFacebook;
	protected AsyncFacebookRunner mAsyncRunner;
	protected String facebookApplicationId;
	protected String friendListName;
	protected FacebookFriendsListAdapter facebookFriendsListAdapter;
	/**
	 * Raw image bytes for the action-bar icon; set only when the caller passed the
	 * "componentIconDrawableBytes" extra.
	 */
	private byte[] componentIconDrawableBytes;
	private StickyListHeadersListView friendsListView;
	private EditText searchTextView;
	private Button checkAllButton;
	private ProgressBar friendsProgressBar;
	/**
	 * Created while the activity is built on the UI thread, so onErrorOrEmpty can post view
	 * changes there from the Graph callback.
	 */
	private Handler handler = new Handler();

	private UiLifecycleHelper uiHelper;
	/**
	 * Handed to UiLifecycleHelper; session state changes are ignored in this activity.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_friends_view);
		setTitle(R.string.facebook_friendlists_title);
		
		// The helper has to exist and receive onCreate before the onResume, onPause and other
		// forwards at the bottom of the class use it.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		
		// extras is used without a null check, so the activity must be started with extras holding
		// at least the list name and app id.
		Bundle extras = getIntent().getExtras();

		getSupportActionBar().setTitle(R.string.facebook_friends_title);
		if (extras.getByteArray("componentIconDrawableBytes") != null) {
			componentIconDrawableBytes = extras.getByteArray("componentIconDrawableBytes");
			Bitmap bmp = BitmapFactory.decodeByteArray(componentIconDrawableBytes, 0, componentIconDrawableBytes.length);
			getSupportActionBar().setIcon(new BitmapDrawable(getResources(), bmp));
		}

		// friendListName is sent as the Graph "list_type" parameter and is also stored in the
		// wrapper returned on back.
		friendListName = extras.getString("friendListName");
		facebookApplicationId = extras.getString("facebookApplicationId");

		friendsProgressBar = (ProgressBar) findViewById(R.id.facebookFriendProgressBar);
		friendsListView = (StickyListHeadersListView) findViewById(R.id.facebookFriendListView);
		friendsListView.setOnItemClickListener(this);


		searchTextView = (EditText) findViewById(R.id.facebookFriendSearchTextView);
		checkAllButton = (Button) findViewById(R.id.facebookFriendCheckAllButton);
		checkAllButton.setOnClickListener(this);

		// A fresh start, or a save made before any list loaded, fetches from the network;
		// otherwise the saved list, with its checked flags, is shown without a request.
		if (savedInstanceState == null || !savedInstanceState.containsKey("selectedFriends")) {
			getFacebookFriends2(this.facebookApplicationId);
		} else {
			FacebookFriendWrapper selectedFriends = (FacebookFriendWrapper) savedInstanceState.getSerializable("selectedFriends");
			updateUI(selectedFriends.getFriends());
		}

		// Every keystroke re-filters the adapter by name; before the first list arrives the
		// adapter is null and typing has no effect.
		searchTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (facebookFriendsListAdapter != null) {
					facebookFriendsListAdapter.getFilter().filter(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Shows a friend list on the UI thread. A null or empty list shows the empty-state view and a
	 * toast and leaves the old adapter alone. Otherwise the first call creates the adapter and
	 * later calls swap the data into it.
	 */
	protected void updateUI(final List<Friend> friends) {

		if (friends == null || friends.size() == 0) {
			onErrorOrEmpty();
		}

		// post moves the view work onto the UI thread, because updateUI is called from the Graph
		// callback as well as from onCreate.
		friendsListView.post(new Runnable() {

			@Override
			public void run() {

				if (friends == null || friends.size() == 0) {
					Toast.makeText(FacebookFriendsActivity.this, R.string.facebook_empty_friends_message, Toast.LENGTH_SHORT).show();
				} else {
					if (facebookFriendsListAdapter == null) {
						facebookFriendsListAdapter = new FacebookFriendsListAdapter(getApplicationContext(), friends);
						friendsListView.setAdapter(facebookFriendsListAdapter);
					} else {
						facebookFriendsListAdapter.updateFriends(friends);
						facebookFriendsListAdapter.notifyDataSetChanged();
					}

					// The tag keeps the full list, not the filtered one, so check-all, saving and
					// the returned selection also cover friends hidden by the search.
					friendsListView.setTag(friends);
					friendsListView.onLoadMoreComplete();
					friendsListView.getFooter().setVisibility(View.GONE);
					friendsListView.setVisibility(View.VISIBLE);
					friendsProgressBar.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	/**
	 * The AsyncTask's only jobs are to show the progress bar in onPreExecute and to start the
	 * request off the UI thread. The data arrives through the FacebookConnect callback, not
	 * through onPostExecute, which is empty.
	 */
	public void getFacebookFriends2(final String facebookApplicationId) {

		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected void onPreExecute() {
				friendsListView.setVisibility(View.INVISIBLE);
				friendsProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected Void doInBackground(Void... params)  {
		
				String graph = "me/friendlists";
				Bundle bundle = new Bundle();
				// Asks Graph for each list's members with id, name and pic_large, which are the
				// fields a Friend is built from.
				bundle.putString("fields", "members.fields(id,name,pic_large)");
				bundle.putString("list_type", friendListName);
				
				FacebookConnect connect = new FacebookConnect(FacebookFriendsActivity.this, facebookApplicationId);
				connect.requestGraphQueryWithParameter(graph, bundle, new FacebookConnect.ResponseCallback() {

					@Override
					public void onResult(Object response, FacebookRequestError error) {

						if (error != null) {
							Log.e(TAG, "ERRO: " + error.getConnection().getURL());
							onErrorOrEmpty();
						} else {
							try {

								GraphObject json = (GraphObject) response;
								// Only the first list in "data" is read, and its members sit in
								// members.data, e.g.
								// {"data":[{"members":{"data":[{...},{...}]}}]}. A missing key or
								// an empty array throws, which sends control to the catch block.
								JSONArray parent = json.getInnerJSONObject().getJSONArray("data").getJSONObject(0).getJSONObject("members").getJSONArray("data");
								ArrayList<Friend> friends = new ArrayList<Friend>();

								for (int i = 0; i < parent.length(); i++) {
									JSONObject parentItem = parent.getJSONObject(i);
									Friend f = new Friend(parentItem);
									friends.add(f);
								}

								// String.compareTo is case-sensitive, so "Zoe" sorts before "ana"
								// because uppercase letters come first.
								Collections.sort(friends, new Comparator<Friend>() {

									@Override
									public int compare(Friend f1, Friend f2) {

										return f1.getName().compareTo(f2.getName());
									}
								});
								
								updateUI(friends);

							} catch (Exception e) {
								// Any cast or JSON failure while reading the response falls back
								// to the empty-state view.
								Log.e(TAG, "Erro na invoca\ufffd\u2039o do Facebook", e);
								onErrorOrEmpty();
							}
						}
					}
				});
				
				return null;
			};
			
			@Override
			protected void onPostExecute(Void result) {
			}
			
		}.execute();
		
	}



	/**
	 * Shows the list and hides the progress bar, then adds a centered message TextView to the
	 * list's parent and makes it the list's empty view. Work is posted through handler because
	 * callers may run off the UI thread.
	 */
	private void onErrorOrEmpty() {

		handler.post(new Runnable() {

			@Override
			public void run() {

				friendsListView.setVisibility(View.VISIBLE);
				friendsProgressBar.setVisibility(View.INVISIBLE);
				
				TextView textView = new TextView(getApplicationContext());
				textView.setText(R.string.facebook_empty_friends_message);
				textView.setGravity(Gravity.CENTER);
				((ViewGroup) friendsListView.getParent()).addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				friendsListView.setEmptyView(textView);
			}
		});
	}

	@Override
	public void onBackPressed() {

		// A null wrapper means no list has loaded, so the activity closes without setting a
		// result.
		FacebookFriendWrapper wrapper = getSelectedFriends();

		if (wrapper == null) {
			super.onBackPressed();
			return;
		} else if (wrapper.getFriends() == null && wrapper.getFriends().size() == 0) {
			super.onBackPressed();
			return;
		}

		// The launching intent is reused as the result, so the caller gets its own extras back
		// together with "selectedFriends"; setResult has to run before super.onBackPressed
		// finishes the activity.
		Intent data = getIntent();
		data.putExtra("selectedFriends", wrapper);
		setResult(RESULT_OK, data);
		super.onBackPressed();
	}

	/**
	 * Returns null when no list is loaded; otherwise returns the checked friends, in list order
	 * and possibly none, wrapped with friendListName.
	 */
	private FacebookFriendWrapper getSelectedFriends() {

		FacebookFriendWrapper wrapper = null;

		List<Friend> selecteds = new ArrayList<Friend>();
		List<Friend> friends = (List<Friend>) friendsListView.getTag();

		if (friends == null || friends.size() == 0) {
			return wrapper;
		}

		for (Friend friend : friends) {

			if (friend.isChecked()) {
				selecteds.add(friend);
			}
		}

		wrapper = new FacebookFriendWrapper(selecteds, friendListName);
		return wrapper;
	}

	/**
	 * Row clicks do nothing; friends are checked through each row's checkbox in the adapter.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * The check-all button is the only view using this listener. It marks every friend in the
	 * tagged list, then builds a fresh adapter so the visible rows redraw as checked. The new
	 * adapter shows the full list even if search text is still entered.
	 */
	@Override
	public void onClick(View v) {

		List<Friend> friends = (List<Friend>) friendsListView.getTag();

		if (friends != null) {
			for (Friend friend : friends) {
				friend.setChecked(true);
			}

			friendsListView.setTag(friends);
			facebookFriendsListAdapter = new FacebookFriendsListAdapter(getApplicationContext(), friends);
			friendsListView.setAdapter(facebookFriendsListAdapter);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		uiHelper.onSaveInstanceState(outState);
		List<Friend> friends = (List<Friend>) friendsListView.getTag();
		// Stores the whole list, not only the checked friends, under the key onCreate looks for.
		// Before the list arrives nothing is stored, so the new instance fetches it again.
		if (friends != null)
			outState.putSerializable("selectedFriends", new FacebookFriendWrapper(friends, friendListName));

		super.onSaveInstanceState(outState);
	}
	

	/**
	 * Turns a Graph response's top-level "data" array into Friend objects sorted by name.
	 */
	public class FacebookRequestListener extends BaseRequestListener {

		@Override
		public void onComplete(final String response, final Object state) {

			try {

				System.out.println(response);

				JSONArray friendLists = Util.parseJson(response).getJSONArray("data");
				ArrayList<Friend> friends = new ArrayList<Friend>();

				for (int i = 0; i < friendLists.length(); i++) {

					JSONObject friendListItem = friendLists.getJSONObject(i);
					Friend f = new Friend(friendListItem);
					friends.add(f);
				}

				Collections.sort(friends, new Comparator<Friend>() {

					@Override
					public int compare(Friend f1, Friend f2) {
						return f1.getName().compareTo(f2.getName());
					}
				});

			} catch (Exception e) {
				Log.e(TAG, "Erro na invoca\ufffd\u2039o do Facebook", e);
			}
		}
	}

	/**
	 * After a successful login it requests the user's friend lists with id, name and list_type
	 * through mAsyncRunner. On failure it logs the error, and logs a second line when the text
	 * equals one fixed message.
	 */
	public class FacebookAuthListener implements SessionEvents.AuthListener {

		@Override
		public void onAuthSucceed() {

			Log.i(TAG, "Login com Facebook realizado com sucesso.");
			mAsyncRunner.request("me/friendlists?fields=id,name,list_type", new FacebookRequestListener());
		}

		@Override
		public void onAuthFail(final String error) {

			Log.e(TAG, error);

			if ("N\u2039o foi poss\u2019vel encontrar o URL.".equals(error)) {
				Log.e(TAG, "Erro ao realizar a autentica\ufffd\u2039o com o Facebook " + error);
			}
		}
	}

	@Override
	protected void onResume() {
		// Every lifecycle callback is forwarded to uiHelper so the Facebook session follows the
		// activity.
		uiHelper.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		uiHelper.onPause();
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		uiHelper.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
