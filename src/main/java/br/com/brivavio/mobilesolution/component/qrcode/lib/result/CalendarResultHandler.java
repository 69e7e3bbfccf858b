package br.com.brivavio.mobilesolution.component.qrcode.lib.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Trata um evento de calendário.
 */
public final class CalendarResultHandler extends ResultHandler {

	public CalendarResultHandler(Activity activity, ParsedResult result) {
		super(result);
	}
}
