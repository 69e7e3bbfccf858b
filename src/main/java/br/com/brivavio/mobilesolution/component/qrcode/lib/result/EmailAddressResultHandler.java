package br.com.brivavio.mobilesolution.component.qrcode.lib.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Trata um endereço de e-mail.
 */
public final class EmailAddressResultHandler extends ResultHandler {

	public EmailAddressResultHandler(Activity activity, ParsedResult result) {
		super(result);
	}
}
