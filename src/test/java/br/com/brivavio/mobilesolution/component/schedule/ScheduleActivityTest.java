/*
 * Drives the schedule screen against the stub server that ComponentScreens starts. Each check
 * renders the visible list into one string with rows: day headers, then each session's title,
 * start-and-end text and speakers, with " *" for a favourite. The tests cover opening at today's
 * section and searching by title. They also cover favourites written to the server and brought
 * back for another user, and leaving out a track's sessions through the filter screen. The rest
 * cover the detail and speakers screens, refresh deletions and the offline fallback. Loading and
 * syncing finish asynchronously, so every expectation is polled through ComponentScreens.await.
 */
package br.com.brivavio.mobilesolution.component.schedule;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.TestServer;
import br.com.brivavio.mobilesolution.component.ComponentScreens;
import br.com.brivavio.mobilesolution.component.schedule.v2.ScheduleFilterActivity;
import br.com.brivavio.mobilesolution.component.speaker.SpeakerActivity;
import br.com.brivavio.mobilesolution.foundation.UserDefaults;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that the whole schedule shows at once. */
@Config(qualifiers = "h1200dp")
@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

	/**
	 * These are the rows for the stub's data: two day headers, each followed by its sessions.
	 * Sessions without speakers render as []. The trailing " *" is the one favourite account 0
	 * already has on the server. That is why the favourite tests expect two after one star and one
	 * after unstarring.
	 */
	private static final String ALL = "[14/11/2013, Abertura 08:00 - 09:00  Auditorio [Carlos Reis], Insulina na pratica 10:00 - 11:30  Sala 2 [Paula Souza, Carlos Reis]"
			+ ", Dieta e glicemia 14:00 - 15:00  Sala 3 [], 15/11/2013, Insulina inalada 09:00 - 10:00  Sala 2 [], Lanches 11:00 - 12:00  Sala 3 [] *]";

	@Test
	public void listsTheSessionsByDayAndOpensAtTodaysDay() throws Exception {
		StubServer server = ComponentScreens.start();
		ListView list = list(open());
		// no session today: the list opens at the top; deleted sessions and links never come
		rowsAre(list, ALL);
		assertEquals(0, list.getFirstVisiblePosition());

		// One day in milliseconds, used to date the added sessions tomorrow.
		long day = 24 * 60 * 60 * 1000L;
		server.table("scheduleItems").add(session(508, "Hoje cedo", new Date(), "09:00"));
		server.table("scheduleItems").add(session(509, "Hoje tarde", new Date(), "15:00"));
		// Fourteen sessions tomorrow, at 10:00 through 23:00, add enough rows after today's
		// section for the list to scroll it to the top.
		for (int i = 10; i < 24; i++) {
			server.table("scheduleItems").add(session(500 + i, "Amanha " + i, new Date(System.currentTimeMillis() + day), i + ":00"));
		}
		// today's section at the top: its header, or its first session where the header can't
		// be selected (out of touch mode)
		final ListView reopened = list(open());
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				// rows reads only the child views currently laid out, so the string starts with
				// whatever row is first visible after the list positions itself.
				return rows(reopened).startsWith("[Hoje cedo") || rows(reopened).startsWith("[" + new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
			}
		});
	}

	@Test
	public void theSearchNarrowsTheSessionsByTitleAndClearingItRestoresThem() throws Exception {
		ComponentScreens.start();
		ScheduleActivity activity = open();
		ListView list = list(activity);
		rowsAre(list, ALL);
		EditText search = (EditText) activity.findViewById(R.id.scheduleSearchEditText);
		// The match ignores case: the upper-case query keeps the two sessions whose titles contain
		// it, each still under its day header.
		search.setText("INSULINA");
		rowsAre(list, "[14/11/2013, Insulina na pratica 10:00 - 11:30  Sala 2 [Paula Souza, Carlos Reis], 15/11/2013, Insulina inalada 09:00 - 10:00  Sala 2 []]");
		// Clearing the text brings back the full list, favourite mark included.
		search.setText("");
		rowsAre(list, ALL);
	}

	@Test
	public void theRowsStarSetsAndUnsetsTheFavouriteOnTheServerAndItSurvivesAReload() throws Exception {
		final StubServer server = ComponentScreens.start();
		ListView list = list(open());
		rowsAre(list, ALL);
		// Child 0 is the first day header, so child 1 is the first session's row. Its star adds a
		// favourite, raising account 0's count on the server from one to two.
		list.getChildAt(1).findViewById(R.id.scheduleFavoriteImage).performClick();
		awaitFavourites(server, 2);

		// A fresh screen reads the new favourite back, shown after the first session's speakers.
		String starred = ALL.replace("Auditorio [Carlos Reis]", "Auditorio [Carlos Reis] *");
		rowsAre(list(open()), starred);
		// the account's favourites come back with a sync into another device's store
		UserDefaults.getInstance().setCurrentUser("outro");
		list = list(open());
		rowsAre(list, starred);

		// The same row's star now removes the favourite, leaving only the one the account started
		// with.
		list.getChildAt(1).findViewById(R.id.scheduleFavoriteImage).performClick();
		awaitFavourites(server, 1);
		rowsAre(list(open()), ALL);
	}

	@Test
	public void uncheckingATrackOnTheFilterScreenLeavesItsSessionsOut() throws Exception {
		ComponentScreens.start();
		ScheduleActivity activity = open();
		ListView list = list(activity);
		rowsAre(list, ALL);

		// MenuBuilder builds the options menu without a real window. Item 2 is the one that starts
		// the filter screen, as the intent assertion below confirms.
		Menu menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		menu.performIdentifierAction(2, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ScheduleFilterActivity.class.getName(), intent.getComponent().getClassName());
		ListView tracks = (ListView) Robolectric.buildActivity(ScheduleFilterActivity.class, intent).setup().get().findViewById(R.id.listView);
		ComponentScreens.rows(tracks, 2);
		assertEquals("Nutricao", text(tracks.getChildAt(1).findViewById(R.id.scheduleTitleTextView)));
		// Unchecking the second track row is stored by the filter component. A separate
		// ScheduleFilterComponent for the same code and content polls until findNotActivated
		// answers "2".
		tracks.getChildAt(1).findViewById(R.id.scheduleFavoriteCheckBox).performClick();
		final ScheduleFilterComponent filters = new ScheduleFilterComponent(RuntimeEnvironment.getApplication(), "SCHEDULE", 0, ComponentScreens.CONTENT_ID, null);
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(filters.findNotActivated());
			}
		});

		// Delivering RESULT_OK for the filter intent makes the schedule reload. The two sessions
		// that disappear include the second day's favourite, so that day keeps one session.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		rowsAre(list, "[14/11/2013, Abertura 08:00 - 09:00  Auditorio [Carlos Reis], Insulina na pratica 10:00 - 11:30  Sala 2 [Paula Souza, Carlos Reis]"
				+ ", 15/11/2013, Insulina inalada 09:00 - 10:00  Sala 2 []]");
	}

	@Test
	public void aTapShowsTheSessionAndItsSpeakerButtonOpensItsSpeakers() throws Exception {
		final StubServer server = ComponentScreens.start();
		ScheduleActivity activity = open();
		ListView list = list(activity);
		rowsAre(list, ALL);
		// Position 2 is the second session, after the first day header and the first session.
		ComponentScreens.tap(list, 2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		ScheduleItemDetailActivity detail = Robolectric.buildActivity(ScheduleItemDetailActivity.class, intent).setup().get();
		assertEquals("Insulina na pratica", text(detail.findViewById(R.id.scheduleDetailTitle)));
		assertEquals("14/11/2013 10:00 - 11:30", text(detail.findViewById(R.id.scheduleDetailDate)));
		assertEquals("Sala 2", text(detail.findViewById(R.id.scheduleDetailRoom)));
		assertEquals("Ajuste de doses.", text(detail.findViewById(R.id.scheduleDetailDescription)));
		assertEquals("Paula Souza, Carlos Reis", text(detail.findViewById(R.id.scheduleDetailSpeakers)));
		ImageView star = (ImageView) detail.findViewById(R.id.scheduleDetailFavorite);
		// The empty star drawable shows the session is not a favourite yet.
		assertEquals(R.drawable.rating_empty, shadowOf(star.getDrawable()).getCreatedFromResId());

		// the speaker button fetches the speakers' icon, then opens the speakers of this session
		final ScheduleItemDetailActivity shown = detail;
		detail.findViewById(R.id.scheduleDetailSpeakerButton).performClick();
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity
				// below still returns it.
				return shadowOf(shown).peekNextStartedActivity() != null;
			}
		});
		Intent speakers = shadowOf(detail).getNextStartedActivity();
		assertEquals("Palestrantes", speakers.getStringExtra("componentName"));
		// The speaker icon travels as bytes, and a non-null array shows they were fetched before
		// the speakers screen was started.
		assertNotNull(speakers.getByteArrayExtra("componentIconDrawableBytes"));
		SpeakerActivity speakerActivity = ComponentScreens.open(SpeakerActivity.class, speakers).get();
		ListView speakerList = (ListView) speakerActivity.findViewById(br.com.brivavio.mobilesolution.component.speaker.R.id.speakerListFragment);
		// speakerRows reads header rows as plain TextViews and speaker rows by their name view.
		ComponentScreens.rows(speakerList, 4);
		assertEquals("[Abertura, Carlos Reis, Convidados, Paula Souza]", speakerRows(speakerList));

		// the detail's star marks the session, and the list shows it when the detail answers
		star.performClick();
		awaitFavourites(server, 2);
		detail.finish();
		// The list receives the detail's own result intent, as it would after the finish, and must
		// then mark the second session as a favourite.
		shadowOf(activity).receiveResult(intent, 1, shadowOf(detail).getResultIntent());
		rowsAre(list, ALL.replace("Sala 2 [Paula Souza, Carlos Reis]", "Sala 2 [Paula Souza, Carlos Reis] *"));
	}

	@Test
	public void theRefreshDropsTheSessionsAndSpeakerLinksDeletedOnTheServer() throws Exception {
		StubServer server = ComponentScreens.start();
		ScheduleActivity activity = open();
		ListView list = list(activity);
		rowsAre(list, ALL);
		// The stub's rows are changed in place, so the next sync receives this session and the
		// speaker link below marked as DELETE.
		Map<String, Object> session = StubServer.find(server.table("scheduleItems"), "scheduleItemId", 505);
		session.put("version", 3);
		session.put("lastModifiedAction", "DELETE");
		// Deleting speaker link 603 is what empties the first session's speakers in the
		// expectation below.
		StubServer.find(server.table("scheduleSpeakerItems"), "scheduleSpeakerItemId", 603).put("lastModifiedAction", "DELETE");

		Menu menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// Menu item 1 triggers the refresh, after which the deleted session, the second day's last
		// row, is gone.
		menu.performIdentifierAction(1, 0);
		rowsAre(list, ALL.replace("Auditorio [Carlos Reis]", "Auditorio []").replace(", Lanches 11:00 - 12:00  Sala 3 [] *", ""));
	}

	@Test
	public void offlineTheStoredSessionsShowAndTheNetworkFailureIsTold() throws Exception {
		ComponentScreens.start();
		// This first open, while the stub answers, fills the local store that the offline open
		// reads.
		rowsAre(list(open()), ALL);
		// The app is pointed at an endpoint that fails. The second open must still show the stored
		// sessions and toast the network_error string.
		TestServer.pointAt(RuntimeEnvironment.getApplication(), TestServer.DEAD_ENDPOINT);
		ScheduleActivity activity = open();
		rowsAre(list(activity), ALL);
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the schedule with the speaker component's name, icon URL and definition code. The
	 * detail test checks that the speaker button passes the name and icon bytes on to the speakers
	 * screen.
	 */
	private static ScheduleActivity open() {
		Intent intent = ComponentScreens.intent(ScheduleActivity.class, "SCHEDULE", "Programacao");
		intent.putExtra("speakerComponentName", "Palestrantes");
		intent.putExtra("speakerComponentIconUrl", "https://s3.amazonaws.com/mobapp-test/5648/map.png");
		intent.putExtra("speakerComponentDefinitionCode", "SPEAKER");
		return ComponentScreens.open(ScheduleActivity.class, intent).get();
	}

	private static ListView list(ScheduleActivity activity) {
		return (ListView) activity.findViewById(R.id.scheduleHeaderListView);
	}

	/**
	 * Builds a server row for a new session in track 1 with version 3 and action INSERT. Start and
	 * end are the same instant, the day formatted yyyy-MM-dd, then T, then the time, for example
	 * ...T09:00.
	 */
	private static Map<String, Object> session(long id, String title, Date day, String time) {
		String start = new SimpleDateFormat("yyyy-MM-dd").format(day) + "T" + time;
		Map<String, Object> session = new LinkedHashMap<String, Object>();
		session.put("scheduleItemId", id);
		session.put("contentId", ComponentScreens.CONTENT_ID);
		session.put("_componentCode", "SCHEDULE");
		session.put("title", title);
		session.put("startDate", start);
		session.put("endDate", start);
		session.put("trackId", 1);
		session.put("trackTitle", "Clinica");
		session.put("version", 3);
		session.put("lastModifiedAction", "INSERT");
		return session;
	}

	/**
	 * Polls until account 0's rows in the server's favourites table number exactly count. If they
	 * never do, await ends with its own failure.
	 */
	private static void awaitFavourites(final StubServer server, final int count) throws Exception {
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return StubServer.where(server.table("scheduleFavorites"), "accountId", 0).size() == count;
			}
		});
	}

	/** Headers, and rows as "title dates [speakers]" with " *" for a favourite. */
	private static String rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Day headers are bare TextViews. Session rows are layouts whose star drawable is
			// compared with rating_full to decide the mark.
			if (row instanceof TextView) {
				rows.add(text(row));
			} else {
				ImageView star = (ImageView) row.findViewById(R.id.scheduleFavoriteImage);
				rows.add(text(row.findViewById(R.id.scheduleTitleTextView)) + " " + text(row.findViewById(R.id.scheduleStartAndEndDatesTextView))
						+ " [" + text(row.findViewById(R.id.scheduleSpeakerNameTextView)) + "]"
						+ (shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.rating_full ? " *" : ""));
			}
		}
		// List.toString joins the entries with ", " inside brackets, the format of ALL.
		return rows.toString();
	}

	private static String speakerRows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(row instanceof TextView ? text(row) : text(row.findViewById(br.com.brivavio.mobilesolution.component.speaker.R.id.speakerItemName)));
		}
		return rows.toString();
	}

	/**
	 * Polls until the rendered rows equal the expected string. If await gives up with an
	 * AssertionError, assertEquals repeats the comparison so the failure shows both expected and
	 * actual rows.
	 */
	private static void rowsAre(final ListView list, final String rows) throws Exception {
		try {
			ComponentScreens.await(new Callable<Boolean>() {
				public Boolean call() {
					return rows.equals(rows(list));
				}
			});
		} catch (AssertionError e) {
			assertEquals(rows, rows(list));
		}
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
