/*
 * Robolectric tests of the launcher activity running against a stub server. Each test launches the
 * home screen through HomeScreen.launch, using either the stub's endpoint or
 * TestServer.DEAD_ENDPOINT. Tests edit the stub's "components" table to shape what the server
 * returns, then poll with ComponentScreens.await until background loading shows up in the views.
 * They cover device registration, the offline fallback, the menu refresh and what tapping each
 * tile starts.
 */
package br.com.brivavio.mobile.diabetes2013;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Window;
import android.widget.GridView;

import br.com.brivavio.mobilesolution.TestServer;
import br.com.brivavio.mobilesolution.component.ComponentScreens;
import br.com.brivavio.mobilesolution.component.information.InformationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiabetesMainActivityTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Started before each test, so every test gets its own stub whose tables it can change.
		server = TestServer.start(RuntimeEnvironment.getApplication());
	}

	@Test
	public void startRegistersTheDeviceAndShowsTheContentsComponentsThenTheStoredOnes() throws Exception {
		final DiabetesMainActivity home = HomeScreen.launch(server.getAmfEndpoint(), server.getBase()).get();
		GridView grid = HomeScreen.tiles(home, 3);
		// describe gives one line per tile, with the badge text in parentheses when the badge is
		// visible, so "Alertas (1)" is the alerts tile showing a badge of 1.
		assertEquals("Alertas (1)\nInformacoes\nOnde\n", HomeScreen.describe(grid));
		// getCalls holds the names of the service methods the app has called on the stub.
		assertTrue(server.getCalls().contains("deviceServiceMobile.registerNewDevice"));
		// The banner image loads in the background, so the test polls for it instead of asserting
		// at once.
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return HomeScreen.bannerShown(home);
			}
		});

		// a second start shows what is stored, though the server can't be reached
		DiabetesMainActivity again = HomeScreen.launch(TestServer.DEAD_ENDPOINT, server.getBase()).get();
		// The dead endpoint cannot answer, so these three tiles can only come from what the first
		// launch kept.
		assertEquals("Alertas (1)\nInformacoes\nOnde\n", HomeScreen.describe(HomeScreen.tiles(again, 3)));
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(again.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstStartWithTheServerDownOffersOnlyToClose() throws Exception {
		// With no earlier launch in this test, nothing is stored and the activity falls back to
		// the error dialog.
		final DiabetesMainActivity home = HomeScreen.launch(TestServer.DEAD_ENDPOINT, server.getBase()).get();
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.internet_error), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the main looper run whatever the click posted before isFinishing is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(home.isFinishing());
	}

	@Test
	public void refreshReloadsTheGridFromTheServer() throws Exception {
		DiabetesMainActivity home = HomeScreen.launch(server.getAmfEndpoint(), server.getBase()).get();
		HomeScreen.tiles(home, 3);
		// Removing the row with contentComponentId 13 is what drops the Onde tile after the
		// refresh.
		server.table("components").remove(StubServer.find(server.table("components"), "contentComponentId", 13));
		RoboMenu menu = new RoboMenu(home);
		// The options menu has to be filled by the activity before the refresh item can be found
		// and clicked.
		home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		((RoboMenuItem) menu.findItem(R.id.menuAACDMainRefresh)).click();
		assertEquals("Alertas (1)\nInformacoes\n", HomeScreen.describe(HomeScreen.tiles(home, 2)));
	}

	@Test
	public void tilesOpenTheirScreensUnlessTheAppIsTooOldOrTheCodeUnknown() throws Exception {
		// Adds a SPEAKER tile needing app version 3 and a QRCODE_2 tile, so five tiles are
		// expected in all.
		server.table("components").add(component(15, "SPEAKER", "Palestrantes", 3));
		server.table("components").add(component(16, "QRCODE_2", "QR", 1));
		DiabetesMainActivity home = HomeScreen.launch(server.getAmfEndpoint(), server.getBase()).get();
		GridView grid = HomeScreen.tiles(home, 5);

		tap(grid, "Informacoes");
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(InformationActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Long.valueOf(5648), intent.getSerializableExtra("contentId"));
		assertEquals("INFORMATION", intent.getStringExtra("componentDefinitionCode"));
		assertEquals("Informacoes", intent.getStringExtra("componentName"));
		assertEquals("https://s3.amazonaws.com/mobapp-test/5648/banner.png", intent.getStringExtra("bannerUrl"));
		// The tile's icon travels to the next screen as bytes, so it only has to be present here.
		assertNotNull(intent.getByteArrayExtra("componentIconDrawableBytes"));

		tap(grid, "Palestrantes");
		// Palestrantes asks for a newer app version, so nothing starts and the new-version dialog
		// is shown.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(home.getString(R.string.component_new_version_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		tap(grid, "QR");
		// QRCODE_2 has no screen mapped to it, so tapping it starts nothing.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	private static void tap(GridView grid, String label) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (label.equals(HomeScreen.label(grid.getChildAt(i)))) {
				// The position and adapter id are passed the way a real tap would pass them, so
				// the activity's item click handler sees the same arguments.
				grid.performItemClick(grid.getChildAt(i), i, grid.getAdapter().getItemId(i));
				return;
			}
		}
		// The label goes into the error, so a missing tile fails the test with its name.
		throw new AssertionError(label);
	}

	/**
	 * Builds a row for the stub's "components" table using the column names the server returns.
	 * Every added tile shares content 5648 and order 9.
	 */
	private static Map<String, Object> component(long id, String code, String label, long versionAndroid) {
		Map<String, Object> component = new HashMap<String, Object>();
		component.put("contentId", 5648L);
		component.put("contentComponentId", id);
		component.put("componentDefinitionCode", code);
		component.put("label", label);
		component.put("orderBy", 9L);
		component.put("versionAndroid", versionAndroid);
		return component;
	}
}
