/*
 * Checks device sync against the stub server. A new install registers once, and a later start
 * looks the device up by uid. A device already known on the server is updated, and a server that
 * cannot be reached is reported as a network failure. Each test gets a fresh server from setUp;
 * the delegate counts onRegistered calls, and a Recorder collects what the UI side is told.
 */
package br.com.brivavio.mobilesolution.device;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import br.com.brivavio.mobile.diabetes2013.DiabetesManagement;
import br.com.brivavio.mobilesolution.TestServer;
import br.com.brivavio.mobilesolution.core.NetwordFailException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagementTest {

	private Context context;
	private StubServer server;
	/**
	 * Shared by the delegate and the assertions; it counts how many syncs ended with onRegistered.
	 */
	private final AtomicInteger registered = new AtomicInteger();
	private final DeviceManagement.DeviceDelegate delegate = new DeviceManagement.DeviceDelegate() {
		@Override
		public void onRegistered() {
			registered.incrementAndGet();
		}
	};

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		server = TestServer.start(context);
	}

	@Test
	public void newInstallRegistersOnceAndLaterStartsReuseTheDevice() throws Exception {
		// No UI object is passed to DiabetesManagement; the Recorder goes to synchronize instead.
		final DeviceManagement management = new DiabetesManagement(context, null).getDeviceManagement();
		TestServer.Recorder ui = new TestServer.Recorder();
		management.synchronize(delegate, ui);
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return management.getLocalDevice() != null;
			}
		});
		assertEquals(1, registered.get());
		// The server must see exactly one registerNewDevice call, with a checkin logged along the
		// way.
		assertEquals(1, Collections.frequency(server.getCalls(), "deviceServiceMobile.registerNewDevice"));
		assertTrue(server.getCalls().contains("applicationLogAccessServiceMobile.checkin"));
		List<Map<String, Object>> devices = server.table("devices");
		// The server's first device row must hold the same identifier the app keeps as its local
		// device.
		assertEquals(management.getLocalDevice().getUniqueIdentifier(), devices.get(0).get("uniqueIdentifier"));
		// not the fixed address that Android 6 and later give every app in place of the hardware one
		assertNotEquals("02:00:00:00:00:00", devices.get(0).get("uniqueIdentifier"));

		// A fresh DiabetesManagement stands for a later start of the app. The counts below are
		// read straight after this call with no await, so the callback and the lookup must have
		// happened by the time it returns.
		new DiabetesManagement(context, null).getDeviceManagement().synchronize(delegate, ui);
		assertEquals(2, registered.get());
		// The second start looks the device up by uid once, and onRegistered fires again, making
		// 2.
		assertEquals(1, Collections.frequency(server.getCalls(), "deviceServiceMobile.loadDeviceByUidDeviceCode"));
		assertTrue(ui.errors.isEmpty());
	}

	@Test
	public void knownDeviceOnNewInstallIsUpdated() throws Exception {
		Map<String, Object> known = new java.util.HashMap<String, Object>();
		// The seeded row carries the identifier this device computes, with an old systemVersion,
		// so the new install finds itself already on the server.
		known.put("uniqueIdentifier", DeviceManagement.currentXDSDevice(context).getUniqueIdentifier());
		known.put("systemVersion", "2.3");
		server.table("devices").add(known);
		new DiabetesManagement(context, null).getDeviceManagement().synchronize(delegate, new TestServer.Recorder());
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return registered.get() == 1;
			}
		});
		assertTrue(server.getCalls().contains("deviceServiceMobile.updateDeviceDetails"));
		// The stub server updates the very map added above, so the new release is read from known
		// itself.
		assertEquals(android.os.Build.VERSION.RELEASE, known.get("systemVersion"));
	}

	@Test
	public void serverDownReportsNetworkFailure() throws Exception {
		// Points the app at an endpoint that never answers; the server from setUp keeps running
		// but gets no calls.
		TestServer.pointAt(context, TestServer.DEAD_ENDPOINT);
		final TestServer.Recorder ui = new TestServer.Recorder();
		new DiabetesManagement(context, null).getDeviceManagement().synchronize(delegate, ui);
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return ui.count() > 0;
			}
		});
		// The first error must be a NetwordFailException carrying a message, and no registration
		// may be reported.
		assertTrue(ui.errors.get(0) instanceof NetwordFailException);
		assertNotNull(ui.errors.get(0).getMessage());
		assertEquals(0, registered.get());
	}
}
