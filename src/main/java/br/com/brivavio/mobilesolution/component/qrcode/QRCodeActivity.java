/*
 * Runs a QR code read in one of three ways: it looks up an action code passed in the launching
 * intent, restores a saved QRCodeVO after recreation, or starts CaptureActivity to scan a code.
 * Scanned text that looks like a web address is opened with ACTION_VIEW. Any other text goes to
 * QRCodeComponent.findQRCode, with this activity as the service delegate. When the lookup reply
 * reaches serviceDidFinishLoading, the first action is broadcast inside the app package.
 * decodeFinishReceiver, listening for QRCODE_DECODE_FINISH_SUCCESS, logs the action through the
 * component and closes the activity.
 */
package br.com.brivavio.mobilesolution.component.qrcode;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import br.com.brivavio.mobilesolution.amf.AMFServiceDelegate;
import br.com.brivavio.mobilesolution.component.qrcode.lib.CaptureActivity;
import br.com.brivavio.mobilesolution.component.qrcode.valueobjects.QRCodeActionVO;
import br.com.brivavio.mobilesolution.component.qrcode.valueobjects.QRCodeVO;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import flex.messaging.io.amf.ASObject;
import flex.messaging.io.amf.client.exceptions.ClientStatusException;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;

import java.math.BigDecimal;

/**
 * 
 * A actividade tira o foco do componente, definindo ela mesma chamar os
 * serviços e esperar as respostas.
 *
 */
public class QRCodeActivity extends SherlockFragmentActivity implements UpdateUIDelegate, AMFServiceDelegate {

	/**
	 * Bundle key under which onSaveInstanceState stores qrCodeVO and onCreate reads it back.
	 */
	public static final String QRCODE_SAVED_INSTANCE_STATE = "QRCodeSavedInstanceState";
	/**
	 * Set in onCreate before any lookup or receiver can use it.
	 */
	private QRCodeComponent qrCodeComponent;

	/**
	 * Actions the two receivers listen for; a success broadcast must carry a QRCodeActionVO extra
	 * named "qrCodeActionVO".
	 */
	public static final String QRCODE_DECODE_FINISH_SUCCESS = "QRCodeDecodeFinishSuccess";
	public static final String QRCODE_DECODE_FINISH_ERROR = "QRCodeDecodeFinishError";

	/**
	 * Last lookup result; null until serviceDidFinishLoading sets it, and kept across recreation
	 * through the saved-state bundle.
	 */
	private QRCodeVO qrCodeVO;

	private final BroadcastReceiver decodeFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			QRCodeActionVO qrCodeActionVO = (QRCodeActionVO) intent.getSerializableExtra("qrCodeActionVO");
			// The read is logged with latitude and longitude both zero.
			qrCodeComponent.logActionReaderQRCode(qrCodeActionVO.getActionId(), BigDecimal.valueOf(0), BigDecimal
					.valueOf(0));
			// The log reply goes to the component, whose serviceDidFinishLoading calls this
			// activity's empty done(), so closing here does not wait for it.
			QRCodeActivity.this.finish();
		}
	};

	private final BroadcastReceiver decodeErrorReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A decode error only shows a toast; the activity stays open.
			showToastMessage(getString(R.string.qrcode_error_decode));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_main);

		// Both receivers are registered before any lookup or scan starts.
		super.registerReceiver(decodeFinishReceiver, new IntentFilter(QRCODE_DECODE_FINISH_SUCCESS));
		super.registerReceiver(decodeErrorReceiver, new IntentFilter(QRCODE_DECODE_FINISH_ERROR));

		// Missing extras default to 0 for the ids and null for componentName.
		int contentId = getIntent().getIntExtra("contentId", 0);
		String definitionCode = getIntent().getStringExtra("componentName");
		long contentComponentId = getIntent().getLongExtra("contentComponentId", 0);

		qrCodeComponent = new QRCodeComponent(getApplicationContext(), definitionCode, contentComponentId, contentId,
				this);

		String actionCode = getIntent().getStringExtra("actionCode");
		// The start paths are checked in order: an actionCode extra, then a saved QRCodeVO, then a
		// fresh scan. With actionCode "ABC", the processing text is shown and "ABC" is looked up
		// without opening the camera.
		if (actionCode != null) {
			TextView qrcodeProccessingTextView = (TextView) findViewById(R.id.qrcodeMainProccessingTextView);
			qrcodeProccessingTextView.setText(R.string.qrcode_general_processing_wait);

			proccessActionCode(actionCode);
		} else if (savedInstanceState != null && savedInstanceState.containsKey(QRCODE_SAVED_INSTANCE_STATE)) {
			qrCodeVO = (QRCodeVO) savedInstanceState.getSerializable(QRCODE_SAVED_INSTANCE_STATE);
		} else {
			startDecode();
		}
	}

	private void proccessActionCode(String actionCode) {
		// Passing this activity as delegate sends the reply to its own serviceDidFinishLoading or
		// serviceDidFinishWithError, not to the component.
		qrCodeComponent.findQRCode(actionCode, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void startDecode() {
		Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
		// The request code is 0, but onActivityResult checks neither it nor resultCode, only the
		// returned data.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// With no data intent there is no result to handle, so the activity closes.
		if (intent == null)
			finish();
		else {
			String qrcodeResult = intent.getStringExtra("QRCodeResult");

			if (qrcodeResult == null)
				finish();
			else if (qrcodeResult.contains("http:") || qrcodeResult.contains("https:") || qrcodeResult.contains("www.")) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(qrcodeResult));
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					// If no app can view the URI, a toast is shown; the activity finishes in
					// either case.
					showToastMessage(getString(R.string.qrcode_error_unknow));
				}
				finish();
			} else
				qrCodeComponent.findQRCode(qrcodeResult, this);
		}
	}

	/**
	 * Receives results that QRCodeComponent forwards after its own calls, such as the action log;
	 * they are ignored here.
	 */
	@Override
	public void done(Object result) {
		// ONLY QRCodeComponent sends this delegate

	}

	@Override
	public void error(Exception exception) {
		// ONLY QRCodeComponent sends this delegate

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores qrCodeVO even when it is still null.
		outState.putSerializable(QRCODE_SAVED_INSTANCE_STATE, qrCodeVO);
	}

	@Override
	public void serviceDidFinishLoading(String serviceName, Object result, Object... parameters) {
		// Replies from the action log are ignored; only lookup replies are handled.
		if (!QRCodeComponent.ACTION_LOG_ACTION_READER_QRCODE.equals(serviceName)) {
			if (QRCodeComponent.ACTION_FIND_QRCODE.equals(serviceName)) {
				qrCodeVO = (QRCodeVO) result;

				if (qrCodeVO == null) {
					showToastMessage(getString(R.string.qrcode_error_unknow));
					finish();
				} else if (qrCodeVO.getVersionAndroid() > QRCodeComponent.QRCODE_BUILD_VERSION) {
					showNewVersionDialog();
				} else if (qrCodeVO.getActions() != null && qrCodeVO.getActions().size() > 0) {
					QRCodeActionVO qrCodeActionVO = qrCodeVO.getActions().get(0);
					// The server-supplied action string becomes the broadcast action, and
					// setPackage limits delivery to receivers in this app.
					Intent intent = new Intent(qrCodeActionVO.getAction());
					intent.setPackage(getPackageName());
					intent.putExtra("qrCodeActionVO", qrCodeActionVO);
					intent.putExtra("qrCodeVO", qrCodeVO);
					sendBroadcast(intent);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void serviceDidFinishWithError(String serviceName, Object parameters, Exception exception) {
		// A ClientStatusException is reported as a network error and closes the activity. Any
		// other exception is cast to ServerStatusException, whose data is read as an ASObject with
		// a "message" entry.
		if (exception instanceof ClientStatusException) {
			showToastMessage(getString(R.string.network_error));
			finish();
		} else {
			String error = (String) ((ASObject) ((ServerStatusException) exception).getData()).get("message");

			// The message is matched by substring against two codes; any other message shows no
			// toast and leaves the activity open.
			if (error.contains("QRCODE_SERVICEMOBILE_CODEUNKNOWN"))
				showToastMessage(getString(R.string.qrcode_error_unknow));
			else if (error.contains("NULL_ACCOUNT_ID_TO_READ_QRCODE_ACCOUNT_IS_REQUIRED_ERROR_CODE"))
				showToastMessage(getString(R.string.qrcode_missing_account));
		}
	}

	private void showNewVersionDialog() {
		// Posting to the UI thread lets service callbacks call this from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(QRCodeActivity.this);
				builder.setTitle(R.string.qrcode_warning_title);
				builder.setMessage(R.string.qrcode_new_component_version_message);

				// Both buttons close the activity; the positive one first opens the store details
				// page for a fixed package id.
				builder.setPositiveButton(R.string.qrcode_dialog_download_now,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse("market://details?id=br.com.brivavio.mobilesolution.eventweek"));
								startActivity(intent);
								dialog.dismiss();
								finish();
							}
						})
						.setNegativeButton(R.string.qrcode_dialog_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										finish();
									}
								});
				builder.create();
				builder.show();
			}
		});
	}

	/**
	 * Posts the toast through runOnUiThread, so the receivers and service callbacks can both use
	 * it.
	 */
	protected void showToastMessage(final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(QRCodeActivity.this, message, Toast.LENGTH_LONG).show();

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases both receivers that onCreate registered.
		unregisterReceiver(decodeErrorReceiver);
		unregisterReceiver(decodeFinishReceiver);
	}
}
