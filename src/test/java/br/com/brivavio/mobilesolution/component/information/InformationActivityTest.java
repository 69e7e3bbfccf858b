/*
 * Robolectric tests of the information screen, each opened on the stub server with the intent a
 * tile sends. The first test waits for the WebView to receive its data, then checks the escaped
 * HTML. It also checks that the WebViewClient turns mailto and tel links into ACTION_SEND and
 * ACTION_DIAL intents. The offline test loads the page once so a copy is stored, then points the
 * app at a dead endpoint and reopens the screen. It then expects the network-error toast and the
 * stored content. loaded() is the shared wait for a loadData call.
 */
package br.com.brivavio.mobilesolution.component.information;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.brivavio.mobilesolution.TestServer;
import br.com.brivavio.mobilesolution.component.ComponentScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

	@Test
	public void showsTheContentsFirstPageAndOpensMailAndDialer() throws Exception {
		ComponentScreens.start();
		InformationActivity activity = open();
		WebView page = (WebView) activity.findViewById(R.id.informationWebview);
		// The wait comes first, so the visibility checks below see the screen after loading, not
		// while it runs.
		ShadowWebView shadowPage = loaded(page);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.informationProgressBar).getVisibility());
		// item 51, the lowest id of the content; the text escaped for loadData ("\" as %5C)
		assertEquals("<%3fxml version=\"1.0\" encoding=\"UTF-8\" %3f><p>50%25 da 1a edicao %231%3f C:%5Ceventos</p>"
				+ "<a href=\"mailto:contato@diabetes.example\">e-mail</a>", shadowPage.getLastLoadData().data);

		WebViewClient client = shadowPage.getWebViewClient();
		ShadowActivity screen = shadowOf(activity);
		// True means the client handles the link itself instead of letting the WebView navigate;
		// the mailto address becomes the one EXTRA_EMAIL entry of the SEND intent.
		assertEquals(true, client.shouldOverrideUrlLoading(page, "mailto:contato@diabetes.example"));
		Intent mail = screen.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "contato@diabetes.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The return value is not checked here; only the DIAL intent started with the tel: URI is.
		client.shouldOverrideUrlLoading(page, "tel:1133334444");
		Intent dial = screen.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:1133334444", dial.getDataString());
	}

	@Test
	public void offlineShowsTheStoredPageAndSaysTheNetworkFailed() throws Exception {
		ComponentScreens.start();
		// This first open, against the live stub server, is what stores the page; without it the
		// offline open would have no copy to show.
		loaded((WebView) open().findViewById(R.id.informationWebview));
		TestServer.pointAt(RuntimeEnvironment.getApplication(), TestServer.DEAD_ENDPOINT);
		InformationActivity activity = open();
		// The toast comes after the failed fetch, so its text is read only once one exists.
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertTrue(loaded((WebView) activity.findViewById(R.id.informationWebview)).getLastLoadData().data.contains("50%25 da 1a edicao"));
	}

	private static InformationActivity open() {
		return ComponentScreens.open(InformationActivity.class, ComponentScreens.intent(InformationActivity.class, "INFORMATION", "Informacoes")).get();
	}

	/**
	 * Polls until the shadow records a loadData call, then returns the shadow so callers can read
	 * what was loaded; the local is final so the anonymous Callable can capture it.
	 */
	private static ShadowWebView loaded(WebView page) throws Exception {
		final ShadowWebView shadowPage = shadowOf(page);
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowPage.getLastLoadData() != null;
			}
		});
		return shadowPage;
	}
}
