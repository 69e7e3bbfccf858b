/*
 * Covers the quantities cart. It checks the prompt when nothing is chosen, the per-row quantity
 * dialog and the rules screen before checkout. It also checks the cart priced on the stub server
 * and the place map menu. A second case uses content whose cart goes straight to checkout. choose
 * and list are shared with ShoppingScreens.toCheckout, which repeats the same picks and rules
 * result.
 */
package br.com.brivavio.mobilesolution.component.shopping;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentScreens;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingCartVO;

import com.actionbarsherlock.app.SherlockListFragment;
import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XDSGeneralActivityTest {

	@Test
	public void quantitiesChosenPerItemGoIntoTheCartAfterTheRules() throws Exception {
		StubServer server = ShoppingScreens.start();
		XDSGeneralActivity general = ShoppingScreens.openFromRoot(ShoppingScreens.root(4), 2, XDSGeneralActivity.class);
		ListView list = ComponentScreens.rows(list(general), 3);

		// With every quantity still zero, the button only shows a dialog and starts nothing.
		general.findViewById(R.id.cartNominalButton).performClick();
		ComponentScreens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Escolha a quantidade de ao menos um ingresso.", ShoppingScreens.dialogMessage());
		assertNull(shadowOf(general).getNextStartedActivity());

		// each row's dialog starts at that row's own quantity
		assertEquals(0, choose(list, 1, 2));
		assertEquals(0, choose(list, 2, 1));
		assertEquals(2, choose(list, 1, 2));
		assertEquals("2", quantity(list, 1));
		assertEquals("1", quantity(list, 2));

		general.findViewById(R.id.cartNominalButton).performClick();
		Intent rules = ShoppingScreens.started(general);
		assertEquals(XDSRulesActivity.class.getName(), rules.getComponent().getClassName());
		// Delivering the same rules result that toCheckout sends lets the screen price the cart
		// and start the next screen with it.
		shadowOf(general).receiveResult(rules, 2, new Intent().putExtra("result", 2));
		ShoppingCartVO cart = (ShoppingCartVO) ShoppingScreens.started(general).getSerializableExtra("shoppingCartVO");
		// 240.0 is 2 × 90.0 + 1 × 45.0, from the unit prices stored for the two items.
		assertEquals(240.0, cart.getGrandTotal(), 0.001);
		assertEquals("[{code=JAN-ADU, quantity=2.0, unitPrice=90.0}, {code=JAN-CRI, quantity=1.0, unitPrice=45.0}]",
				NominalCartActivityTest.items(server, cart.getShoppingCartId()));

		Menu menu = new MenuBuilder(general);
		general.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// Menu item 1 starts the place map screen with the template's map image URL.
		menu.performIdentifierAction(1, 0);
		Intent map = shadowOf(general).getNextStartedActivity();
		assertEquals("https://s3.amazonaws.com/mobapp-test/5648/salao.png", map.getStringExtra("urlImagePlaceMap"));
	}

	@Test
	public void withNoRulesTheCartIsPricedBeforeCheckout() throws Exception {
		ShoppingScreens.start();
		Intent tile = ComponentScreens.intent(XDSCartRootActivity.class, "SHOPPING", "Loja");
		// With content 778, the root shows two rows, and its first row opens a quantities cart
		// whose button starts checkout directly.
		tile.putExtra("contentId", Long.valueOf(778));
		XDSCartRootActivity root = ComponentScreens.open(XDSCartRootActivity.class, tile).get();
		ComponentScreens.rows(ShoppingScreens.list(root), 2);
		XDSGeneralActivity general = ShoppingScreens.openFromRoot(root, 0, XDSGeneralActivity.class);
		// Picks quantity 3 on row 1 of the two rows, and the cart priced from it must total 66.0.
		choose(ComponentScreens.rows(list(general), 2), 1, 3);
		general.findViewById(R.id.cartNominalButton).performClick();
		Intent checkout = ShoppingScreens.started(general);
		assertEquals(XDSShoppingCheckOutActivity.class.getName(), checkout.getComponent().getClassName());
		assertEquals(66.0, ((ShoppingCartVO) checkout.getSerializableExtra("shoppingCartVO")).getGrandTotal(), 0.001);
	}

	/** Picks the quantity of a row in the dialog its cart icon opens; gives the one it showed checked. */
	static int choose(ListView list, int row, int quantity) {
		list.getChildAt(row).findViewById(R.id.shoppingCartGeneralItemCartImageView).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The checked position is read before the click, so it is the quantity the dialog opened
		// with. clickOnItem uses the quantity as the list position, so positions and quantities
		// coincide from 0.
		int checked = dialog.getListView().getCheckedItemPosition();
		shadowOf(dialog).clickOnItem(quantity);
		// Idling runs the work the click posts, so the row's quantity text is updated before the
		// next step.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return checked;
	}

	static ListView list(XDSGeneralActivity general) {
		return ((SherlockListFragment) general.getSupportFragmentManager().findFragmentById(R.id.cartNominalListFragment)).getListView();
	}

	private static String quantity(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.shoppingCartGeneralItemQuantityTextView)).getText().toString();
	}
}
