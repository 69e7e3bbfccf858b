/*
 * Shows ComponentItemPortalBaseFragment inside a test activity, Portal, and checks the components
 * it lists: their order and labels, the alert's icon and badge, that it calls the server's sync
 * unless the intent says "sincronized", and that offline it still shows the stored components with
 * a network error toast. open builds a Portal from the intent extras, grid waits until the grid
 * shows a given number of tiles, and labels reads their texts in order. Server calls are counted
 * with ComponentScreens.calls under the SYNC operation name.
 */
package br.com.brivavio.mobilesolution.component;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.TestServer;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.Component;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;
import br.com.brivavio.mobilesolution.uikit.view.BadgeView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComponentItemPortalBaseFragmentTest {

	/**
	 * The server operation whose calls the tests count.
	 */
	private static final String SYNC = "contentServiceMobile.getComponentsPlatformInfoForPortalFromContentAndAcount";

	/** An activity of the portal, as the content screens' START_COMPONENT_PORTAL intents would start it. */
	public static class Portal extends SherlockFragmentActivity {
		/**
		 * Kept in a field so the tests can reach the fragment's grid.
		 */
		ComponentItemPortalBaseFragment fragment = new ComponentItemPortalBaseFragment();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Adds the fragment as the activity's whole content.
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	@Test
	public void showsTheContentsComponentsSyncedUnlessToldTheyAreSynchronized() throws Exception {
		StubServer server = ComponentScreens.start();
		GridView grid = grid(open(false), 3);
		// Opening with "sincronized" false makes one sync call.
		assertEquals(1, ComponentScreens.calls(server, SYNC));
		// by order, then label; the alternate label wins; QR is not for Android; MAP is another content's
		assertEquals("[Alertas, Informacoes, Onde]", labels(grid));
		View alerts = grid.getChildAt(0);
		AsyncImageViewGroup icon = (AsyncImageViewGroup) alerts.findViewWithTag("componentIcon");
		assertEquals(Component.getDefaultIconComponent("ALERT"), shadowOf(icon.getImageView().getDrawable()).getCreatedFromResId());
		BadgeView badge = (BadgeView) ((android.view.ViewGroup) icon.getParent()).getChildAt(1);
		// The badge is the second child of the icon's parent and shows one pending item.
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());

		// told they are synchronized, it shows what is stored and asks nothing
		server.table("components").remove(StubServer.find(server.table("components"), "contentComponentId", 13));
		// After component 13 is removed on the server, an open told it is synchronized still shows
		// the three stored tiles and the call count stays 1.
		grid(open(true), 3);
		assertEquals(1, ComponentScreens.calls(server, SYNC));

		// Unsynchronized again, it calls the server a second time and shows the two components
		// left.
		grid(open(false), 2);
		assertEquals(2, ComponentScreens.calls(server, SYNC));
	}

	@Test
	public void offlineShowsTheStoredComponentsAndSaysTheNetworkFailed() throws Exception {
		ComponentScreens.start();
		// A first online open stores three components before the endpoint is cut.
		grid(open(false), 3);
		TestServer.pointAt(RuntimeEnvironment.getApplication(), TestServer.DEAD_ENDPOINT);
		Portal portal = open(false);
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals(portal.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		// The stored components are still listed, in the same order.
		assertEquals("[Alertas, Informacoes, Onde]", labels(grid(portal, 3)));
	}

	/**
	 * "sincronized" is the extra's key as spelled here.
	 */
	private static Portal open(boolean sincronized) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Portal.class);
		intent.putExtra("contentId", ComponentScreens.CONTENT_ID);
		intent.putExtra("sincronized", sincronized);
		intent.putExtra("contentBanner", ComponentScreens.BANNER);
		return Robolectric.buildActivity(Portal.class, intent).setup().get();
	}

	/** The portal's grid, once it shows the given number of components. */
	private static GridView grid(final Portal portal, final int count) throws Exception {
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				GridView grid = portal.fragment.getGridView();
				// Both the adapter count and the child count must match, so the tiles are laid out
				// and not only loaded.
				return grid != null && grid.isShown() && grid.getAdapter().getCount() == count && grid.getChildCount() == count;
			}
		});
		return portal.fragment.getGridView();
	}

	/**
	 * Reads each tile's label in child order, formatted by List.toString as "[a, b, c]".
	 */
	private static String labels(GridView grid) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.labelComponentPortalItem)).getText().toString());
		}
		return labels.toString();
	}
}
