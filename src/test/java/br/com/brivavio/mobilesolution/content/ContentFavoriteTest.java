/*
 * Checks the favourites fragment, shown in a ContentScreens host activity, for account 501 and for
 * no account. Its strips are fragments found by tag in the fragment manager the favourites
 * fragment uses. Each strip's title opens a detail activity with the full list, which is built
 * here from the popped intent. The await helper polls until the adapter's ContentVO names match
 * and the view holds exactly one child for each.
 */
package br.com.brivavio.mobilesolution.content;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import br.com.brivavio.mobilesolution.account.AccountActivity;
import br.com.brivavio.mobilesolution.component.ComponentScreens;
import br.com.brivavio.mobilesolution.foundation.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Favourites: the strips of the current and past contents, their full lists, and no account yet. */
@RunWith(RobolectricTestRunner.class)
public class ContentFavoriteTest {

	@Test
	public void stripsOfTheCurrentAndPastContentsOpenTheirFullLists() throws Exception {
		ComponentScreens.start();
		ContentScreens.signIn(501);
		ContentFavoriteGroupFragment favorites = open();
		// With an account signed in, the main container stays GONE. In the no-account test it is
		// the live container that is GONE instead.
		assertEquals(View.GONE, favorites.getView().findViewById(R.id.contentFavoriteMainContainer).getVisibility());
		// The live strip holds the current content, Simposio alone; the past strip holds the two
		// contents that ended.
		await(strip(favorites, "contentFavoriteLiveContainer", R.id.contentFavoriteLiveHorizontalListView), "Simposio de Insulina");
		await(strip(favorites, "contentFavoriteRemenberContainer", R.id.contentFavoriteRememberHorizontalListView), "Congresso de Diabetes", "Encontro de Nutricao");

		// Each click starts an activity that fullList pops, so every click must be followed by its
		// fullList before the next click.
		favorites.getView().findViewById(R.id.contentFavoriteLiveTitleContainer).performClick();
		await(fullList(favorites, R.id.contentFavoriteLiveListView), "Simposio de Insulina");
		favorites.getView().findViewById(R.id.contentFavoriteRememberTitleContainer).performClick();
		await(fullList(favorites, R.id.contentFavoriteRememberListView), "Congresso de Diabetes", "Encontro de Nutricao");
	}

	@Test
	public void aContentLongPressedInThePastStripIsTheOneRemoved() throws Exception {
		StubServer server = ComponentScreens.start();
		ContentScreens.signIn(501);
		ContentFavoriteGroupFragment favorites = open();
		AdapterView<?> past = strip(favorites, "contentFavoriteRemenberContainer", R.id.contentFavoriteRememberHorizontalListView);
		await(past, "Congresso de Diabetes", "Encontro de Nutricao");
		// The strip is a HorizontalListView, so removeFromList presses it by touch. Position 1 is
		// Encontro de Nutricao, the second past content.
		ContentScreens.removeFromList(past, 1);
		await(past, "Congresso de Diabetes");
		// The join between account 501 and content 7002 must be gone on the server, not only from
		// the strip.
		assertNull(StubServer.find(StubServer.where(server.table("contentJoins"), "accountId", 501), "contentId", 7002));
		// Removing a past content leaves the live strip as it was.
		await(strip(favorites, "contentFavoriteLiveContainer", R.id.contentFavoriteLiveHorizontalListView), "Simposio de Insulina");
	}

	@Test
	public void withoutAnAccountTheButtonOpensTheAccountScreen() throws Exception {
		ComponentScreens.start();
		ContentFavoriteGroupFragment favorites = open();
		assertEquals(View.GONE, favorites.getView().findViewById(R.id.contentFavoriteLiveContainer).getVisibility());
		// Without an account, the favourites fragment's button opens the account screen with a
		// plain start.
		favorites.getView().findViewById(R.id.noCreateAccountButton).performClick();
		assertOpensTheAccountScreen(shadowOf(favorites.getActivity()).getNextStartedActivity());

		// The no-account fragment on its own opens the same screen for a result instead, so its
		// intent is read from getNextStartedActivityForResult.
		NoCreateAccountFragment noAccount = ContentScreens.show(NoCreateAccountFragment.createInstance(new Bundle()), new Intent());
		noAccount.getView().findViewById(R.id.noCreateAccountButton).performClick();
		assertOpensTheAccountScreen(shadowOf(noAccount.getActivity()).getNextStartedActivityForResult().intent);
	}

	private static void assertOpensTheAccountScreen(Intent intent) {
		// Both routes must name AccountActivity and carry Constants.FACEBOOK_APPLICATION_ID, even
		// though the host intent here carries no ids.
		assertEquals(AccountActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Constants.FACEBOOK_APPLICATION_ID, intent.getStringExtra("facebookApplicationId"));
	}

	private static ContentFavoriteGroupFragment open() {
		return ContentScreens.show(ContentFavoriteGroupFragment.createInstance(new Bundle()), new Intent());
	}

	private static AdapterView<?> strip(ContentFavoriteGroupFragment favorites, String tag, int id) {
		// A strip missing under that tag gives null, and the next call then throws a
		// NullPointerException.
		Fragment strip = favorites.getFragmentManager().findFragmentByTag(tag);
		return (AdapterView<?>) strip.getView().findViewById(id);
	}

	/** The full list the strip's title opened. */
	private static AdapterView<?> fullList(ContentFavoriteGroupFragment favorites, int id) {
		// Pops the intent the last title click started, so each call consumes one click.
		Intent intent = shadowOf(favorites.getActivity()).getNextStartedActivity();
		ContentFavoriteListDetailActivity detail = Robolectric.buildActivity(ContentFavoriteListDetailActivity.class, intent).setup().get();
		return (AdapterView<?>) detail.findViewById(id);
	}

	private static void await(final AdapterView<?> list, String... names) throws Exception {
		final List<String> expected = Arrays.asList(names);
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				// Unlike the pull-to-refresh list, these views hold no extra child, so the counts
				// must match exactly.
				return ContentScreens.names(list).equals(expected) && list.getChildCount() == expected.size();
			}
		});
	}
}
