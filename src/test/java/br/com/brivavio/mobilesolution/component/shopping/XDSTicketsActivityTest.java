/*
 * Tests the tickets screen opened from root row 3. Each ticket is a view pager page showing its
 * event, kind, price and code, and its QR code is decoded with ZXing to check the text it encodes.
 * A second page without a secondary value hides that container. Options item 1 opens the detail
 * screen, which lists the support fields, each with an optional header.
 */
package br.com.brivavio.mobilesolution.component.shopping;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;


import com.android.internal.view.menu.MenuBuilder;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XDSTicketsActivityTest {

	@Test
	public void pagesTheTemplatesTicketsEachWithItsQRCodeAndTheDetailShowsItsSupportFields() throws Exception {
		ShoppingScreens.start();
		// Opens row 3 of the four-row root as the tickets screen.
		XDSTicketsActivity tickets = ShoppingScreens.openFromRoot(ShoppingScreens.root(4), 3, XDSTicketsActivity.class);
		View first = page(tickets, 0);
		assertEquals("Jantar de encerramento", text(first, R.id.shoppingTicketItemLogoTextView));
		assertEquals("Convites: Adulto", text(first, R.id.shoppingTicketItemValue2TextView) + ": " + text(first, R.id.shoppingTicketItemPrimaryValueTextView));
		assertEquals("Valor R$ 90,00", text(first, R.id.shoppingTicketItemSecundaryHeaderTextView) + " " + text(first, R.id.shoppingTicketItemSecundaryValueTextView));
		assertEquals("90-1", text(first, R.id.shoppingTicketItemAuxilaryValueTextView));
		// The QR code encodes "TICKET:72:" followed by the ticket's code.
		assertEquals("TICKET:72:90-1", qrCode(first));
		View second = page(tickets, 1);
		// The second ticket hides its whole secondary container.
		assertEquals(View.GONE, second.findViewById(R.id.shoppingTicketItemSegundaryContainer).getVisibility());
		assertEquals("TICKET:72:90-2", qrCode(second));

		// No real options panel exists here, so a MenuBuilder is filled through onCreatePanelMenu
		// and item 1 is triggered on it.
		Menu menu = new MenuBuilder(tickets);
		tickets.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		menu.performIdentifierAction(1, 0);
		Intent intent = shadowOf(tickets).getNextStartedActivity();
		XDSTicketDetailActivity detail = Robolectric.buildActivity(XDSTicketDetailActivity.class, intent).setup().get();
		ViewGroup fields = (ViewGroup) detail.findViewById(R.id.ticketDetailMainContainer);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < fields.getChildCount(); i++) {
			View header = fields.getChildAt(i).findViewById(R.id.ticketDetailItemHeader);
			// A row reads "header/title=value" when its header is visible and "title=value"
			// otherwise; for example, "Evento/Local=Salão Nobre".
			shown.add((header.getVisibility() == View.VISIBLE ? text(header) + "/" : "") + text(fields.getChildAt(i).findViewById(R.id.ticketDetailItemTitle))
					+ "=" + text(fields.getChildAt(i).findViewById(R.id.ticketDetailItemValue)));
		}
		assertEquals("[Evento/Local=Salão Nobre, Horário=20:00, Compra/Pagamento=PAY-SEED]", shown.toString());
	}

	private static View page(XDSTicketsActivity tickets, int position) {
		// Finds the page by the tag FragmentPagerAdapter gives it, "android:switcher:<pager
		// id>:<position>"; a page not yet created is not found.
		return tickets.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.shoppingTicketsViewPager + ":" + position).getView();
	}

	private static String qrCode(View page) throws Exception {
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.shoppingTicketItemQrcodeImageView)).getDrawable()).getBitmap();
		// Reads the bitmap as ARGB ints; RGBLuminanceSource turns them into luminance,
		// HybridBinarizer turns that into black and white, and decode() fails if no QR code is
		// found.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
	}

	/**
	 * Lets a caller pass a parent view and a child id.
	 */
	private static String text(View view, int id) {
		return text(view.findViewById(id));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
