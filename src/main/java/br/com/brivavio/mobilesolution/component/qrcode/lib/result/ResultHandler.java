package br.com.brivavio.mobilesolution.component.qrcode.lib.result;

import com.google.zxing.client.result.ParsedResult;

/**
 * Base dos tratadores que ResultHandlerFactory escolhe pelo tipo do código lido. Cada um recebe a
 * Activity e, em alguns tipos, o Result bruto; o texto devolvido pela leitura vem do resultado já
 * interpretado pelo ZXing.
 */
public abstract class ResultHandler {

	private final ParsedResult result;

	protected ResultHandler(ParsedResult result) {
		this.result = result;
	}

	/**
	 * O conteúdo do código como o ZXing o mostra (um endereço web sem esquema ganha "http://").
	 */
	public CharSequence getDisplayContents() {
		return result.getDisplayResult().replace("\r", "");
	}
}
