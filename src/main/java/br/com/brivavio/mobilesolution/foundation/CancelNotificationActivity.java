/*
 * Cancels the notification whose id comes in the "notificationId" int extra, with 0 when the extra
 * is absent, then finishes at once without showing anything.
 */
package br.com.brivavio.mobilesolution.foundation;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

public class CancelNotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int notificationId = getIntent().getIntExtra("notificationId", 0);
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Boxing to Long and back gives the same int, so the extra's value reaches cancel
		// unchanged.
		notificationManager.cancel(Long.valueOf(notificationId).intValue());
		
		finish();
	}
}
