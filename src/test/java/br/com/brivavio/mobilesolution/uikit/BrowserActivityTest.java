/*
 * Robolectric tests of BrowserActivity, which loads the page URL from its intent into a WebView
 * with a banner above it. The banner comes either from a drawable resource id or from a URL served
 * by the test server. The open() helper sends the banner under a key chosen by the test, and
 * banner() finds the banner's image view.
 */
package br.com.brivavio.mobilesolution.uikit;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.brivavio.mobilesolution.component.ComponentScreens;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

	@Test
	public void showsThePageUnderTheGivenBanner() throws Exception {
		// getBase is the test server's address, so pages and banners are served locally.
		String base = ComponentScreens.start().getBase();
		BrowserActivity activity = open(base + "/files/sobre.html", "bannerResource", R.drawable.no_image);
		ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.uikitWebview));
		assertEquals(base + "/files/sobre.html", page.getLastLoadedUrl());
		// The page is loaded with a no-cache header, so stale copies are not shown.
		assertEquals("no-cache", page.getLastAdditionalHttpHeaders().get("Cache-Control"));
		ImageView banner = banner(activity);
		assertEquals(R.drawable.no_image, shadowOf(banner.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void bannerOutsideS3ComesFromTheWeb() throws Exception {
		String base = ComponentScreens.start().getBase();
		final ImageView banner = banner(open(base + "/files/sobre.html", "bannerUrl", base + "/files/banner.png"));
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return banner.getDrawable() != null && banner.getVisibility() == View.VISIBLE;
			}
		});
		// The drawable is the 64-pixel-wide image the test server returns, not a placeholder.
		assertEquals(64, banner.getDrawable().getIntrinsicWidth());
	}

	private static BrowserActivity open(String actionUrl, String bannerKey, Object banner) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class);
		intent.putExtra("actionUrl", actionUrl);
		// An Integer goes in as a resource id and any other value as a String, so a value of
		// another type throws ClassCastException.
		if (banner instanceof Integer) {
			intent.putExtra(bannerKey, (Integer) banner);
		} else {
			intent.putExtra(bannerKey, (String) banner);
		}
		return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
	}

	private static ImageView banner(BrowserActivity activity) {
		LinearLayout bannerView = (LinearLayout) activity.findViewById(R.id.uikitBrowserBannerView);
		assertEquals(View.VISIBLE, bannerView.getVisibility());
		// The image view is inside the first child of the banner layout.
		return ((AsyncImageViewGroup) bannerView.getChildAt(0)).getImageView();
	}
}
