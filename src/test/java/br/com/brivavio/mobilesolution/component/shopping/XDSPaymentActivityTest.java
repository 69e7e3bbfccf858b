/*
 * Robolectric tests drive the payment screen, reached through the cart root, the general cart and
 * the checkout, against a stub server whose tables the assertions read. payment() builds that
 * chain of screens and keeps the first three in fields, so a test can check which of them close.
 * On PayPal, an unpaid answer saves nothing, while a paid answer closes the payment, checkout and
 * general screens, records a transaction and creates the cart's tickets. On PagSeguro, the browser
 * screen loads the checkout page and reports its HTML to the server, and the payment screen gets
 * back an unfinished result.
 */
package br.com.brivavio.mobilesolution.component.shopping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import br.com.brivavio.mobilesolution.component.ComponentScreens;

import com.paypal.android.sdk.payments.PayPalAnswer;
import com.paypal.android.sdk.payments.PaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class XDSPaymentActivityTest {

	/**
	 * Set only by payment(), so a test must call it before reading these fields.
	 */
	private XDSCartRootActivity root;
	private XDSGeneralActivity general;
	private XDSShoppingCheckOutActivity checkout;

	@Test
	public void payPalUnpaidSavesNothingAndPaidGeneratesTheTickets() throws Exception {
		// The returned stub server is the one whose tables the assertions below read.
		StubServer server = ShoppingScreens.start();
		XDSPaymentActivity payment = payment();
		assertEquals("Escolha como pagar.", ShoppingScreens.text(payment, R.id.shoppingPaymentMessage));

		payPal(payment);
		assertEquals("PayPal, pagamento cancelado", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.table("shoppingTransactions").size());
		assertEquals(0L, StubServer.lng(cart(server).get("status")));

		// The flag switches what the stubbed PayPal screen answers; clearing it in finally keeps a
		// failed call from leaving later tests with a paid answer.
		PayPalAnswer.paid(true);
		try {
			payPal(payment);
		} finally {
			PayPalAnswer.paid(false);
		}
		// Paying sets off asynchronous server calls, so the test polls until all three screens
		// close rather than checking at once.
		ComponentScreens.await(() -> payment.isFinishing() && checkout.isFinishing() && general.isFinishing());
		// The root stays open so that it can show the new tickets.
		assertFalse(root.isFinishing());
		assertEquals("Seus convites estão em Meus convites.", ShoppingScreens.dialogMessage());
		Map<String, Object> paid = server.table("shoppingTransactions").get(0);
		assertTrue(((String) paid.get("transactionCode")).startsWith("PAY-"));
		List<?> tickets = (List<?>) cart(server).get("tickets");
		// Cart 91 now holds three tickets, joined by qrCodes() in their stored order.
		assertEquals("[TICKET:72:91-1, TICKET:72:91-2, TICKET:72:91-3]", qrCodes(tickets));
		// the cart root loads again: the new tickets count on the template's tickets row
		ComponentScreens.await(() -> "5".equals(XDSCartRootActivityTest.badge(ShoppingScreens.list(root), 3)));
	}

	@Test
	public void pagSeguroOpensItsPageAndNeverReportsAPayment() throws Exception {
		StubServer server = ShoppingScreens.start();
		XDSPaymentActivity payment = payment();
		payment.findViewById(R.id.shoppingPaymentPagseguroButton).performClick();
		Intent request = ShoppingScreens.started(payment);
		// setup() runs the full lifecycle, so the web view has already been told to load the
		// checkout page.
		XDSPagSeguroBrowserPaymentActivity browser = Robolectric.buildActivity(XDSPagSeguroBrowserPaymentActivity.class, request).setup().get();
		WebView webView = (WebView) browser.findViewById(R.id.uikitWebview);
		ShadowWebView page = shadowOf(webView);
		// The stub's base address, plus the PagSeguro code that belongs to this cart.
		String checkoutPage = server.getBase() + "/files/pagseguro/checkout.html?code=PS91-1";
		assertEquals(checkoutPage, page.getLastLoadedUrl());

		// the page's HTML goes to the server, which sees no payment in it; then the user leaves
		// by the checkout's conclusion link
		XDSPagSeguroBrowserPaymentActivity.JavaScriptInterface html = (XDSPagSeguroBrowserPaymentActivity.JavaScriptInterface) page.getJavascriptInterface("HTMLOUT");
		// The HTML is reported twice, once before and once after the conclusion link, yet only one
		// status page is expected on the server below.
		html.showHTML("<head><title>PagSeguro</title></head>");
		page.getWebViewClient().shouldOverrideUrlLoading(webView, checkoutPage.replace("checkout", "conclusion"));
		html.showHTML("<head><title>PagSeguro</title></head>");
		ComponentScreens.await(() -> browser.isFinishing());
		// The one PagSeguro request holds exactly one status page.
		assertEquals(1, ((List<?>) server.table("pagSeguroRequests").get(0).get("statusPages")).size());

		// Hands the browser's result to the payment screen as the framework would on return; the
		// idle then runs the posted work so that the toast is shown.
		shadowOf(payment).receiveResult(request, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("PagSeguro: o pagamento não foi concluído.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.table("shoppingTransactions").size());
		// The payment screen stays open, so another way to pay can still be chosen.
		assertFalse(payment.isFinishing());
	}

	/** The payment screen as the checkout opens it, the cart root, cart and checkout still open. */
	private XDSPaymentActivity payment() throws Exception {
		root = ShoppingScreens.root(4);
		general = ShoppingScreens.toCheckout(root);
		checkout = Robolectric.buildActivity(XDSShoppingCheckOutActivity.class, ShoppingScreens.started(general)).setup().get();
		// The checkout opens its delivery chooser by itself; the test waits for its two rows and
		// then accepts it without tapping a row.
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		ComponentScreens.rows((android.widget.ListView) shadowOf(chooser).getView(), 2);
		chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the dialog's posted work so that the checkout has a delivery before Next is
		// pressed.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		checkout.findViewById(R.id.shoppingCheckoutNextButton).performClick();
		// Builds the payment screen from the exact intent the checkout started, extras included.
		return Robolectric.buildActivity(XDSPaymentActivity.class, shadowOf(checkout).getNextStartedActivity()).setup().get();
	}

	/** Taps PayPal and hands the payment screen what PayPal's screen answers. */
	private static void payPal(XDSPaymentActivity payment) {
		payment.findViewById(R.id.shoppingPaymentPayPalButton).performClick();
		// Reading the next started intent takes it off the queue, so each call sees only this
		// tap's request.
		Intent request = shadowOf(payment).getNextStartedActivity();
		// The PayPal screen is only created, and its result code and intent are read straight
		// after.
		Activity payPal = Robolectric.buildActivity(PaymentActivity.class, request).create().get();
		shadowOf(payment).receiveResult(request, shadowOf(payPal).getResultCode(), shadowOf(payPal).getResultIntent());
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Cart 91 is the cart this flow pays; its id also appears in the ticket codes, for example
	 * 91-1.
	 */
	private static Map<String, Object> cart(StubServer server) {
		return StubServer.find(server.table("shoppingCarts"), "shoppingCartId", 91);
	}

	/**
	 * Joins each ticket's qrCode as "[A, B]"; for an empty list no "[" is ever appended, so the
	 * result is just "]".
	 */
	private static String qrCodes(List<?> tickets) {
		StringBuilder codes = new StringBuilder();
		for (Object ticket : tickets) {
			codes.append(codes.length() == 0 ? "[" : ", ").append(((Map<?, ?>) ticket).get("qrCode"));
		}
		return codes.append("]").toString();
	}
}
