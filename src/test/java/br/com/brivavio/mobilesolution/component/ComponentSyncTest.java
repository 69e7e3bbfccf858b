/*
 * Drives the alert screen against the stub server and counts how often it calls the versioned
 * alert sync. The first open syncs, a reopen at an unchanged component version reads the store, a
 * raised version brings only the alerts above the stored version, and the menu's refresh fetches
 * all of them. The portal is synced through a fresh management object before each step that relies
 * on component versions, and the server tables are edited between steps.
 */
package br.com.brivavio.mobilesolution.component;

import android.view.Menu;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brivavio.mobile.diabetes2013.DiabetesManagement;
import br.com.brivavio.mobilesolution.TestServer;
import br.com.brivavio.mobilesolution.component.alert.AlertActivity;

import com.actionbarsherlock.app.SherlockListFragment;
import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/** A screen syncs when the portal says its data is newer, from the version it stored. */
@RunWith(RobolectricTestRunner.class)
public class ComponentSyncTest {

	/**
	 * The call name counted on the server; each count is one alert sync the screen has run.
	 */
	private static final String SYNC = "alertItemServiceMobile.getAllAvailableAlertItemsFromContentAndAccountByReferenceVersion";

	@Test
	public void laterSyncsAskForTheChangesSinceTheStoredVersionAndRefreshAsksForAll() throws Exception {
		StubServer server = ComponentScreens.start();
		// Runs before the screen opens, so that the screen can compare against the portal's
		// version for ALERT.
		syncPortal();
		ListView list = list(open());
		ComponentScreens.rows(list, 2);
		// One sync so far, from the first open.
		assertEquals(1, ComponentScreens.calls(server, SYNC));

		// the portal still says version 2: opening again shows the stored alerts without a sync
		ActivityController<AlertActivity> controller = ComponentScreens.open(AlertActivity.class,
				ComponentScreens.intent(AlertActivity.class, "ALERT", "Alertas"));
		ComponentScreens.rows(list(controller.get()), 2);
		assertEquals(1, ComponentScreens.calls(server, SYNC));

		// version 3 changes an alert and adds one; an alert left at version 1 is not a change
		List<Map<String, Object>> alerts = server.table("alertItems");
		StubServer.find(alerts, "alertItemId", 92).put("title", "Intervalo adiado");
		StubServer.find(alerts, "alertItemId", 92).put("version", 3);
		alerts.add(alert(94, "Encerramento", "2013-11-14T12:00", 3));
		alerts.add(alert(95, "Credenciamento", "2013-11-14T09:00", 1));
		// Row 12 is the ALERT component; moving it to version 3 on the portal is what the screen
		// compares with its stored version 2.
		StubServer.find(server.table("components"), "contentComponentId", 12).put("version", 3);
		// Resyncs the portal so the local component row carries version 3.
		syncPortal();

		// Recreating the screen runs its start again, and this time it sees version 3 and syncs.
		controller.recreate();
		list = ComponentScreens.rows(list(controller.get()), 3);
		// Newest first by creationDate: 94 is new, 92 has its new title, and Abertura is oldest;
		// 95 is missing because its version 1 is not above the stored 2.
		assertEquals("[Encerramento, Intervalo adiado, Abertura]", titles(list));
		// The second sync, from the recreate.
		assertEquals(2, ComponentScreens.calls(server, SYNC));

		// the refresh item, as the action bar builds the options menu and a tap invokes it
		Menu menu = new MenuBuilder(controller.get());
		controller.get().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// Id 1 is the refresh item, as the full reload asserted below shows.
		menu.performIdentifierAction(1, 0);
		list = ComponentScreens.rows(list(controller.get()), 4);
		// The full reload brings in 95 as well; its 09:00 time puts it between Intervalo adiado at
		// 10:00 and Abertura at 00:30.
		assertEquals("[Encerramento, Intervalo adiado, Credenciamento, Abertura]", titles(list));
	}

	private static AlertActivity open() {
		// Opens the alert screen with the intent a grid tile builds, set up through resume.
		return ComponentScreens.open(AlertActivity.class, ComponentScreens.intent(AlertActivity.class, "ALERT", "Alertas")).get();
	}

	private static ListView list(AlertActivity activity) {
		// The list belongs to the fragment with this id, so it is looked up again after every
		// recreate.
		return ((SherlockListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.alertListFragment)).getListView();
	}

	/**
	 * Builds a server alert row for content 5648 and component ALERT; its version decides which
	 * sync picks it up.
	 */
	private static Map<String, Object> alert(long id, String title, String creationDate, long version) {
		Map<String, Object> alert = new LinkedHashMap<String, Object>();
		alert.put("alertItemId", id);
		alert.put("contentId", ComponentScreens.CONTENT_ID);
		alert.put("_componentCode", "ALERT");
		alert.put("title", title);
		alert.put("creationDate", creationDate);
		alert.put("version", version);
		alert.put("lastModifiedAction", "INSERT");
		return alert;
	}

	private static void syncPortal() throws Exception {
		final TestServer.Recorder ui = new TestServer.Recorder();
		// A fresh management object with its own recorder, so any callback at all means this sync
		// has reported back.
		new DiabetesManagement(RuntimeEnvironment.getApplication(), ui).getPortalManagement().synchronize(ComponentScreens.CONTENT_ID);
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return ui.count() > 0;
			}
		});
	}

	/**
	 * Reads the titles of the laid-out child rows in screen order rather than the adapter's items,
	 * so only rows that are drawn count.
	 */
	private static String titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.alertItemTitle)).getText().toString());
		}
		return titles.toString();
	}
}
