package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for PayPal's payment SDK (the old 1.x/2.0 API) PayPalService, the SDK's background
 * service, which callers stop when done. Here it holds no state and binds to nothing: the
 * payment is answered by {@link PaymentActivity}.
 */
public class PayPalService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
