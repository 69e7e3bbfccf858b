/*
 * Covers the web pages screen: its list, built from the stub server's data, and the detail screen
 * that each tapped row opens. A page with a URL is loaded from that URL, and one without is loaded
 * from its HTML body. detail() checks the extras that every detail intent must carry and builds
 * the detail activity from that intent.
 */
package br.com.brivavio.mobilesolution.component.webview;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentScreens;

import com.actionbarsherlock.app.SherlockListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

	@Test
	public void listsThePagesAndOpensTheUrlOrTheBodyOfTheTappedOne() throws Exception {
		// The stub server's base address, under which the Programa page's URL is expected.
		String base = ComponentScreens.start().getBase();
		WebviewActivity activity = ComponentScreens.open(WebviewActivity.class,
				ComponentScreens.intent(WebviewActivity.class, "WEBVIEW", "Paginas")).get();
		ListView list = ((SherlockListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.webviewListFragment)).getListView();
		// by orderBy: the deleted page and the other component's page are left out
		ComponentScreens.rows(list, 2);
		assertEquals("Regulamento", name(list.getChildAt(0)));
		assertEquals("Programa", name(list.getChildAt(1)));
		// a row without icon, reused for one with an icon, shows the icon again
		View reused = list.getAdapter().getView(0, list.getChildAt(1), list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.webviewImageContainer).getVisibility());

		// Row 1 is Programa, which has a URL, so its detail loads that URL.
		ComponentScreens.tap(list, 1);
		ShadowWebView page = detail(shadowOf(activity).getNextStartedActivity());
		assertEquals(base + "/files/programa.html", page.getLastLoadedUrl());

		ComponentScreens.tap(list, 0);
		page = detail(shadowOf(activity).getNextStartedActivity());
		// No URL is loaded for Regulamento; its body goes through loadData instead. The ? of the
		// XML declaration arrives as %3f because loadData's data is read as part of a URL.
		assertNull(page.getLastLoadedUrl());
		assertEquals("<%3fxml version=\"1.0\" encoding=\"UTF-8\" %3f><h1>Regulamento</h1>", page.getLastLoadData().data);
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.webviewItemName)).getText().toString();
	}

	private static ShadowWebView detail(Intent intent) {
		// Every detail intent must carry the banner URL and the component's name, here Paginas
		// from the list's own intent.
		assertEquals(ComponentScreens.BANNER, intent.getStringExtra("bannerUrl"));
		assertEquals("Paginas", intent.getStringExtra("componentName"));
		WebviewDetailActivity detail = Robolectric.buildActivity(WebviewDetailActivity.class, intent).setup().get();
		return shadowOf((WebView) detail.findViewById(R.id.webviewDetailWebview));
	}
}
