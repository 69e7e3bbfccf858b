/*
 * Robolectric tests of QRCodeActivity; setUp starts the stub server and keeps its qrCodeReads
 * table, where logged reads appear. The first test drives a real scan. The activity started from
 * the menu launches CaptureActivity for a result. The test feeds synthetic NV21 frames through the
 * shadow camera until the capture screen finishes, then returns its result. It expects a broadcast
 * of action 71 and a logged read. The other tests skip the camera through scanned(). They cover a
 * URL, an unknown code, a cancelled scan, a code for a newer app, an account-only code and a dead
 * server. awaitLogged and awaitToast poll for the outcome.
 */
package br.com.brivavio.mobilesolution.component.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.TestServer;
import br.com.brivavio.mobilesolution.component.qrcode.lib.CaptureActivity;
import br.com.brivavio.mobilesolution.component.qrcode.valueobjects.QRCodeActionVO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading a QR code: by the camera (ContentFragment's menu) or given as actionCode (an ad). */
@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {

	private Context context;
	private List<Map<String, Object>> reads;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		reads = TestServer.start(context).table("qrCodeReads");
	}

	@Test
	public void scannedCodeBroadcastsItsFirstActionWhichIsLogged() throws Exception {
		QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, fromMenu()).setup().get();
		Intent scan = shadowOf(qr).getNextStartedActivityForResult().intent;
		final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// surfaceCreated is called by hand with the preview view's holder so the capture screen
		// opens its camera before any frame is fed.
		capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.qrcodeCapturePreviewView)).getHolder());

		// A frame with no code in it asks the camera for the next one.
		final ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(capture.getCameraManager(), "camera"));
		final byte[] code = frame("QR-EXPO-1");
		camera.invokePreviewCallback(frame(null));
		// Each poll feeds the code frame again, until the capture screen finishes with its result.
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				camera.invokePreviewCallback(code);
				return capture.isFinishing();
			}
		});
		ShadowActivity scanner = shadowOf(capture);
		assertEquals("QR-EXPO-1", scanner.getResultIntent().getStringExtra("QRCodeResult"));

		// The scanner's result code and intent are handed back as the answer to the scan request.
		shadowOf(qr).receiveResult(scan, scanner.getResultCode(), scanner.getResultIntent());
		awaitLogged(qr);
		// The first broadcast carries the looked-up action and is limited to the app's own
		// package.
		Intent action = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(QRCodeActivity.QRCODE_DECODE_FINISH_SUCCESS, action.getAction());
		assertEquals(context.getPackageName(), action.getPackage());
		assertEquals(Long.valueOf(71), ((QRCodeActionVO) action.getSerializableExtra("qrCodeActionVO")).getActionId());
		assertEquals(71L, reads.get(0).get("actionId"));
	}

	@Test
	public void actionCodeIsLookedUpWithoutScanning() throws Exception {
		Intent start = new Intent(context, QRCodeActivity.class).putExtra("actionCode", "QR-EXPO-1");
		QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, start).setup().get();
		// With an actionCode no scanner is started; the processing text is shown while the code is
		// looked up.
		assertNull(shadowOf(qr).getNextStartedActivityForResult());
		assertEquals(context.getString(R.string.qrcode_general_processing_wait),
				((TextView) qr.findViewById(R.id.qrcodeMainProccessingTextView)).getText().toString());
		awaitLogged(qr);
		assertEquals(71L, reads.get(0).get("actionId"));
	}

	@Test
	public void scanResultsOtherThanAKnownCode() throws Exception {
		QRCodeActivity web = scanned("http://www.example.com.br/programa");
		Intent browser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.com.br/programa", browser.getDataString());
		// A URL result opens it in a VIEW intent and closes the screen.
		assertTrue(web.isFinishing());

		QRCodeActivity unknown = scanned("QR-NOPE");
		awaitToast(R.string.qrcode_error_unknow);
		// An unknown code shows the error toast but leaves the screen open.
		assertFalse(unknown.isFinishing());

		assertTrue(scanned(null).isFinishing());
		// None of the URL, unknown or cancelled results logs a read.
		assertTrue(reads.isEmpty());
	}

	@Test
	public void codeForANewerAppOrForAccountsOnlyOrNoServer() throws Exception {
		QRCodeActivity newer = scanned("QR-NEXT-APP");
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		// The dialog's positive button opens the store page of another package and closes the
		// screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("market://details?id=br.com.brivavio.mobilesolution.eventweek", shadowOf(newer).getNextStartedActivity().getDataString());
		assertTrue(newer.isFinishing());

		scanned("QR-MEMBERS");
		awaitToast(R.string.qrcode_missing_account);

		// With the server unreachable, a known code ends in the network-error toast, closes the
		// screen and logs nothing.
		TestServer.pointAt(context, TestServer.DEAD_ENDPOINT);
		final QRCodeActivity offline = scanned("QR-EXPO-1");
		awaitToast(R.string.network_error);
		assertTrue(offline.isFinishing());
		assertTrue(reads.isEmpty());
	}

	/** As ContentFragment's "QRCode" menu item starts it. */
	private Intent fromMenu() {
		return new Intent(context, QRCodeActivity.class).putExtra("facebookApplicationId", "1").putExtra("analyticsApplicationId", "UA-1");
	}

	/** The screen opened from the menu, given back the scanner's text (null: scan cancelled). */
	private QRCodeActivity scanned(String text) {
		QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, fromMenu()).setup().get();
		Intent scan = shadowOf(qr).getNextStartedActivityForResult().intent;
		shadowOf(qr).receiveResult(scan, text == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				text == null ? null : new Intent().putExtra("QRCodeResult", text));
		return qr;
	}

	/** A 640x480 NV21 preview frame (the shadow camera's size), white, with the QR code of the text. */
	private static byte[] frame(String text) throws Exception {
		// NV21 holds a full luma plane plus half as many interleaved chroma bytes: 640*480 =
		// 307200, plus 153600, gives 460800; luma is set to 255 (white) and chroma to 128 (no
		// colour).
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
		if (text != null) {
			// The 300x300 code is centred in the luma plane: x offset (640-300)/2 = 170, y offset
			// (480-300)/2 = 90; dark modules become 0, light ones 255.
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < 300; y++) {
				for (int x = 0; x < 300; x++) {
					// Example: module (0,0) lands at index 90*640 + 170 = 57770.
					frame[(y + 90) * 640 + x + 170] = matrix.get(x, y) ? 0 : (byte) 255;
				}
			}
		}
		return frame;
	}

	private void awaitLogged(final QRCodeActivity qr) throws Exception {
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are needed: the read is logged on the server and the screen is
				// closing.
				return !reads.isEmpty() && qr.isFinishing();
			}
		});
	}

	private void awaitToast(final int message) throws Exception {
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return context.getString(message).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
