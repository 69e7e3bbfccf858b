/*
 * Relays a notification tap to DiabetesMainActivity. Below API 16, where notifications lack
 * buttons, it shows a dialog made from the title, body and button labels in its extras; the
 * positive choice forwards and the negative one just closes. From API 16 up it forwards at once
 * and finishes. Forwarding cancels the notification named by "notificationId" and passes on all
 * extras and the data URI.
 */
package br.com.brivavio.mobile.diabetes2013;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import br.com.brivavio.mobilesolution.component.BaseSherlockFragmentActivity;

public class ProccessNotificationCompatActivity extends BaseSherlockFragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		String title  = bundle.getString("title");
		String message = bundle.getString("body");
		String cancelButton = bundle.getString("cancelButton");
		String otherButton = bundle.getString("otherButton");
		
		if (Build.VERSION.SDK_INT < 16) {
			if (cancelButton != null && otherButton != null) {
				showPositiveNegativeDialog(title, message, otherButton, cancelButton, positiveListener, negativeListener);
			} else {
				// With at most one label, the dialog has a single positive button, labelled
				// otherButton or the ok string, and no negative button.
				showPositiveNegativeDialog(title, message, otherButton != null ? otherButton : getString(R.string.ok_label), null, positiveListener, null);	
			}
		} else {
			openEventWeek();
			finish();
		}
	}
	
	private DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			openEventWeek();
			finish();
		}
	};
	
	private DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};
	
	private void openEventWeek(){
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The default of 0 matches the id used when the message id could not be parsed.
		notificationManager.cancel(getIntent().getIntExtra("notificationId", 0));
		
		
		Intent intent = new Intent(getApplicationContext(), DiabetesMainActivity.class);
		intent.putExtras(getIntent().getExtras());
		intent.setData(getIntent().getData());
		startActivity(intent);
	}

}
