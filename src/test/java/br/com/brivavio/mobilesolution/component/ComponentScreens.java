package br.com.brivavio.mobilesolution.component;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import br.com.brivavio.mobilesolution.TestServer;
import br.com.brivavio.mobilesolution.foundation.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the component screens as the home screen does, against the server replacement. */
public class ComponentScreens {

	public static final long CONTENT_ID = 5648L;
	public static final String BANNER = "https://s3.amazonaws.com/mobapp-test/5648/banner.png";

	/** The server, and the settings the home screen copies from the application's record. */
	public static StubServer start() throws Exception {
		StubServer server = TestServer.start(RuntimeEnvironment.getApplication());
		Constants.APPLICATION_NAME = "Diabetes 2013";
		Constants.AMAZON_ACCESS_KEY = "AKTEST";
		Constants.AMAZON_SECRET_KEY = "SECRETTEST";
		Constants.AMAZON_BUCKET_NAME = "mobapp-test";
		return server;
	}

	/** The intent of a grid tile (DiabetesMainActivity.onClick). */
	public static Intent intent(Class<? extends Activity> screen, String code, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("contentId", Long.valueOf(CONTENT_ID));
		intent.putExtra("bannerUrl", BANNER);
		intent.putExtra("componentDefinitionCode", code);
		intent.putExtra("componentName", name);
		ByteArrayOutputStream icon = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, icon);
		intent.putExtra("componentIconDrawableBytes", icon.toByteArray());
		return intent;
	}

	public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Waits for background work, letting the main looper run and the views lay out meanwhile. */
	public static void await(final Callable<Boolean> condition) throws Exception {
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				return condition.call();
			}
		});
	}

	/** Waits until the list shows the given number of rows, laid out. */
	public static ListView rows(final ListView list, final int count) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count && list.isShown() && list.getChildCount() == count;
			}
		});
		return list;
	}

	/** Taps a row of the list. */
	public static void tap(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The number of times the server answered the named call. */
	public static int calls(StubServer server, String name) {
		int count = 0;
		for (String call : server.getCalls()) {
			if (call.equals(name)) {
				count++;
			}
		}
		return count;
	}
}
