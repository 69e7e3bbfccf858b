/*
 * Checks that the weather screen loads its web page with the weatherCode extra as the p parameter
 * and takes its title from the intent. The shadow web view only records the URL, so the end of the
 * load is fired by hand to see the progress bar hidden.
 */
package br.com.brivavio.mobilesolution.component.weather;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import br.com.brivavio.mobilesolution.component.ComponentScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

	@Test
	public void loadsTheWeatherPageOfTheContentsCity() throws Exception {
		Intent intent = ComponentScreens.intent(WeatherActivity.class, "WEATHER", "Tempo");
		// The code is put as a long extra; 244L here becomes p=244 in the URL below.
		intent.putExtra("weatherCode", 244L);
		WeatherActivity activity = ComponentScreens.open(WeatherActivity.class, intent).get();
		WebView webview = (WebView) activity.findViewById(R.id.weatherWebview);
		ShadowWebView page = shadowOf(webview);
		assertEquals("http://www.cptec.inpe.br/widget/widget.php?p=244&w=v&c=909090&f=ffffff", page.getLastLoadedUrl());
		assertEquals("Tempo", activity.getSupportActionBar().getTitle());

		// Calls the screen's own WebViewClient, as a real load finishing would.
		page.getWebViewClient().onPageFinished(webview, page.getLastLoadedUrl());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.weatherProgressBar).getVisibility());
	}
}
