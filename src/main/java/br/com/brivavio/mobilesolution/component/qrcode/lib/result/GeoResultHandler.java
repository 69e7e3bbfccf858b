package br.com.brivavio.mobilesolution.component.qrcode.lib.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Trata uma posição geográfica.
 */
public final class GeoResultHandler extends ResultHandler {

	public GeoResultHandler(Activity activity, ParsedResult result) {
		super(result);
	}
}
