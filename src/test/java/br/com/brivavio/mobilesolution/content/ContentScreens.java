package br.com.brivavio.mobilesolution.content;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import br.com.brivavio.mobilesolution.content.domain.core.valueobjects.ContentVO;
import br.com.brivavio.mobilesolution.foundation.UserDefaults;
import br.com.brivavio.mobilesolution.uikit.listview.HorizontalListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the content and advertising screens' tests. */
public class ContentScreens {

	/** An activity of the app that shows one fragment, as the screens that hold these fragments would. */
	public static class Host extends SherlockFragmentActivity {
	}

	/** Signs the account in, as the account screen leaves it. */
	public static void signIn(long accountId) {
		Context context = RuntimeEnvironment.getApplication();
		UserDefaults.getInstance().setCurrentUser("" + accountId);
		UserDefaults.getInstance().setCurrentUser(context, "" + accountId);
	}

	/** The fragment, shown by a new host activity started with the intent. */
	public static <T extends Fragment> T show(T fragment, Intent intent) {
		host(fragment, intent);
		return fragment;
	}

	/** The new host activity showing the fragment, to be destroyed by the test. */
	public static ActivityController<Host> host(Fragment fragment, Intent intent) {
		ActivityController<Host> host = Robolectric.buildActivity(Host.class, intent).setup();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.get().getSupportFragmentManager().executePendingTransactions();
		ShadowLooper.idleMainLooper();
		return host;
	}

	/** The names of the list's items. */
	public static List<String> names(AdapterView<?> list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof ContentVO) {
				names.add(((ContentVO) item).getName());
			}
		}
		return names;
	}

	/**
	 * Long-presses the item at the position and picks "Remover da lista" in the context menu it
	 * opens. A list of rows is long-pressed as by a key (the menu comes as a dialog); a strip by touch.
	 */
	public static void removeFromList(AdapterView<?> list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (list instanceof HorizontalListView) {
			float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
			long now = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2L, TimeUnit.MILLISECONDS);
			list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		} else {
			list.showContextMenuForChild(row);
		}
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Remover da lista", ((MenuItem) menu.getListView().getAdapter().getItem(0)).getTitle().toString());
		shadowOf(menu).clickOnItem(0);
	}
}
