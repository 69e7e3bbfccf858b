package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for PayPal's payment SDK (the old 1.x/2.0 API) PaymentConfirmation: what
 * {@link PaymentActivity} hands back, in the extra "com.paypal.android.sdk.paymentConfirmation",
 * for a payment made: the payment and its proof.
 */
public class PaymentConfirmation implements Parcelable {

	private final PayPalPayment payment;
	private final ProofOfPayment proofOfPayment;

	PaymentConfirmation(PayPalPayment payment, String paymentIdentifier) {
		this.payment = payment;
		this.proofOfPayment = new ProofOfPayment(paymentIdentifier);
	}

	public ProofOfPayment getProofOfPayment() {
		return proofOfPayment;
	}

	/** The payment (amount, currency_code, short_description) and its proof (payment_id). */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject paid = new JSONObject()
				.put("amount", payment.amount.toPlainString())
				.put("currency_code", payment.currencyCode)
				.put("short_description", payment.shortDescription);
		return new JSONObject()
				.put("payment", paid)
				.put("proof_of_payment", new JSONObject().put("payment_id", proofOfPayment.getPaymentIdentifier()));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(payment, flags);
		out.writeString(proofOfPayment.getPaymentIdentifier());
	}

	public static final Parcelable.Creator<PaymentConfirmation> CREATOR = new Parcelable.Creator<PaymentConfirmation>() {
		@Override
		public PaymentConfirmation createFromParcel(Parcel in) {
			PayPalPayment payment = in.readParcelable(PayPalPayment.class.getClassLoader());
			return new PaymentConfirmation(payment, in.readString());
		}

		@Override
		public PaymentConfirmation[] newArray(int size) {
			return new PaymentConfirmation[size];
		}
	};
}
