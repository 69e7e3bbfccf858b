/*
 * Serializable bean describing this device, with a getter and setter for each field and a static
 * tablet check handed to DeviceUtils. Identity is defined by equals over eight descriptive strings
 * and by hashCode over uniqueIdentifier alone.
 */
package br.com.brivavio.mobilesolution.device.domain.core.entity;

import android.content.Context;

import br.com.brivavio.mobilesolution.uikit.utils.DeviceUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * This device as the server knows it (server class br.com.brivavio.mobilesolution.domain.core.entity.Device).
 * A copy is kept in the file "DEVICE"; two devices are equal when what the server is told of them is
 * equal, so the installation date, the token and the screen size (which turns with the screen) are left out.
 */
public class Device implements Serializable {

	/**
	 * Kept at a fixed value so copies serialized earlier still read back; changing it makes those
	 * stored copies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String description;
	private String platform;
	private int heigth;
	private Date installationDate;
	private String language;
	private String localization;
	private String model;
	private String systemName;
	private String systemVersion;
	private String uniqueIdentifier;
	private int width;
	private String token;

	public Device() {
	}

	public static boolean isTablet(Context context) {
		return DeviceUtils.isTablet(context);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public int getHeigth() {
		return heigth;
	}

	public void setHeigth(int heigth) {
		this.heigth = heigth;
	}

	public Date getInstallationDate() {
		return installationDate;
	}

	public void setInstallationDate(Date installationDate) {
		this.installationDate = installationDate;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLocalization() {
		return localization;
	}

	public void setLocalization(String localization) {
		this.localization = localization;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public boolean equals(Object object) {
		// instanceof also turns away null, so equals(null) is false; subclasses of Device pass the
		// check.
		if (!(object instanceof Device)) {
			return false;
		}
		Device other = (Device) object;
		// Compared through same(), so two nulls match: two devices with a null model are equal
		// when the other seven strings match.
		return same(uniqueIdentifier, other.uniqueIdentifier)
				&& same(platform, other.platform)
				&& same(model, other.model)
				&& same(systemName, other.systemName)
				&& same(systemVersion, other.systemVersion)
				&& same(description, other.description)
				&& same(language, other.language)
				&& same(localization, other.localization);
	}

	@Override
	public int hashCode() {
		// Hashing only uniqueIdentifier keeps the equals contract, since equal devices always have
		// equal identifiers; devices that differ only in other fields share a hash, and a null
		// identifier hashes to 0.
		return uniqueIdentifier == null ? 0 : uniqueIdentifier.hashCode();
	}

	/**
	 * Null-safe string match: same(null, null) is true, while same(null, "x") and same("x", null)
	 * are false.
	 */
	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
