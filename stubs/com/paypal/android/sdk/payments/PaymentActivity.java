package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for PayPal's payment SDK (the old 1.x/2.0 API) PaymentActivity, which takes the
 * payment given in the extra "com.paypal.android.sdk.payment". This is billing: no payment is
 * made, so it answers unpaid (RESULT_CANCELED, no confirmation) and finishes. Only test code may
 * set {@link #answerPaid}; then it answers RESULT_OK with a PaymentConfirmation of the payment
 * it was given and a new payment id in the extra "com.paypal.android.sdk.paymentConfirmation".
 * The environment, client id, receiver, payer and credit card extras are not read.
 */
public class PaymentActivity extends Activity {

	static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";
	static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";

	/** Set by tests only: answer as if the payment had been made. */
	static boolean answerPaid = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PayPalPayment payment = getIntent().getParcelableExtra(EXTRA_PAYMENT);
		if (answerPaid && payment != null) {
			PaymentConfirmation confirmation = new PaymentConfirmation(payment, "PAY-" + UUID.randomUUID());
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_CONFIRMATION, confirmation));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
