/*
 * Tests of the map screen. The first test adds a MAP component row, version 2, for content 5648 to
 * the stub server and synchronizes it, waiting until the recorder has seen a UI call. It then
 * opens the screen and checks the picture from the S3 stub, the hidden progress and the kept
 * version. Next it writes a different image into the image cache under the picture's key and
 * reopens, expecting the cached image. The second test points a map image row at an object missing
 * from the bucket and expects the progress hidden and the general error toast. picture() is the
 * shared wait for a shown drawable.
 */
package br.com.brivavio.mobilesolution.component.map;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import br.com.brivavio.mobilesolution.TestServer;
import br.com.brivavio.mobilesolution.component.ComponentItemPortalManagement;
import br.com.brivavio.mobilesolution.component.ComponentScreens;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.view.ImageDownloaderDemo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

	@Test
	public void showsTheContentsMapFromS3ThenFromTheCacheAndKeepsTheItemsVersion() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		StubServer server = ComponentScreens.start();
		Map<String, Object> portal = new LinkedHashMap<String, Object>();
		portal.put("contentId", 5648);
		portal.put("contentComponentId", 15);
		portal.put("componentDefinitionCode", "MAP");
		portal.put("label", "Mapa");
		portal.put("version", 2);
		portal.put("versionAndroid", 1);
		// This row's version 2 is the value later expected as the locally kept version.
		server.table("components").add(portal);
		final TestServer.Recorder ui = new TestServer.Recorder();
		// The recorder counts the UI callbacks of the synchronization; waiting for a first one
		// keeps the screen from opening before the component is stored.
		new ComponentItemPortalManagement(context, ui).synchronize(5648);
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return ui.count() > 0;
			}
		});

		MapActivity activity = open();
		// The two intrinsic widths tell the sources apart: 200 for the image served by the S3
		// stub, 40 for venue.png written into the cache below.
		assertEquals(200, picture(activity).getDrawable().getIntrinsicWidth());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.mapProgressBar).getVisibility());
		assertFalse(activity.progressDialog.isShowing());
		// A second manager, built without a recorder, reads back what the synchronization stored.
		assertEquals(2, new ComponentItemPortalManagement(context).findByContentIdAndComponentDefinitionCode(5648, "MAP").getVersionLocal());

		// what the cache holds for the picture's key is shown the next time, not S3's copy
		new ImageDownloaderDemo(Constants.AMAZON_BUCKET_NAME, Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY, Constants.APPLICATION_NAME)
				.saveBitmapCacheDir("5648/map.png", new FileInputStream("src/test/data/s3/mobapp-test/5648/venue.png"));
		// Reopening the screen after the cache write shows the 40-pixel cached image, not the
		// 200-pixel S3 image.
		assertEquals(40, picture(open()).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void aMapMissingOnS3HidesTheProgressAndSaysSo() throws Exception {
		StubServer server = ComponentScreens.start();
		// the map's picture is not in the bucket
		StubServer.find(server.table("mapImages"), "id", 3).put("imageUrl", "https://s3.amazonaws.com/mobapp-test/5648/planta.png");
		final MapActivity activity = open();
		// The progress bar goes invisible at the end of the load even when it fails, so it marks
		// when the error toast can be read.
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.mapProgressBar).getVisibility() == View.INVISIBLE;
			}
		});
		assertEquals(activity.getString(R.string.general_error_message), ShadowToast.getTextOfLatestToast());
	}

	private static MapActivity open() {
		return ComponentScreens.open(MapActivity.class, ComponentScreens.intent(MapActivity.class, "MAP", "Mapa")).get();
	}

	/** The map's picture, once shown. */
	public static ImageView picture(MapActivity activity) throws Exception {
		final ImageView map = (ImageView) activity.findViewById(R.id.mapAsyncImageView);
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are checked, so the caller reads the width of a drawable that is
				// actually set on a visible view.
				return map.getVisibility() == View.VISIBLE && map.getDrawable() != null;
			}
		});
		return map;
	}
}
