/*
 * Robolectric tests that open the Facebook screens and FacebookConnect with Facebook unreachable,
 * and check that each one hands the user to the SDK's LoginActivity or, given a saved token, gets
 * a graph answer. Each test first calls start(), which resets the component screens and drops the
 * SDK's static active Session. Screens are built from intents with the extras the app's other
 * screens send. Because the active session is shared by every activity in a test, it is set to
 * null before each new screen. Tests that seed a saved token also point the SDK at an unreachable
 * domain, and undo both in a finally block through forgetSavedSignIn.
 */
package br.com.brivavio.mobilesolution.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentScreens;
import br.com.brivavio.mobilesolution.facebook.entity.Friend;
import br.com.brivavio.mobilesolution.facebook.entity.FriendList;
import br.com.brivavio.mobilesolution.foundation.Constants;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookRequestError;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.Settings;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import old.com.facebook.android.FacebookPostDialogActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Facebook screens open and hand over to the SDK, whose sign-in (LoginActivity) goes to
 * Facebook, which can't be reached here.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookScreensTest {

	@Test
	public void friendListsAndFriendsScreensAskForTheSignIn() throws Exception {
		start();
		// as NameOnListActivity starts it from the home grid, which gives no app id and, while the
		// tile's icon is not loaded, no icon
		awaitSignIn(Robolectric.buildActivity(FacebookFriendListListActivity.class, friendLists()).setup().get());
		// that sign-in never comes back here
		Session.setActiveSession(null);
		awaitSignIn(Robolectric.buildActivity(FacebookFriendsActivity.class, friends()).setup().get());
	}

	@Test
	public void postScreensHandTheSignInToTheSdk() throws Exception {
		start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacebookPostActivity.class);
		intent.putExtra(FacebookPostActivity.APP_ID, Constants.FACEBOOK_APPLICATION_ID);
		intent.putExtra(FacebookPostActivity.LINK, "http://diabetes.example");
		intent.putExtra(FacebookPostActivity.MESSAGE, "Estou no congresso");
		intent.putExtra(FacebookPostActivity.TITLE, "Diabetes 2013");
		FacebookPostActivity post = Robolectric.buildActivity(FacebookPostActivity.class, intent).setup().get();
		// The sign-in is checked right after the click, with no waiting, so the button starts
		// LoginActivity directly.
		post.findViewById(com.facebook.android.R.id.com_facebook_usersettingsfragment_login_button).performClick();
		assertSignIn(post);

		// Without this, the dialog activity would find the post screen's session and might not
		// start its own sign-in.
		Session.setActiveSession(null);
		intent = new Intent(RuntimeEnvironment.getApplication(), FacebookPostDialogActivity.class);
		// This screen reads the app id under the literal key "facebookApplicationId", not
		// FacebookPostActivity.APP_ID.
		intent.putExtra("facebookApplicationId", Constants.FACEBOOK_APPLICATION_ID);
		assertSignIn(Robolectric.buildActivity(FacebookPostDialogActivity.class, intent).setup().get());
	}

	@Test
	public void turnedBeforeTheListsArriveTheScreensAskAgain() throws Exception {
		start();
		ActivityController<FacebookFriendListListActivity> lists = Robolectric.buildActivity(FacebookFriendListListActivity.class, friendLists()).setup();
		awaitSignIn(lists.get());
		// Clearing the session makes the recreated screen, as after a rotation, start its own
		// sign-in rather than reuse the pending one.
		Session.setActiveSession(null);
		awaitSignIn(lists.recreate().get());

		Session.setActiveSession(null);
		ActivityController<FacebookFriendsActivity> friends = Robolectric.buildActivity(FacebookFriendsActivity.class, friends()).setup();
		awaitSignIn(friends.get());
		Session.setActiveSession(null);
		awaitSignIn(friends.recreate().get());
	}

	@Test
	public void friendsOfTheGraphReplyAreGroupedCheckedSearchedAndReturned() throws Exception {
		start();
		FacebookFriendsActivity activity = Robolectric.buildActivity(FacebookFriendsActivity.class, friends()).setup().get();
		// the screen's own query has asked for the sign-in, so it can't reach into the next test
		awaitSignIn(activity);
		// The screen is fed the friends as if the graph reply had arrived, since the real query
		// only leads to the sign-in.
		activity.updateUI(new ArrayList<Friend>(Arrays.asList(new Friend("1", "Ana", null), new Friend("2", "Andre", null), new Friend("3", "Bia", null))));
		ListView list = ComponentScreens.rows((ListView) activity.findViewById(R.id.facebookFriendListView), 3 + 1);
		// Ana and Andre share the initial A, so only the first of the two shows the section
		// header; Bia starts section B.
		assertEquals("A", header(list, 0));
		assertFalse(list.getChildAt(1).findViewById(R.id.listviewSectionHeaderTextView).isShown());
		assertEquals("B", header(list, 2));

		activity.findViewById(R.id.facebookFriendCheckAllButton).performClick();
		((EditText) activity.findViewById(R.id.facebookFriendSearchTextView)).setText("and");
		ComponentScreens.rows(list, 1 + 1);
		assertEquals("Andre", ((TextView) list.getChildAt(0).findViewById(R.id.facebookFriendsItemNameTextView)).getText().toString());

		activity.onBackPressed();
		// All three friends come back even though the filter shows one: checking all selects them
		// before the search narrows the list.
		FacebookFriendWrapper selected = (FacebookFriendWrapper) shadowOf(activity).getResultIntent().getSerializableExtra("selectedFriends");
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(3, selected.getFriends().size());
		// The list name is the "friendListName" extra of the intent from friends().
		assertEquals("close_friends", selected.getFriendListName());
	}

	@Test
	public void aListWithNoFriendsShowsTheEmptyText() throws Exception {
		start();
		FacebookFriendsActivity activity = Robolectric.buildActivity(FacebookFriendsActivity.class, friends()).setup().get();
		// the screen's own query has asked for the sign-in, so it can't reach into the next test
		awaitSignIn(activity);
		activity.updateUI(new ArrayList<Friend>());
		final ListView list = (ListView) activity.findViewById(R.id.facebookFriendListView);
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getEmptyView() != null && list.getEmptyView().isShown();
			}
		});
		assertEquals("Nenhum amigo encontrado", ((TextView) list.getEmptyView()).getText().toString());
	}

	@Test
	public void aSavedSignInLoadsTheFriendsWithoutAskingAgain() throws Exception {
		start();
		// The saved token already has read_friendlists, so the screen opens the session from it
		// instead of starting LoginActivity.
		savedSignIn("read_friendlists");
		try {
			final FacebookFriendsActivity activity = Robolectric.buildActivity(FacebookFriendsActivity.class, friends()).setup().get();
			final ListView list = (ListView) activity.findViewById(R.id.facebookFriendListView);
			// the screen hears back from the graph query and stops waiting
			ComponentScreens.await(new Callable<Boolean>() {
				public Boolean call() {
					return list.getEmptyView() != null && list.getEmptyView().isShown();
				}
			});
			assertTrue(Session.getActiveSession().isOpened());

			// a query asked where no screen opened the saved token first also gets its answer
			close();
			Session.setActiveSession(null);
			AtomicBoolean answered = new AtomicBoolean();
			// A bare Activity holds the query, so no Facebook screen has opened the session
			// beforehand.
			query(Robolectric.buildActivity(Activity.class).setup().get(), answered);
			awaitAnswer(answered);
		} finally {
			forgetSavedSignIn();
		}
	}

	@Test
	public void aSavedSignInWithoutTheFriendListsPermissionRunsTheQueryOnceItIsGiven() throws Exception {
		start();
		// No permissions are saved, so the friend-lists query must first ask for read_friendlists.
		savedSignIn();
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			AtomicBoolean answered = new AtomicBoolean();
			FacebookConnect connect = query(activity, answered);
			// the permission is asked for, and given
			awaitSignIn(activity);
			// The query stays on hold while the permission is pending.
			assertFalse(answered.get());
			// The result must carry the request code LoginActivity was started with, so
			// FacebookConnect matches it to the pending request.
			int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
			// The SDK's result factory and its RESULT_KEY are not public, so reflection builds the
			// reply LoginActivity would deliver: a token result, with a null request, granting
			// read_friendlists.
			Class<?> request = Class.forName("com.facebook.AuthorizationClient$AuthorizationRequest");
			Method tokenResult = Class.forName("com.facebook.AuthorizationClient$Result").getDeclaredMethod("createTokenResult", request, AccessToken.class);
			tokenResult.setAccessible(true);
			AccessToken token = AccessToken.createFromExistingAccessToken("given-token", null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, Arrays.asList("read_friendlists"));
			Field resultKey = LoginActivity.class.getDeclaredField("RESULT_KEY");
			resultKey.setAccessible(true);
			connect.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra((String) resultKey.get(null), (Serializable) tokenResult.invoke(null, null, token)));
			awaitAnswer(answered);
		} finally {
			forgetSavedSignIn();
		}
	}

	@Test
	public void postingWithNoSessionYetAsksForTheSignIn() throws Exception {
		start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new FacebookConnect(activity, Constants.FACEBOOK_APPLICATION_ID).postMessage("Diabetes 2013", "Estou no congresso", "http://diabetes.example", null);
		assertSignIn(activity);
	}

	/**
	 * A new run of the app with a token saved by an earlier run; Facebook can't be reached here, as
	 * its graph address fails at once.
	 */
	private static void savedSignIn(String... permissions) throws Exception {
		// the SDK has yet to take the context it reads the saved token from, and no screen of an
		// earlier run listens for the session
		clear(Session.class, "staticContext");
		clear(LocalBroadcastManager.class, "mInstance");
		Bundle token = new Bundle();
		TokenCachingStrategy.putToken(token, "saved-token");
		// Expires 3600000 ms, one hour, from now, so the cached token counts as still valid.
		TokenCachingStrategy.putExpirationDate(token, new Date(System.currentTimeMillis() + 3600000));
		TokenCachingStrategy.putLastRefreshDate(token, new Date());
		TokenCachingStrategy.putSource(token, AccessTokenSource.FACEBOOK_APPLICATION_WEB);
		// With no arguments the token carries an empty permission list.
		TokenCachingStrategy.putPermissions(token, Arrays.asList(permissions));
		new SharedPreferencesTokenCachingStrategy(RuntimeEnvironment.getApplication()).save(token);
		// An unreachable domain makes graph requests fail at once instead of going to the network.
		Settings.setFacebookDomain("facebook.invalid");
	}

	private static void forgetSavedSignIn() {
		// The session is closed while it is still active, before the domain and the cached token
		// are reset.
		close();
		// The domain setting is static and outlasts the test, so it is put back here.
		Settings.setFacebookDomain("facebook.com");
		new SharedPreferencesTokenCachingStrategy(RuntimeEnvironment.getApplication()).clear();
	}

	/** Asks for the friend lists as FacebookFriendListListActivity does. */
	private static FacebookConnect query(Activity activity, final AtomicBoolean answered) {
		FacebookConnect connect = new FacebookConnect(activity, null);
		connect.requestGraphQuery("me/friendlists", new FacebookConnect.ResponseCallback() {
			public void onResult(Object response, FacebookRequestError error) {
				// Against the unreachable domain the expected answer is an error, so answered
				// turns true only when one arrives.
				answered.set(error != null);
			}
		});
		return connect;
	}

	private static void awaitAnswer(final AtomicBoolean answered) throws Exception {
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return answered.get();
			}
		});
	}

	static void start() throws Exception {
		ComponentScreens.start();
		// a new run of the app has no Facebook session yet
		Session.setActiveSession(null);
	}

	/** Closes the open session while it is still the active one, as FacebookConnect expects. */
	private static void close() {
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().close();
			// Runs the callbacks that closing posted to the main looper before the caller goes on.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void clear(Class<?> type, String staticField) throws Exception {
		Field field = type.getDeclaredField(staticField);
		field.setAccessible(true);
		// The field must be static and declared by the given type itself, or getDeclaredField
		// throws.
		field.set(null, null);
	}

	static Intent friendLists() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacebookFriendListListActivity.class);
		intent.putExtra("facebookApplicationId", (String) null);
		// Every extra but the list's name is null, as the home grid sends them when there is no
		// app id or loaded icon.
		intent.putExtra("friendList", new FriendList(null, "Ana Souza", null, null));
		intent.putExtra("componentIconDrawableBytes", (byte[]) null);
		return intent;
	}

	/** As FacebookFriendListListActivity opens a list. */
	static Intent friends() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacebookFriendsActivity.class);
		intent.putExtra("friendListName", "close_friends");
		intent.putExtra("facebookApplicationId", (String) null);
		intent.putExtra("componentIconDrawableBytes", (byte[]) null);
		return intent;
	}

	static String header(ListView list, int row) {
		TextView header = (TextView) list.getChildAt(row).findViewById(R.id.listviewSectionHeaderTextView);
		// Fails on a row whose header is hidden.
		assertTrue(header.isShown());
		return header.getText().toString();
	}

	static void awaitSignIn(final Activity activity) throws Exception {
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				// peekNextStartedActivity leaves the intent in place, so assertSignIn can still
				// take it.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		assertSignIn(activity);
	}

	static void assertSignIn(Activity activity) {
		// getNextStartedActivity takes the intent off the queue, so each later check needs a new
		// start.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
