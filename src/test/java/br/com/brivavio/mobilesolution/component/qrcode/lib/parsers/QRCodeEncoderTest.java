/*
 * Checks the QR encoder under Robolectric. A bitmap encoded at the requested 315-pixel size must
 * read back to the same text with ZXing's own reader, and a null text must fail with
 * WriterException.
 */
package br.com.brivavio.mobilesolution.component.qrcode.lib.parsers;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.WriterException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** The ticket's QR code, as XDSTicketsActivity draws it. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeEncoderTest {

	@Test
	public void bitmapOfTheGivenSizeDecodesBackToTheText() throws Exception {
		// The text mixes digits, punctuation and an accented character, so the round trip also
		// covers non-ASCII content.
		String text = "Ingresso 0042 - Congresso de Diabetes, São Paulo";
		Bitmap bitmap = new QRCodeEncoder(text, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 315).encodeAsBitmap();
		assertEquals(315, bitmap.getWidth());
		assertEquals(315, bitmap.getHeight());

		// getPixels copies the ARGB pixels row by row with a stride of 315, the layout
		// RGBLuminanceSource expects for a 315 by 315 image.
		int[] pixels = new int[315 * 315];
		bitmap.getPixels(pixels, 0, 315, 0, 0, 315, 315);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(315, 315, pixels)));
		assertEquals(text, new QRCodeReader().decode(image).getText());
	}

	@Test
	public void ticketWithoutCodeIsAWriterException() {
		try {
			// fail() is reached only if encoding returns, so producing a bitmap for a null text
			// fails the test.
			new QRCodeEncoder(null, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 315).encodeAsBitmap();
			fail();
		} catch (WriterException expected) {
		}
	}
}
