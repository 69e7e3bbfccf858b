package br.com.brivavio.mobilesolution;

import android.content.Context;

import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.foundation.UserDefaults;
import br.com.brivavio.mobilesolution.foundation.domain.core.valueobjects.WhoisVO;
import br.com.brivavio.mobilesolution.uikit.manager.ApplicationClientVersionManagement;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.fail;

/**
 * The server replacement, started once and seeded again for each test from src/test/data, and the
 * settings the app's start makes before it calls the server.
 */
public class TestServer {

	public static final String DEAD_ENDPOINT = "http://127.0.0.1:9/messagebroker/amf";

	private static StubServer server;

	public static synchronized StubServer start(Context context) throws Exception {
		if (server == null) {
			server = StubServer.start(new File("src/test/data/data.json"), 0);
			System.setProperty("s3.endpoint", server.getBase());
		}
		server.load();
		pointAt(context, server.getAmfEndpoint());
		return server;
	}

	/** As DiabetesMainActivity.onCreate: the application code, no user yet, and the AMF endpoint. */
	public static void pointAt(Context context, String endpoint) {
		Constants.APPLICATION_CODE = "br.com.brivavio.mobile.diabetes2013";
		Constants.ENDPOINT_AMF = endpoint;
		WhoisVO.getInstance().applicationCode = Constants.APPLICATION_CODE;
		WhoisVO.getInstance().accountId = 0L;
		UserDefaults.getInstance().setCurrentUser("0");
		new ApplicationClientVersionManagement(context);
	}

	/** Waits for work on other threads, running the main looper meanwhile. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** An UpdateUIDelegate that keeps what it is told. */
	public static class Recorder implements UpdateUIDelegate {
		public final List<Object> done = new ArrayList<Object>();
		public final List<Exception> errors = new ArrayList<Exception>();

		@Override
		public synchronized void done(Object result) {
			done.add(result);
		}

		@Override
		public synchronized void error(Exception exception) {
			errors.add(exception);
		}

		public synchronized int count() {
			return done.size() + errors.size();
		}
	}
}
