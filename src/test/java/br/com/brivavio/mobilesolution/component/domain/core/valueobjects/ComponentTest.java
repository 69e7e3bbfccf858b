/*
 * Checks how Component decides on syncing from the portal rows of content 5648. The server version
 * comes from the portal, a version saved locally survives later portal syncs, and a raised server
 * version makes the component due again. A reset requested on the portal makes the next forced
 * version 0 just once, and a code with no portal row is always due. setUp starts the stub server
 * and syncs the portal once before each test builds Components.
 */
package br.com.brivavio.mobilesolution.component.domain.core.valueobjects;

import android.content.Context;

import br.com.brivavio.mobile.diabetes2013.DiabetesManagement;
import br.com.brivavio.mobilesolution.TestServer;
import br.com.brivavio.mobilesolution.component.ComponentItemPortalManagement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A component's sync versions live on the portal row of its content and definition code. */
@RunWith(RobolectricTestRunner.class)
public class ComponentTest {

	private Context context;
	private StubServer server;
	private ComponentItemPortalManagement portal;
	/**
	 * One recorder serves every sync in a test, so each wait compares against the count taken just
	 * before that sync.
	 */
	private final TestServer.Recorder ui = new TestServer.Recorder();

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		server = TestServer.start(context);
		portal = new DiabetesManagement(context, ui).getPortalManagement();
		syncPortal();
	}

	@Test
	public void savedVersionIsKeptAcrossPortalSyncsUntilTheServerMovesOn() throws Exception {
		Component alert = new Component(context, "ALERT", 0, 5648, null);
		// Portal row 12 starts at version 2 and nothing has been saved locally yet, so a sync is
		// due.
		assertEquals(2, alert.getVersionServer());
		assertTrue(alert.mustToBeSynchronize());

		// Saving 2 makes local equal to server; the portal sync that follows must not overwrite
		// the saved version.
		alert.saveLastVersionSynchronized(2);
		syncPortal();
		assertFalse(new Component(context, "ALERT", 0, 5648, null).mustToBeSynchronize());

		// Moving the server to 3 while local stays at 2 makes the component due again.
		StubServer.find(server.table("components"), "contentComponentId", 12).put("version", 3);
		syncPortal();
		Component later = new Component(context, "ALERT", 0, 5648, null);
		assertEquals(2, later.getVersionLocal());
		assertTrue(later.mustToBeSynchronize());
	}

	@Test
	public void resetAskedOnThePortalRestartsFromZeroOnce() throws Exception {
		Map<String, Object> row = StubServer.find(server.table("components"), "contentComponentId", 11);
		// A reset request date on row 11, the INFORMATION row.
		row.put("resetRequestAndroid", "2013-11-10T10:00");
		syncPortal();
		Component information = new Component(context, "INFORMATION", 0, 5648, null);
		// The first call returns 0 instead of the given 4 and the second returns 4, so a single
		// call uses up the reset.
		assertEquals(0, information.getForceNeedSinchonizeVersion(4));
		assertEquals(4, information.getForceNeedSinchonizeVersion(4));
	}

	@Test
	public void componentWithoutPortalRowAlwaysSyncs() {
		// SPEAKER has no portal row for content 5648.
		Component unknown = new Component(context, "SPEAKER", 0, 5648, null);
		assertTrue(unknown.mustToBeSynchronize());
		// With no row, the given version comes back unchanged: 9 gives 9.
		assertEquals(9, unknown.getForceNeedSinchonizeVersion(9));
	}

	private void syncPortal() throws Exception {
		// Counted before the call, so the wait needs a fresh callback from this sync.
		final int before = ui.count();
		portal.synchronize(5648);
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return ui.count() > before;
			}
		});
	}
}
