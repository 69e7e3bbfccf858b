/*
 * Exercises the content's advertisements under Robolectric with the stub server:
 * PublisherFragment's banner, AdvertisingPagerFragment's pager and
 * AdvertisingHorizontalListFragment's strip. advertisements() fetches the list from the server
 * through AdManagement and a TestServer.Recorder, and the pager and strip are built from that
 * list; intent() gives every screen the content id. The timings assume the first advertisement
 * stays one second and the second one hour, the amounts the pager test steps the main looper by.
 */
package br.com.brivavio.mobilesolution.advertise;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import br.com.brivavio.mobilesolution.TestServer;
import br.com.brivavio.mobilesolution.advertise.domain.core.valueobjects.AdvertisingVO;
import br.com.brivavio.mobilesolution.component.ComponentScreens;
import br.com.brivavio.mobilesolution.component.qrcode.QRCodeActivity;
import br.com.brivavio.mobilesolution.content.ContentScreens;
import br.com.brivavio.mobilesolution.uikit.listview.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The content's advertisements: the rotating banner, the pager and the strip. */
@RunWith(RobolectricTestRunner.class)
public class AdvertiseTest {

	/**
	 * The sites the two advertisements lead to, compared with the banner's current action.
	 */
	private static final String PHARMACY = "http://www.farmaciavida.example/";
	private static final String METER = "http://www.glicosimetro.example/";

	@Test
	public void theBannerShowsEachAdvertisementForItsExposureTimeAndKeepsThem() throws Exception {
		ComponentScreens.start();
		PublisherFragment publisher = new PublisherFragment();
		ActivityController<ContentScreens.Host> host = ContentScreens.host(publisher, intent());
		awaitBanner(publisher, PHARMACY);
		// out of sight past the pharmacy's second, the banner stays as it is
		host.pause();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PHARMACY, publisher.adContainer.getAction());
		host.resume();
		// the pharmacy's second, then the meter's hour
		awaitBanner(publisher, METER);
		// A banner click opens the current advertisement's site with ACTION_VIEW.
		publisher.adContainer.performClick();
		Intent site = shadowOf(host.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(METER, site.getDataString());
		host.destroy();

		// With the server unreachable, a new banner still reaches the pharmacy advertisement and a
		// toast is shown.
		TestServer.pointAt(RuntimeEnvironment.getApplication(), TestServer.DEAD_ENDPOINT);
		publisher = new PublisherFragment();
		host = ContentScreens.host(publisher, intent());
		awaitBanner(publisher, PHARMACY);
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		host.destroy();
	}

	@Test
	public void thePagerTurnsAfterEachExposureTimeAndWrapsAround() throws Exception {
		ComponentScreens.start();
		AdvertisingPagerFragment pager = ContentScreens.show(AdvertisingPagerFragment.newInstance(advertisements()), intent());
		ViewPager pages = (ViewPager) pager.getView().findViewById(R.id.advertiseViewPager);
		assertEquals(0, pages.getCurrentItem());
		// Trace: one second on page 0 turns to page 1; 3599 more seconds leaves it on 1; one more
		// second, completing the hour, wraps back to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, pages.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3599));
		assertEquals(1, pages.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, pages.getCurrentItem());
	}

	@Test
	public void aQRCodeAdvertisementOpensTheQRCodeScreenWithItsCode() throws Exception {
		ComponentScreens.start();
		AdvertisingHorizontalListFragment strip = ContentScreens.show(AdvertisingHorizontalListFragment.newInstance(advertisements()), intent());
		HorizontalListView list = (HorizontalListView) ((ViewGroup) strip.getView()).getChildAt(0);
		// The item at position 1 is the QR code advertisement; its actionCode is handed to
		// QRCodeActivity.
		list.performItemClick(list.getChildAt(1), 1, 82);
		Intent qr = shadowOf(strip.getActivity()).getNextStartedActivity();
		assertEquals(QRCodeActivity.class.getName(), qr.getComponent().getClassName());
		assertEquals("QR-EXPO-1", qr.getStringExtra("actionCode"));
	}

	/** As the screens of content 5648 are started. */
	private static Intent intent() {
		// Boxed as Long so the contentId extra is stored as a long.
		return new Intent().putExtra("contentId", Long.valueOf(ComponentScreens.CONTENT_ID));
	}

	/** The content's advertisements as they come from the server. */
	private static List<AdvertisingVO> advertisements() throws Exception {
		final TestServer.Recorder reply = new TestServer.Recorder();
		// The recorder receives the synchronize result; await polls until it has a done or an
		// error.
		AdManagement management = new AdManagement();
		management.setUpdateUIDelegate(reply);
		management.synchronize(RuntimeEnvironment.getApplication(), ComponentScreens.CONTENT_ID);
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return reply.count() > 0;
			}
		});
		// If the synchronize reported an error, done is empty and this get fails; the content is
		// expected to have exactly two advertisements.
		List<AdvertisingVO> advertisements = (List<AdvertisingVO>) reply.done.get(0);
		assertEquals(2, advertisements.size());
		return advertisements;
	}

	/**
	 * Polls until the banner's action is the given site.
	 */
	private static void awaitBanner(final PublisherFragment publisher, final String site) throws Exception {
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return site.equals(publisher.adContainer.getAction());
			}
		});
	}
}
