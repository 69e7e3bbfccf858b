/*
 * Tests of the name-on-list screen, run at a 640dp height so the list lays out all the rows
 * checked. start() brings up the stub server and signs Ana in as account 501 through the account
 * screen's e-mail flow. Tests add friends by clicking the add button and returning a
 * FacebookFriendWrapper as the friend-list screen's result. They remove a person by long press and
 * context menu, and send with the send button. await() then polls the server's nameOnListPeople
 * table until account 501's sorted names match. rows() turns the visible list into a string with
 * section letters, and list() waits for a row count. The third test starts signed out and expects
 * the add button to open the account screen first.
 */
package br.com.brivavio.mobilesolution.component.nameonlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.account.AccountActivity;
import br.com.brivavio.mobilesolution.component.ComponentScreens;
import br.com.brivavio.mobilesolution.facebook.FacebookFriendListListActivity;
import br.com.brivavio.mobilesolution.facebook.FacebookFriendWrapper;
import br.com.brivavio.mobilesolution.facebook.entity.Friend;
import br.com.brivavio.mobilesolution.facebook.entity.FriendList;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.foundation.UserDefaults;
import br.com.brivavio.mobilesolution.foundation.domain.core.valueobjects.WhoisVO;

import com.facebook.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class NameOnListActivityTest {

	@Test
	public void theAccountsPeopleInLetteredSectionsFriendsAddedOneRemovedAndTheListSent() throws Exception {
		StubServer server = start();
		NameOnListActivity activity = open();
		// Three people plus the load-more footer means the wait is for four children.
		ListView list = list(activity, 3);
		assertEquals("Jantar de encerramento", ((TextView) activity.findViewById(R.id.nameOnListNameTextView)).getText().toString());
		// Only a section's first row shows its letter: Beatriz gets "B: ", Bruno none, Carlos "C:
		// ".
		assertEquals("[B: Beatriz Nunes, Bruno Alves, C: Carlos Lima]", rows(list));

		// the friends picked in the Facebook lists of the signed-in account; one is already there
		addFriends(activity, new Friend("1005", "Alice Moura", null), new Friend("1001", "Bruno Alves", null));
		// Bruno Alves was picked again but appears once, so a friend already on the list is not
		// added twice.
		assertEquals("[A: Alice Moura, B: Beatriz Nunes, Bruno Alves, C: Carlos Lima]", rows(list(activity, 4)));

		// a long press on Carlos, and "remove" in its menu
		View row = list.getChildAt(3);
		// The long-click listener is called directly and the context menu is then shown for the
		// row; index 3 is Carlos, after Alice, Beatriz and Bruno.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 3, 0);
		list.showContextMenuForChild(row);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Carlos Lima", shadowOf(menu).getTitle().toString());
		// Menu item 0 is the removal; Carlos drops out and the list is back to three people.
		shadowOf(menu).clickOnItem(0);
		assertEquals("[A: Alice Moura, B: Beatriz Nunes, Bruno Alves]", rows(list(activity, 3)));

		activity.findViewById(R.id.nameOnListSendFriendListButton).performClick();
		// await compares sorted full names, so the order in which the server stores them does not
		// matter.
		await(server, "[Alice Moura, Beatriz Nunes, Bruno Alves]");
		// another account's people stay on the list
		assertEquals(1, StubServer.where(server.table("nameOnListPeople"), "submitAccountId", 502).size());
		// A freshly opened screen reloads from the server and shows the list as sent.
		assertEquals("[A: Alice Moura, B: Beatriz Nunes, Bruno Alves]", rows(list(open(), 3)));
	}

	@Test
	public void anAccountWithNobodyOnTheListSeesTheFriendsItAddsBeforeSending() throws Exception {
		StubServer server = start();
		// Emptying the table leaves account 501 with nobody on the list.
		server.table("nameOnListPeople").clear();
		NameOnListActivity activity = open();
		final View progress = activity.findViewById(R.id.nameOnListProgressBar);
		// The progress bar going hidden marks the end of the load; only then is the empty-list
		// toast read.
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShown();
			}
		});
		assertEquals(activity.getString(R.string.nameonlist_empty_list_message), ShadowToast.getTextOfLatestToast());
		assertEquals("Jantar de encerramento", ((TextView) activity.findViewById(R.id.nameOnListNameTextView)).getText().toString());

		addFriends(activity, new Friend("1005", "Alice Moura", null));
		assertEquals("[A: Alice Moura]", rows(list(activity, 1)));
		activity.findViewById(R.id.nameOnListSendFriendListButton).performClick();
		await(server, "[Alice Moura]");
	}

	@Test
	public void addWithNoAccountOpensTheAccountScreenThenTheListOfTheAccountSignedInThere() throws Exception {
		ComponentScreens.start();
		// The device identifier is set as in start(), but nobody signs in, so the screen has no
		// account.
		WhoisVO.getInstance().deviceUniqueIdentifier = "test-device";
		NameOnListActivity activity = open();
		activity.findViewById(R.id.nameOnListAddFriendImageButtonView).performClick();
		// Signed out, the add button starts the account screen for a result and passes it the
		// Facebook application id.
		Intent account = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
		assertEquals(Constants.FACEBOOK_APPLICATION_ID, account.getStringExtra("facebookApplicationId"));

		// Signing in through the very intent the screen sent and returning RESULT_OK makes the
		// screen load the list of the account now signed in.
		signIn(account);
		shadowOf(activity).receiveResult(account, Activity.RESULT_OK, new Intent());
		assertEquals("[B: Beatriz Nunes, Bruno Alves, C: Carlos Lima]", rows(list(activity, 3)));
		addFriends(activity, new Friend("1005", "Alice Moura", null));
		assertEquals("[A: Alice Moura, B: Beatriz Nunes, Bruno Alves, C: Carlos Lima]", rows(list(activity, 4)));
	}

	/** The server, with Ana (account 501) signed in on this device as the account screen does it. */
	private static StubServer start() throws Exception {
		StubServer server = ComponentScreens.start();
		WhoisVO.getInstance().deviceUniqueIdentifier = "test-device";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class);
		intent.putExtra("facebookApplicationId", Constants.FACEBOOK_APPLICATION_ID);
		signIn(intent);
		return server;
	}

	/** Ana signs in by her e-mail on the account screen the intent opens, in a run without a Facebook session. */
	private static void signIn(Intent intent) throws Exception {
		// Clears any active Facebook session so the account screen is used without one.
		Session.setActiveSession(null);
		AccountActivity account = ComponentScreens.open(AccountActivity.class, intent).get();
		account.findViewById(R.id.accountEmailLoginButton).performClick();
		// Runs what the e-mail button posted to the main looper before the e-mail field is filled.
		ShadowLooper.idleMainLooper();
		((EditText) account.findViewById(R.id.accountEmailToRegisterEditText)).setText("ana@diabetes.example");
		account.findViewById(R.id.accountEmailRegisterButton).performClick();
		// Sign-in is complete once UserDefaults reports user 501 as the current one.
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return "501".equals(UserDefaults.getInstance().getCurrentUser());
			}
		});
	}

	/** As DiabetesMainActivity.onClick opens a NAMEONLIST tile. */
	private static NameOnListActivity open() {
		return ComponentScreens.open(NameOnListActivity.class, ComponentScreens.intent(NameOnListActivity.class, "NAMEONLIST", "Lista de Nomes")).get();
	}

	/** The add button opens the account's Facebook friend lists, which hand back the friends picked. */
	private static void addFriends(NameOnListActivity activity, Friend... friends) {
		activity.findViewById(R.id.nameOnListAddFriendImageButtonView).performClick();
		// The add button starts the friend-list screen for a result, passing the account's
		// FriendList, named "Ana Souza".
		Intent lists = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(FacebookFriendListListActivity.class.getName(), lists.getComponent().getClassName());
		assertEquals("Ana Souza", ((FriendList) lists.getSerializableExtra("friendList")).getName());
		Intent picked = new Intent();
		picked.putExtra("selectedFriends", new FacebookFriendWrapper(new ArrayList<Friend>(Arrays.asList(friends)), ""));
		shadowOf(activity).receiveResult(lists, Activity.RESULT_OK, picked);
	}

	/** The list, once it shows that many people (and its load-more footer). */
	private static ListView list(NameOnListActivity activity, int people) throws Exception {
		// One more row than people because the list's last child is its load-more footer.
		return ComponentScreens.rows((ListView) activity.findViewById(R.id.nameOnListListView), people + 1);
	}

	/** Names, each section's first one after its letter. */
	private static String rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.nameOnListPeopleTextView);
			TextView header = (TextView) list.getChildAt(i).findViewById(R.id.listviewSectionHeaderTextView);
			// The footer has no name view, so it is skipped; every person row has a header view,
			// but it is shown only on a section's first row.
			if (name != null) {
				rows.add((header.isShown() ? header.getText() + ": " : "") + name.getText());
			}
		}
		return rows.toString();
	}

	/** Waits until the server keeps these people for account 501. */
	private static void await(final StubServer server, final String people) throws Exception {
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				List<String> names = new ArrayList<String>();
				// The table is read while holding the server's lock, so the read does not
				// interleave with the server writing it.
				synchronized (server) {
					for (Map<String, Object> person : StubServer.where(server.table("nameOnListPeople"), "submitAccountId", 501)) {
						names.add((String) person.get("fullName"));
					}
				}
				// Sorting makes the check independent of insertion order: rows stored as Bruno,
				// Alice give "[Alice Moura, Bruno Alves]".
				Collections.sort(names);
				return people.equals(names.toString());
			}
		});
	}
}
