/*
 * Request codes and result values shared by the shopping screens' payment flows.
 */
package br.com.brivavio.mobilesolution.component.shopping;

public class ShoppingConstants {

	public static int PAYPAL_REQUEST_CODE = 11;

	public static int PAGSEGURO_REQUEST_CODE = 22;

	public static int PAGSEGURO_PAYMENT_SUCCESSFULY = 1;

	public static int PAGSEGURO_PAYMENT_FAIL_OR_CANCELED = 2;
}
