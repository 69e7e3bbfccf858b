/*
 * Drives the exhibitor screen against the stub server. The list groups exhibitors under headers,
 * the star button filters it to favourites, the refresh menu item reloads changed rows, and a tap
 * opens the detail screen. The detail screen's star writes the account's favourite to the server,
 * and another user's store receives it on its own sync. The detail's map item opens the map with
 * the exhibitor's id, and the pin is drawn at the exhibitor's updated place. Rows are compared as
 * one string built from the laid-out child views.
 */
package br.com.brivavio.mobilesolution.component.exhibitor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentScreens;
import br.com.brivavio.mobilesolution.component.map.MapActivity;
import br.com.brivavio.mobilesolution.component.map.MapActivityTest;
import br.com.brivavio.mobilesolution.foundation.UserDefaults;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorActivityTest {

	@Test
	public void listsTheExhibitorsInSectionsAndTheStarShowsOnlyTheFavourites() throws Exception {
		ComponentScreens.start();
		ExhibitorActivity activity = open();
		// Five child rows: two headers and three exhibitors.
		ListView list = ComponentScreens.rows(list(activity), 5);
		// the favourite marked by this account comes with the sync, not another account's
		assertEquals("[Equipamentos, Bomba Viva (Estande: A3), Glicomed (Estande: A1), Medicamentos, Insulab (Estande: B2) *]", rows(list));

		View star = activity.findViewById(R.id.exhibitorFavoriteButton);
		// The star narrows the list to favourites and keeps the header above each one's group.
		star.performClick();
		assertEquals("[Medicamentos, Insulab (Estande: B2) *]", rows(ComponentScreens.rows(list, 2)));
		// A second tap brings back all five rows.
		star.performClick();
		ComponentScreens.rows(list, 5);

		// Position 2 is Glicomed, because headers take positions in the list too.
		ComponentScreens.tap(list, 2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ExhibitorItemDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The map's code passes from the list's intent to the detail screen, which needs it to
		// open the map.
		assertEquals("MAP", intent.getStringExtra("mapComponentDefinitionCode"));
		ExhibitorItemDetailActivity detail = Robolectric.buildActivity(ExhibitorItemDetailActivity.class, intent).setup().get();
		assertEquals("Glicomed", text(detail.findViewById(R.id.exhibitorNameDetail)));
		assertEquals("Estande: A1", text(detail.findViewById(R.id.exhibitorBoothsDetail)));
		assertEquals("11 5555-0101", text(detail.findViewById(R.id.exhibitorPhoneNumberDetail)));
		assertEquals("http://glicomed.example", text(detail.findViewById(R.id.exhibitorWebsiteDetail)));
		assertEquals("Medidores de glicose.", text(detail.findViewById(R.id.exhibitorInfoDetail)));
	}

	@Test
	public void theRefreshShowsTheListAgainWithTheServersChange() throws Exception {
		StubServer server = ComponentScreens.start();
		ExhibitorActivity activity = open();
		ListView list = ComponentScreens.rows(list(activity), 5);
		// Row 303 is Bomba Viva, as the booth change expected below shows; its raised version lets
		// the refresh pick up booth A4.
		Map<String, Object> exhibitor = StubServer.find(server.table("exhibitorItems"), "exhibitorItemId", 303);
		exhibitor.put("booths", "A4");
		exhibitor.put("version", 2);

		// the refresh item, as the action bar builds the options menu and a tap invokes it
		Menu menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// Id 1 is the refresh item, as the reloaded booth confirms.
		menu.performIdentifierAction(1, 0);
		rowsAre(ComponentScreens.rows(list, 5), "[Equipamentos, Bomba Viva (Estande: A4), Glicomed (Estande: A1), Medicamentos, Insulab (Estande: B2) *]");
	}

	@Test
	public void withTheStarOnTheRefreshStillShowsOnlyTheFavourites() throws Exception {
		ComponentScreens.start();
		final ExhibitorActivity activity = open();
		final ListView list = ComponentScreens.rows(list(activity), 5);
		// The star is switched on before the refresh.
		activity.findViewById(R.id.exhibitorFavoriteButton).performClick();
		ComponentScreens.rows(list, 2);

		Menu menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		menu.performIdentifierAction(1, 0);
		// the star hides while the sync runs and shows again with the list once it is done
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				// The star button and the list both show, and every adapter row has a view: that
				// is the sign the sync has ended.
				return activity.findViewById(R.id.exhibitorFavoriteButton).isShown() && list.isShown() && list.getChildCount() == list.getAdapter().getCount();
			}
		});
		assertEquals("[Medicamentos, Insulab (Estande: B2) *]", rows(list));
	}

	@Test
	public void theDetailsStarSetsAndUnsetsTheFavouriteOfTheAccountOnTheServer() throws Exception {
		final StubServer server = ComponentScreens.start();
		ExhibitorActivity activity = open();
		ListView list = ComponentScreens.rows(list(activity), 5);
		ComponentScreens.tap(list, 2);
		ExhibitorItemDetailActivity detail = Robolectric.buildActivity(ExhibitorItemDetailActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();

		// The detail star adds Glicomed to the account's favourites.
		detail.findViewById(R.id.exhibitorFavoriteRatingBar).performClick();
		final ExhibitorComponent exhibitors = new ExhibitorComponent(RuntimeEnvironment.getApplication(), "EXHIBITOR", 0, 5648, null);
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				// The filtered query returns two once Glicomed is stored beside Insulab.
				return exhibitors.findByContentId(5648, true).size() == 2;
			}
		});
		// Both favourites are on the server for account 0.
		assertEquals(2, StubServer.where(server.table("exhibitorFavorites"), "accountId", 0).size());
		detail.finish();
		// The list had started the detail for a result; delivering RESULT_OK for that request is
		// what makes it redraw Glicomed with a star.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		rowsAre(list, "[Equipamentos, Bomba Viva (Estande: A3), Glicomed (Estande: A1) *, Medicamentos, Insulab (Estande: B2) *]");

		// the account's favourites come back with a sync into another device's store
		UserDefaults.getInstance().setCurrentUser("outro");
		activity = open();
		list = ComponentScreens.rows(list(activity), 5);
		// The other user's list shows the same two stars, so they came from the server and not
		// from the first user's store.
		assertEquals("[Equipamentos, Bomba Viva (Estande: A3), Glicomed (Estande: A1) *, Medicamentos, Insulab (Estande: B2) *]", rows(list));

		ComponentScreens.tap(list, 2);
		// Tapping the star on Glicomed again removes it, leaving one favourite for account 0 on
		// the server.
		Robolectric.buildActivity(ExhibitorItemDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get()
				.findViewById(R.id.exhibitorFavoriteRatingBar).performClick();
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return StubServer.where(server.table("exhibitorFavorites"), "accountId", 0).size() == 1;
			}
		});
	}

	@Test
	public void theDetailsMapButtonOpensTheMapWithAPinAtTheExhibitorsPlace() throws Exception {
		StubServer server = ComponentScreens.start();
		// the map was seen before; since then the exhibitor moved to (130, 100)
		MapActivityTest.picture(ComponentScreens.open(MapActivity.class, ComponentScreens.intent(MapActivity.class, "MAP", "Mapa")).get());
		Map<String, Object> place = StubServer.find(server.table("mapItems"), "mapItemId", 401);
		place.put("xAxis", 130);
		place.put("yAxis", 100);
		// The raised version marks the move as a change for the map's next sync.
		place.put("version", 3);

		ExhibitorActivity activity = open();
		ComponentScreens.tap(ComponentScreens.rows(list(activity), 5), 2);
		ExhibitorItemDetailActivity detail = Robolectric.buildActivity(ExhibitorItemDetailActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();

		// the action bar builds the options menu; a tap on the map item
		Menu menu = new MenuBuilder(detail);
		detail.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// In the detail screen's menu, id 1 is the map item.
		menu.performIdentifierAction(1, 0);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
		// Exhibitor 301 is Glicomed; the map receives its id to place the pin.
		assertEquals(301L, intent.getExtras().getLong("exhibitorId"));

		// the pin drawn with its corner 40 px left of and 70 px above the exhibitor's new place
		final ImageView picture = MapActivityTest.picture(ComponentScreens.open(MapActivity.class, intent).get());
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				String drawn = shadowOf(((BitmapDrawable) picture.getDrawable()).getBitmap()).getDescription();
				// Worked out: (130, 100) minus 40 and 70 gives (90, 30), the spot where the shadow
				// bitmap records the pin.
				return drawn.contains("drawable/pin") && drawn.endsWith(" at (90,30)");
			}
		});
	}

	private static ExhibitorActivity open() {
		// The list screen also takes the map's name, code and icon, which the detail screen passes
		// on to the map; the map icon reuses the component icon's bytes.
		Intent intent = ComponentScreens.intent(ExhibitorActivity.class, "EXHIBITOR", "Expositores");
		intent.putExtra("mapComponentName", "Mapa");
		intent.putExtra("mapComponentDefinitionCode", "MAP");
		intent.putExtra("mapComponentIconDrawableBytes", intent.getByteArrayExtra("componentIconDrawableBytes"));
		return ComponentScreens.open(ExhibitorActivity.class, intent).get();
	}

	private static ListView list(ExhibitorActivity activity) {
		// Headers and exhibitors share this single list.
		return (ListView) activity.findViewById(R.id.exhibitorHeaderListView);
	}

	/** Headers, and rows as "name (booth)" with " *" for a favourite. */
	private static String rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// A header is a bare TextView; an exhibitor row is a layout holding name, booth and
			// star.
			if (row instanceof TextView) {
				rows.add(text(row));
			} else {
				ImageView star = (ImageView) row.findViewById(R.id.exhibitorFavoriteRatingBar);
				// A star counts as set when its drawable was made from rating_full.
				rows.add(text(row.findViewById(R.id.exhibitorItemName)) + " (" + text(row.findViewById(R.id.exhibitorBooth)) + ")"
						+ (shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.rating_full ? " *" : ""));
			}
		}
		return rows.toString();
	}

	/**
	 * Polls until the rows match exactly, for changes that arrive only after a reload.
	 */
	private static void rowsAre(final ListView list, final String rows) throws Exception {
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return rows.equals(rows(list));
			}
		});
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
