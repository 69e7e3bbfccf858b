/*
 * Robolectric tests of push message handling. setUp starts the stub, launches the home screen and
 * waits for its three tiles, so registration has begun before any test runs. Each test builds a
 * RECEIVE intent with push, runs GCMIntentService on it with handle, then waits with notification
 * for the posted notification. It then checks the notification's title, content intent or action
 * buttons, and the calls and tables the stub recorded.
 */
package br.com.brivavio.mobile.diabetes2013;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import br.com.brivavio.mobilesolution.TestServer;
import br.com.brivavio.mobilesolution.component.ComponentScreens;
import br.com.brivavio.mobilesolution.component.alert.AlertActivity;
import br.com.brivavio.mobilesolution.foundation.CancelNotificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	private StubServer server;
	private Application application;
	private DiabetesMainActivity home;

	@Before
	public void setUp() throws Exception {
		application = RuntimeEnvironment.getApplication();
		server = TestServer.start(application);
		home = HomeScreen.launch(server.getAmfEndpoint(), server.getBase()).get();
		// Waiting for the tiles means the launch has finished, including the service start the
		// first test reads.
		HomeScreen.tiles(home, 3);
	}

	@Test
	public void registrationIdFromThePushServiceGoesToTheServer() throws Exception {
		// The registration intent is the first service start queued by the launch, and it carries
		// the registration id.
		Intent registration = shadowOf(application).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		final String id = registration.getStringExtra("registration_id");
		handle(registration);
		// The token reaches the server in the background, so the test polls the first row of the
		// devices table.
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return id.equals(server.table("devices").get(0).get("token"));
			}
		});
	}

	@Test
	public void messageAboutAKnownContentOpensItsAlertsAndSyncsThem() throws Exception {
		// The messageId "7" becomes the notification id, and CONTENT_ID in the payload picks the
		// content whose alerts open.
		handle(push("Nova sala", "A palestra mudou de sala.", "7").putExtra("payload", "CONTENT_ID=5648"));
		final Notification notification = notification(7);
		assertEquals("Nova sala", notification.extras.getString(Notification.EXTRA_TITLE));
		// Handling the message also reports its delivery, which the stub records in
		// notificationsDelivered.
		assertTrue(server.table("notificationsDelivered").toString().contains("notificationId=7"));
		// getSavedIntent gives back the intent wrapped in the PendingIntent, so its target and
		// extras can be checked.
		Intent alerts = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(AlertActivity.class.getName(), alerts.getComponent().getClassName());
		assertEquals(5648L, alerts.getLongExtra("contentId", 0));
		assertEquals("ALERT", alerts.getStringExtra("componentDefinitionCode"));
		// The alerts sync runs in the background, so the test waits for the call to reach the
		// stub.
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return server.getCalls().contains("alertItemServiceMobile.getAllAvailableAlertItemsFromContentAndAccountByReferenceVersion");
			}
		});
	}

	@Test
	public void actionButtonsClearTheMessageOrOpenTheApp() throws Exception {
		handle(push("Pesquisa", "Responda a pesquisa.", "8").putExtra("urlSchema", "diabetes2013://survey")
				.putExtra("cancelButton", "Agora nao").putExtra("otherButton", "Abrir"));
		Notification notification = notification(8);
		// The first action takes its title from cancelButton and the second comes from
		// otherButton.
		assertEquals("Agora nao", notification.actions[0].title);
		Intent open = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
		assertEquals(ProccessNotificationCompatActivity.class.getName(), open.getComponent().getClassName());
		// setup runs the whole creation, so the activity has already forwarded to the home screen
		// and finished when the asserts run.
		ProccessNotificationCompatActivity opening = Robolectric.buildActivity(ProccessNotificationCompatActivity.class, open).setup().get();
		assertEquals(DiabetesMainActivity.class.getName(), shadowOf(opening).getNextStartedActivity().getComponent().getClassName());
		assertTrue(opening.isFinishing());

		Intent cancel = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
		assertEquals(CancelNotificationActivity.class.getName(), cancel.getComponent().getClassName());
		Robolectric.buildActivity(CancelNotificationActivity.class, cancel).setup();
		// Starting the cancel activity with its saved intent clears notification 8 from the
		// manager.
		assertNull(shadowOf(manager()).getNotification(8));
	}

	@Test
	public void messageWithALinkButNoButtonsAndLooseEntriesInItsPayloadStillOpensTheContentsAlerts() throws Exception {
		// The payload holds an empty entry and an entry without '='. Content 5648 must still be
		// read, and the link with no buttons must not change where the notification opens.
		handle(push("Aviso", "Confira os alertas.", "9").putExtra("urlSchema", "diabetes2013://survey")
				.putExtra("payload", "CONTENT_ID=5648;;x"));
		Notification notification = notification(9);
		assertEquals("Aviso", notification.extras.getString(Notification.EXTRA_TITLE));
		Intent alerts = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(AlertActivity.class.getName(), alerts.getComponent().getClassName());
		assertEquals(5648L, alerts.getLongExtra("contentId", 0));
	}

	private Intent push(String title, String body, String messageId) {
		// Addressed to GCMIntentService by class, with the title, body and messageId extras every
		// push carries. Callers add the optional extras.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(application, GCMIntentService.class)
				.putExtra("title", title).putExtra("body", body).putExtra("messageId", messageId);
	}

	/** The push service hands the intent to the app's service, which handles it on its own thread. */
	private void handle(Intent intent) {
		// The first start command, with no flags and start id 1, is what hands the intent to the
		// service.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	private Notification notification(final int id) throws Exception {
		// The notification is posted from the service's own thread, so the test polls the manager
		// until this id appears and then returns it.
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(manager()).getNotification(id) != null;
			}
		});
		return shadowOf(manager()).getNotification(id);
	}

	private NotificationManager manager() {
		return (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
