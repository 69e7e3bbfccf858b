package br.com.brivavio.mobilesolution.component.qrcode.valueobjects;

import java.io.Serializable;

/**
 * Uma ação de um QR Code: o nome do broadcast que a executa no aparelho e o código a que pertence.
 * Vem do servidor dentro de QRCodeVO.actions ou de um anúncio (AdvertisingVO).
 */
public class QRCodeActionVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long actionId;

	private String action;

	private String qrCode;

	public Long getActionId() {
		return actionId;
	}

	public void setActionId(Long actionId) {
		this.actionId = actionId;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}
}
