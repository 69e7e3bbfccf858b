/*
 * Tests the content fragment inside a ContentScreens host, reading its list through the
 * contentFragment field. It covers the first sync for account 501, with a removal checked on the
 * server, and the no-account toast and empty text. It also checks that a portal broadcast sent
 * from outside starts no activity from this fragment or from the favourites one.
 */
package br.com.brivavio.mobilesolution.content;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** My contents in the fragment with the segments and the action bar. */
@RunWith(RobolectricTestRunner.class)
public class ContentFragmentTest {

	@Test
	public void theFirstSyncShowsTheAccountsContentsAndOneIsRemoved() throws Exception {
		StubServer server = ComponentScreens.start();
		ContentScreens.signIn(501);
		ContentFragment fragment = open();
		// The list lives in the nested contentFragment, not in this fragment's own view.
		ListView list = fragment.contentFragment.getListView();
		await(list, "Simposio de Insulina");

		fragment.getView().findViewById(R.id.contentSegmentedBack).performClick();
		await(list, "Congresso de Diabetes", "Encontro de Nutricao");
		// This list has no extra child, so position 1 is the second past content, Encontro de
		// Nutricao, joined as content 7002.
		ContentScreens.removeFromList(list, 1);
		await(list, "Congresso de Diabetes");
		assertNull(StubServer.find(StubServer.where(server.table("contentJoins"), "accountId", 501), "contentId", 7002));
	}

	@Test
	public void withoutAnAccountItSaysSo() throws Exception {
		ComponentScreens.start();
		ContentFragment fragment = open();
		// The toast is raised while the fragment opens, with no pull or click needed.
		assertEquals(fragment.getString(R.string.account_not_registered), ShadowToast.getTextOfLatestToast());
		TextView empty = (TextView) fragment.contentFragment.getListView().getEmptyView();
		// With no account, the empty view shows the text for no next contents.
		assertEquals(fragment.getString(R.string.no_content_available_next), empty.getText().toString());
	}

	@Test
	public void anotherAppsBroadcastStartsNoPortal() throws Exception {
		ComponentScreens.start();
		ContentScreens.signIn(501);
		ContentFragment fragment = open();
		// with the favourites' strips also listening
		ContentFavoriteGroupFragment favorites = ContentScreens.show(ContentFavoriteGroupFragment.createInstance(new Bundle()), new Intent());
		// sent without the app's signature permission, here with no content
		fragment.getActivity().sendBroadcast(new Intent(ContentFragment.CONTENT_ACTIVITY_START_PORTAL));
		// The broadcast is delivered only when the main looper runs; without this idle, the null
		// checks below would pass without the receivers ever being reached.
		shadowOf(Looper.getMainLooper()).idle();
		// Neither host may have started the portal or any other activity.
		assertNull(shadowOf(fragment.getActivity()).getNextStartedActivity());
		assertNull(shadowOf(favorites.getActivity()).getNextStartedActivity());
	}

	/** As the screen that holds it would: its activity carries the two ids. */
	private static ContentFragment open() {
		// The ids given to createInstance, 1 and UA-1, match these extras, so either source gives
		// the fragment the same values.
		Intent intent = new Intent().putExtra("analyticsApplicationId", "UA-1").putExtra("facebookApplicationId", "1");
		return ContentScreens.show(ContentFragment.createInstance(0, "1", "UA-1"), intent);
	}

	private static void await(final ListView list, String... names) throws Exception {
		final List<String> expected = Arrays.asList(names);
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				// The child count must equal the number of names exactly; a list with an extra row
				// would never end this wait.
				return ContentScreens.names(list).equals(expected) && list.getChildCount() == expected.size();
			}
		});
	}
}
