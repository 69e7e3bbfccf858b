package br.com.brivavio.mobilesolution.component.qrcode.valueobjects;

import java.io.Serializable;
import java.util.List;

public class QRCodeVO implements Serializable {

	/**
	 * Keep this value fixed, or previously serialized instances will no longer deserialize.
	 */
	private static final long serialVersionUID = 1209067158122319775L;

	/**
	 * Boxed, so it stays null until set, and unboxing getCodeUnknown() then throws.
	 */
	private Boolean codeUnknown;
	
	private String codeUnknownMessage;
	
	/**
	 * The version fields default to 0 when never set.
	 */
	private long versionIOS;
	
	private long versionAndroid;
	
	private long versionWindowsPhone;
	
	/**
	 * Serializing this object also needs the list and each of its elements to be serializable.
	 */
	private List<QRCodeActionVO> actions;
	
	public void setCodeUnknown(Boolean codeUnknown) {
        this.codeUnknown = codeUnknown;
    }
    
    /**
     * Writes the same field as setCodeUnknownMessage.
     */
    public void setCodeUnkonwnMessage(String codeUnkownMessage) {
        this.codeUnknownMessage = codeUnkownMessage;
    }
	
	/**
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * @return the actions
	 */
	public List<QRCodeActionVO> getActions() {
		// Returns the stored list itself, so changes made by the caller show up here.
		return actions;
	}

	/**
	 * @param actions the actions to set
	 */
	public void setActions(List<QRCodeActionVO> actions) {
		this.actions = actions;
	}

	/**
	 * @return the codeUnknownMessage
	 */
	public String getCodeUnknownMessage() {
		return codeUnknownMessage;
	}

	/**
	 * @param codeUnknownMessage the codeUnknownMessage to set
	 */
	public void setCodeUnknownMessage(String codeUnknownMessage) {
		this.codeUnknownMessage = codeUnknownMessage;
	}

	/**
	 * @return the versionIOS
	 */
	public long getVersionIOS() {
		return versionIOS;
	}

	/**
	 * @param versionIOS the versionIOS to set
	 */
	public void setVersionIOS(long versionIOS) {
		this.versionIOS = versionIOS;
	}

	/**
	 * @return the versionAndroid
	 */
	public long getVersionAndroid() {
		return versionAndroid;
	}

	/**
	 * @param versionAndroid the versionAndroid to set
	 */
	public void setVersionAndroid(long versionAndroid) {
		this.versionAndroid = versionAndroid;
	}

	/**
	 * @return the versionWindowsPhone
	 */
	public long getVersionWindowsPhone() {
		return versionWindowsPhone;
	}

	/**
	 * @param versionWindowsPhone the versionWindowsPhone to set
	 */
	public void setVersionWindowsPhone(long versionWindowsPhone) {
		this.versionWindowsPhone = versionWindowsPhone;
	}
	
	public Boolean getCodeUnknown() {
        return codeUnknown;
    }
	
}
