package br.com.brivavio.mobilesolution.component.shopping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentScreens;
import br.com.brivavio.mobilesolution.foundation.domain.core.valueobjects.WhoisVO;

import com.actionbarsherlock.app.SherlockListFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the shopping screens as the home screen and the cart root do. */
public class ShoppingScreens {

	/** The server, as the home screen leaves things: this device registered, no account. */
	public static StubServer start() throws Exception {
		StubServer server = ComponentScreens.start();
		WhoisVO.getInstance().deviceUniqueIdentifier = "robolectric-device";
		return server;
	}

	/** The nominal cart (template 71) opened from the cart root, the given row tapped. */
	public static NominalCartActivity nominalCart(int row) throws Exception {
		NominalCartActivity cart = openFromRoot(root(4), 0, NominalCartActivity.class);
		ComponentScreens.tap(ComponentScreens.rows(NominalCartActivityTest.list(cart), 5), row);
		return cart;
	}

	/** The quantities cart (template 72) from the root: 2 Adulto and 1 Criança chosen, the rules agreed, checkout started. */
	static XDSGeneralActivity toCheckout(XDSCartRootActivity root) throws Exception {
		XDSGeneralActivity general = openFromRoot(root, 2, XDSGeneralActivity.class);
		ListView list = ComponentScreens.rows(XDSGeneralActivityTest.list(general), 3);
		XDSGeneralActivityTest.choose(list, 1, 2);
		XDSGeneralActivityTest.choose(list, 2, 1);
		general.findViewById(R.id.cartNominalButton).performClick();
		shadowOf(general).receiveResult(started(general), 2, new Intent().putExtra("result", 2));
		return general;
	}

	/** The cart root as the home screen's SHOPPING tile opens it, its rows shown. */
	static XDSCartRootActivity root(int rows) throws Exception {
		XDSCartRootActivity root = ComponentScreens.open(XDSCartRootActivity.class,
				ComponentScreens.intent(XDSCartRootActivity.class, "SHOPPING", "Loja")).get();
		ComponentScreens.rows(list(root), rows);
		return root;
	}

	static ListView list(XDSCartRootActivity root) {
		return ((SherlockListFragment) root.getSupportFragmentManager().findFragmentById(R.id.shoppingListFragment)).getListView();
	}

	/** Taps a row of the cart root and opens the screen it starts. */
	static <T extends Activity> T openFromRoot(XDSCartRootActivity root, int position, Class<T> screen) {
		ComponentScreens.tap(list(root), position);
		return Robolectric.buildActivity(screen, shadowOf(root).getNextStartedActivity()).setup().get();
	}

	/** Waits for the activity to start the next screen, and gives its intent. */
	public static Intent started(final Activity activity) throws Exception {
		final Intent[] intent = new Intent[1];
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				intent[0] = shadowOf(activity).getNextStartedActivity();
				return intent[0] != null;
			}
		});
		return intent[0];
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The message of the dialog last shown. */
	static String dialogMessage() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	static ShadowAlertDialog latestAlert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}
}
