package com.paypal.android.sdk.payments;

/** Test code only: makes the PayPal stand-in answer as if the payment had been made, or not. */
public class PayPalAnswer {

	public static void paid(boolean paid) {
		PaymentActivity.answerPaid = paid;
	}
}
