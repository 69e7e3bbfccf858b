/*
 * Opens the alert screen against the stub server and checks row order, dates and unread marks,
 * then taps the unread alert and follows it to the detail screen. The tap must record a read on
 * the server for account 0 and a read time in the local store. After the list screen pauses and
 * resumes, it must show the unread mark cleared. Rows are read from the list fragment's child
 * views once they are laid out.
 */
package br.com.brivavio.mobilesolution.component.alert;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentScreens;

import com.actionbarsherlock.app.SherlockListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {

	@Test
	public void listsNewestFirstMarksUnreadAndReadsTheTappedOne() throws Exception {
		final StubServer server = ComponentScreens.start();
		ActivityController<AlertActivity> controller = ComponentScreens.open(AlertActivity.class,
				ComponentScreens.intent(AlertActivity.class, "ALERT", "Alertas"));
		AlertActivity activity = controller.get();
		// The list belongs to the fragment and not to the activity's own layout.
		final ListView list = ((SherlockListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.alertListFragment)).getListView();
		// the alert for another account is left out; 92 was read on the server already
		ComponentScreens.rows(list, 2);
		// Newest first, 10:00 above 00:30 on the same day; INVISIBLE means no unread mark, since
		// 92 was already read on the server.
		assertRow(list.getChildAt(0), "Intervalo", "14/11/2013 10:00", View.INVISIBLE);
		assertRow(list.getChildAt(1), "Abertura", "14/11/2013 00:30", View.VISIBLE);

		// Position 1 is Abertura, which the read recorded below shows to be alert 91.
		ComponentScreens.tap(list, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The read is sent in the background, so the test polls for the server's alertReads row.
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return StubServer.find(server.table("alertReads"), "alertItemId", 91) != null;
			}
		});
		Map<String, Object> read = StubServer.find(server.table("alertReads"), "alertItemId", 91);
		assertEquals(0L, StubServer.lng(read.get("accountId")));
		// A new AlertComponent reads the store directly; its index 1 now carries a read time.
		assertNotNull(new AlertComponent(activity, "ALERT", 0, 5648, null).findByContentId(5648).get(1).getReadDateTime());

		// The detail screen is built from the intent the tap started, because Robolectric records
		// started activities without launching them.
		AlertDetailActivity detail = Robolectric.buildActivity(AlertDetailActivity.class, intent).setup().get();
		assertEquals("Abertura", text(detail, R.id.alertDetailTitleTextView));
		assertEquals("14/11/2013 00:30", text(detail, R.id.alertDetailDateTextView));
		assertEquals("A abertura comeca a meia-noite e meia.", text(detail, R.id.alertDetailBodyTextView));

		// back on the list, the alert shows as read
		controller.pause().resume();
		// The wait gives the resumed screen time to redraw row 1 with its read state.
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildAt(1).findViewById(R.id.readUnreadImageView).getVisibility() == View.INVISIBLE;
			}
		});
	}

	/**
	 * Compares one row's title, its formatted date and the visibility constant of its unread mark.
	 */
	private static void assertRow(View row, String title, String date, int unreadMark) {
		assertEquals(title, ((TextView) row.findViewById(R.id.alertItemTitle)).getText().toString());
		assertEquals(date, ((TextView) row.findViewById(R.id.alertItemDate)).getText().toString());
		assertEquals(unreadMark, row.findViewById(R.id.readUnreadImageView).getVisibility());
	}

	private static String text(AlertDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}
}
