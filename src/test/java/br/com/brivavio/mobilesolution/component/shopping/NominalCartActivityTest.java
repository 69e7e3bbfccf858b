/*
 * Exercises the nominal cart opened from the first row of the cart root. It covers the category
 * prompt, the item list, and choosing an item, which fills cart 91 on the stub server and opens
 * the cart's form pages. It also covers the custom price dialog and its minimum check. Server
 * state is read back from the stub's shoppingCarts table. Each dialog button press is followed by
 * idling the main looper, so posted work runs before the assertions.
 */
package br.com.brivavio.mobilesolution.component.shopping;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentScreens;
import br.com.brivavio.mobilesolution.uikit.pages.XDSFormPagesActivity;
import br.com.brivavio.mobilesolution.uikit.valueobjects.FormVO;
import br.com.brivavio.mobilesolution.uikit.view.SavedStateWrapper;

import com.actionbarsherlock.app.SherlockListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NominalCartActivityTest {

	@Test
	public void aChosenItemGoesIntoTheCartAndTheCartsFormsOpen() throws Exception {
		StubServer server = ShoppingScreens.start();
		NominalCartActivity cart = ShoppingScreens.openFromRoot(ShoppingScreens.root(4), 0, NominalCartActivity.class);
		// Opening the cart shows a dialog asking for a category before anything is chosen.
		assertEquals("Escolha sua categoria.", ShoppingScreens.dialogMessage());
		ListView list = ComponentScreens.rows(list(cart), 5);
		// Rows without a description view are headers read as plain text. Item rows add their
		// price only when the price view is shown, so the custom-price row at position 4 has none.
		assertEquals("[Inscrição, Estudante $ 120.00, Médico $ 350.00, Apoio, Doação]", rows(list));

		// Tapping the first item adds one unit at its list price to cart 91 and starts the form
		// pages for that cart.
		ComponentScreens.tap(list, 1);
		Intent forms = ShoppingScreens.started(cart);
		assertEquals(XDSFormPagesActivity.class.getName(), forms.getComponent().getClassName());
		assertEquals("ShoppingCart", forms.getStringExtra("entityAnswer"));
		assertEquals(91L, forms.getLongExtra("entityAnswerId", 0));
		// The pages arrive wrapped in a SavedStateWrapper. Page index 1 is the participant form,
		// and its first field key is nome.
		List<FormVO> pages = (List<FormVO>) ((SavedStateWrapper) forms.getSerializableExtra("formVOList")).getData();
		assertEquals("Participante", pages.get(1).getTitle());
		assertEquals("nome", pages.get(1).getFields().get(0).getFieldKey());
		assertEquals("[{code=INS-EST, quantity=1.0, unitPrice=120.0}]", items(server, 91));
	}

	@Test
	public void aCustomPriceMustBeAboveTheItemsMinimum() throws Exception {
		StubServer server = ShoppingScreens.start();
		NominalCartActivity cart = ShoppingScreens.openFromRoot(ShoppingScreens.root(4), 0, NominalCartActivity.class);
		ListView list = ComponentScreens.rows(list(cart), 5);
		EditText price = (EditText) list.getChildAt(4).findViewById(R.id.shoppingCartNominalItemCustomPriceEditText);
		// An ACTION_UP touch on the price field opens the price dialog that enterPrice fills.
		price.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

		// A value equal to the minimum is refused, because the error asks for strictly more than
		// 10.00. No buying call reaches the server.
		enterPrice("10");
		assertEquals("O valor deve ser maior que $ 10.00.", ((EditText) ShoppingScreens.latestAlert().getView()).getError().toString());
		assertEquals(0, ComponentScreens.calls(server, "shoppingCompomentServiceMobile.getShoppingCartVOBuying"));
		// 25 is accepted, so the donation goes into cart 91 at that price and the next screen
		// starts.
		enterPrice("25");
		ShoppingScreens.started(cart);
		assertEquals("[{code=DOA, quantity=1.0, unitPrice=25.0}]", items(server, 91));
	}

	@Test
	public void anEmptyPriceChangesNothingAndACancelledPriceBelowTheMinimumIsNotKept() throws Exception {
		StubServer server = ShoppingScreens.start();
		NominalCartActivity cart = ShoppingScreens.openFromRoot(ShoppingScreens.root(4), 0, NominalCartActivity.class);
		ListView list = ComponentScreens.rows(list(cart), 5);
		EditText price = (EditText) list.getChildAt(4).findViewById(R.id.shoppingCartNominalItemCustomPriceEditText);
		price.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// An empty value closes the dialog without a change. Tapping the row reopens it, and a
		// second empty value still changes nothing.
		enterPrice("");
		ComponentScreens.tap(list, 4);
		enterPrice("");

		ComponentScreens.tap(list, 4);
		// 5 is below the minimum. Cancelling afterwards must leave the field empty and send no
		// buying call.
		enterPrice("5");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("", price.getText().toString());
		assertEquals(0, ComponentScreens.calls(server, "shoppingCompomentServiceMobile.getShoppingCartVOBuying"));
	}

	/**
	 * Types into the latest alert's view and presses its positive button. It then idles the main
	 * looper so work posted by the click runs before the caller asserts.
	 */
	private static void enterPrice(String value) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(value);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static ListView list(NominalCartActivity cart) {
		return ((SherlockListFragment) cart.getSupportFragmentManager().findFragmentById(R.id.cartNominalListFragment)).getListView();
	}

	/**
	 * Finds the cart's row by id and renders its items entry with String.valueOf, which prints the
	 * list of maps as text.
	 */
	static String items(StubServer server, long cartId) {
		return String.valueOf(StubServer.find(server.table("shoppingCarts"), "shoppingCartId", cartId).get("items"));
	}

	private static String rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView description = (TextView) list.getChildAt(i).findViewById(R.id.shoppingCartNominalItemDescriptionTextView);
			// A row without the description view is a header, itself a TextView.
			if (description == null) {
				rows.add(((TextView) list.getChildAt(i)).getText().toString());
			} else {
				TextView price = (TextView) list.getChildAt(i).findViewById(R.id.shoppingCartNominalItemPriceTextView);
				rows.add(description.getText() + (price.isShown() ? " " + price.getText() : ""));
			}
		}
		return rows.toString();
	}
}
