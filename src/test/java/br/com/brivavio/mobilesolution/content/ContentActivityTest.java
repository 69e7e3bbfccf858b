/*
 * Exercises the content list activity with account 501 signed in and with no account, against the
 * stub server and its tables. Changes made straight to the server's tables, such as an end date or
 * a new join, show up only after a pull. A removal is checked both on screen and in the
 * contentJoins table. The await helper polls until the adapter's ContentVO names match and the
 * list holds one child more than those names.
 */
package br.com.brivavio.mobilesolution.content;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import br.com.brivavio.mobilesolution.component.ComponentScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** My contents in the activity with the pulled list. */
@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

	@Test
	public void theAccountsContentsBySegmentPulledAgainAndOneRemoved() throws Exception {
		StubServer server = ComponentScreens.start();
		// Account 501's joins decide which contents appear; without this call the screen takes the
		// no-account path of the second test.
		ContentScreens.signIn(501);
		ContentActivity screen = open();
		ListView list = (ListView) screen.findViewById(R.id.contentPullToRefreshListView);
		await(list, "Simposio de Insulina");
		// a tap whose finger moves a pixel down opens the content
		float y = list.getChildAt(1).getTop() + list.getChildAt(1).getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, y, 0));
		// The one-pixel move stays within touch slop, so the gesture must still count as a tap and
		// not start a pull.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, y + 1, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, y + 1, 0));
		// The click is delivered through a posted message, so the looper runs for up to a second
		// before the started intent is checked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNotNull(shadowOf(screen).getNextStartedActivity());

		// Pressing the back segment replaces the current content with the two past ones.
		screen.findViewById(R.id.contentSegmentedBack).performClick();
		await(list, "Congresso de Diabetes", "Encontro de Nutricao");

		// joined elsewhere, a content that ended yesterday comes with the pull among the past ones
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Only the hour is set, so the minutes stay those of now. The format then gives text like
		// yyyy-MM-ddT12:mm for the day before today.
		yesterday.set(Calendar.HOUR_OF_DAY, 12);
		StubServer.find(server.table("contents"), "contentId", 7004).put("endDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").format(yesterday.getTime()));
		Map<String, Object> join = new HashMap<String, Object>();
		join.put("accountId", 501);
		join.put("contentId", 7004);
		// The join is added on the server only, as if it were made elsewhere, so only the pull
		// below can bring it in.
		server.table("contentJoins").add(join);
		pull(list);
		await(list, "Congresso de Diabetes", "Encontro de Nutricao", "Jornada de Endocrinologia");

		// Position 2 counts the extra first child, so it picks the second content, Encontro de
		// Nutricao. The query then shows its join with content 7002 is gone for account 501.
		ContentScreens.removeFromList(list, 2);
		await(list, "Congresso de Diabetes", "Jornada de Endocrinologia");
		assertNull(StubServer.find(StubServer.where(server.table("contentJoins"), "accountId", 501), "contentId", 7002));
	}

	@Test
	public void withoutAnAccountItSaysSo() throws Exception {
		StubServer server = ComponentScreens.start();
		ContentActivity screen = open();
		ListView list = (ListView) screen.findViewById(R.id.contentPullToRefreshListView);
		// A pull with no account signed in raises a toast and no request.
		pull(list);
		assertEquals(screen.getString(R.string.account_not_registered), ShadowToast.getTextOfLatestToast());
		// Resetting the toasts makes the next assertion see only a toast raised by the segment
		// click.
		ShadowToast.reset();
		screen.findViewById(R.id.contentSegmentedBack).performClick();
		assertEquals(screen.getString(R.string.account_not_registered), ShadowToast.getTextOfLatestToast());
		// Neither the pull nor the click may reach the content service on the server.
		assertFalse(server.getCalls().toString().contains("contentServiceMobile"));
	}

	private ContentActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
				.putExtra("analyticsApplicationId", "UA-1").putExtra("facebookApplicationId", "1");
		return Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
	}

	/**
	 * Passing no names expects an empty adapter and exactly one child, the extra row.
	 */
	private static void await(final ListView list, String... names) throws Exception {
		final List<String> expected = Arrays.asList(names);
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return ContentScreens.names(list).equals(expected) && list.getChildCount() == expected.size() + 1;
			}
		});
	}

	/** Pulls the list down from its top and lets go. */
	private static void pull(ListView list) {
		long now = SystemClock.uptimeMillis();
		// The finger starts at y 5, moves to 5, 105, 205, 305 and 405 (five moves in all), and
		// lifts at 405: a 400-pixel drag from the top.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 5, 0));
		for (int y = 5; y <= 405; y += 100) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 405, 0));
		// Running the looper lets the refresh the release starts, or the toast it raises, go
		// through before the caller checks.
		ShadowLooper.idleMainLooper();
	}
}
