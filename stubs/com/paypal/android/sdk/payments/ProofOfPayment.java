package com.paypal.android.sdk.payments;

/**
 * Stand-in for PayPal's payment SDK (the old 1.x/2.0 API) ProofOfPayment: the identifier of a
 * confirmed payment, from {@link PaymentConfirmation#getProofOfPayment()}.
 */
public class ProofOfPayment {

	private final String paymentIdentifier;

	ProofOfPayment(String paymentIdentifier) {
		this.paymentIdentifier = paymentIdentifier;
	}

	public String getPaymentIdentifier() {
		return paymentIdentifier;
	}
}
