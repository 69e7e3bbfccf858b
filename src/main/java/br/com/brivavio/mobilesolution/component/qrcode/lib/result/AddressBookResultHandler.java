package br.com.brivavio.mobilesolution.component.qrcode.lib.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Trata um contato (vCard, MECARD).
 */
public final class AddressBookResultHandler extends ResultHandler {

	public AddressBookResultHandler(Activity activity, ParsedResult result) {
		super(result);
	}
}
