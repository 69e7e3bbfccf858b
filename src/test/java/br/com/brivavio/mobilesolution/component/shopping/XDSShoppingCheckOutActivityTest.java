/*
 * Checks that the checkout shows the totals the server computed, and that Next is refused with a
 * dialog until a delivery type is chosen. Choosing the second delivery row makes the server price
 * the cart again, raising the total from 240.00 to 255.00. The payment intent then carries the
 * serialized cart, and the server's cart row holds the chosen delivery type.
 */
package br.com.brivavio.mobilesolution.component.shopping;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentScreens;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingCartVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XDSShoppingCheckOutActivityTest {

	@Test
	@Config(qualifiers = "h640dp")
	public void showsTheServersTotalsAndWantsADeliveryChosen() throws Exception {
		StubServer server = ShoppingScreens.start();
		final XDSShoppingCheckOutActivity checkout = Robolectric.buildActivity(XDSShoppingCheckOutActivity.class,
				ShoppingScreens.started(ShoppingScreens.toCheckout(ShoppingScreens.root(4)))).setup().get();
		// Waits for the three cart rows, so the totals are read only after the cart has loaded.
		ComponentScreens.rows((ListView) checkout.findViewById(R.id.shoppingCheckoutCartListView), 3);
		assertEquals("3", text(checkout, R.id.shoppingCheckoutEticketsTextView));
		assertEquals("$ 15.00", text(checkout, R.id.shoppingCheckoutConvenienceValueTextView));
		// Before a delivery is chosen: 3 tickets, 15.00 convenience fee, 240.00 total.
		assertEquals("$ 240.00", text(checkout, R.id.shoppingCheckoutTotalValueTextView));

		// the chooser opened by itself is left without a choice
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		checkout.findViewById(R.id.shoppingCheckoutNextButton).performClick();
		assertEquals("Escolha a forma de entrega antes de continuar.", ShoppingScreens.dialogMessage());
		// Refused, Next starts no screen at all.
		assertNull(shadowOf(checkout).getNextStartedActivity());

		checkout.findViewById(R.id.shoppingCheckoutDeliveryTypeChoiceContainer).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		ListView deliveries = ComponentScreens.rows((ListView) shadowOf(chooser).getView(), 2);
		// Taps the radio button of the second row; rows() then waits again so the list has redrawn
		// with that choice before it is accepted.
		deliveries.getChildAt(1).findViewById(R.id.shoppingCartDeliveryTypeRadioButton).performClick();
		ComponentScreens.rows(deliveries, 2);
		chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the cart the server prices with the delivery picked
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return "$ 255.00".equals(text(checkout, R.id.shoppingCheckoutTotalValueTextView));
			}
		});
		// The new total is 240.00 plus the 15.00 delivery, which is 255.00.
		assertEquals("$ 15.00", text(checkout, R.id.shoppingCheckoutDeliveryValueTextView));

		checkout.findViewById(R.id.shoppingCheckoutNextButton).performClick();
		Intent payment = shadowOf(checkout).getNextStartedActivity();
		// The intent targets the payment screen and carries the cart under "shoppingCartVO".
		assertEquals(XDSPaymentActivity.class.getName(), payment.getComponent().getClassName());
		ShoppingCartVO cart = (ShoppingCartVO) payment.getSerializableExtra("shoppingCartVO");
		assertEquals("Correios", cart.getDeliveryTypeVO().getTermDelivery());
		assertEquals(255.0, cart.getGrandTotal(), 0.001);
		// The server's stored cart has delivery type 2 after the second row was picked.
		assertEquals(2L, StubServer.lng(StubServer.find(server.table("shoppingCarts"), "shoppingCartId", cart.getShoppingCartId()).get("deliveryTypeId")));
	}

	private static String text(XDSShoppingCheckOutActivity checkout, int id) {
		return ((TextView) checkout.findViewById(id)).getText().toString();
	}
}
