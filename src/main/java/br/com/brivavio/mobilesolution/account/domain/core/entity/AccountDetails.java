/*
 * Serializable profile details of an account, filled from an AMF ASObject map or through setters.
 * Apart from the computed photo fallback, every getter returns its field as stored.
 * AccountManagement overwrites photo, full name, company and location on the cached copy after a
 * profile update.
 */
package br.com.brivavio.mobilesolution.account.domain.core.entity;

import flex.messaging.io.amf.ASObject;

import java.io.Serializable;

public class AccountDetails implements Serializable {
	
	private static final long serialVersionUID = 6956580162609704027L;
	
	private String userPhotoURL;
	private String fullName;
	private String nickname;
	private String company;
	private String jobTitle;
	private String location;
	private String phone;
	private String facebookUID;
	private String facebookAccessToken;

	public AccountDetails() {
	}


	/**
	 * Each key is cast to String, so a non-string value under any of these keys throws
	 * ClassCastException; a null map leaves all fields null.
	 */
	public AccountDetails(ASObject obj) {
		if(obj != null) {
			this.userPhotoURL = (String)obj.get("userPhotoURL");
			this.fullName = (String)obj.get("fullName");
			this.nickname = (String)obj.get("nickname");
			this.company = (String)obj.get("company");
			this.jobTitle = (String)obj.get("jobTitle");
			this.location = (String)obj.get("location");
			this.phone = (String)obj.get("phone");
			this.facebookUID = (String)obj.get("facebookUID");
			this.facebookAccessToken = (String)obj.get("facebookAccessToken");
		}
	}
	
	/**
	 * With no stored photo URL but both a Facebook UID and an access token set, this builds the
	 * Facebook Graph large profile picture URL for that UID. The token is only tested for presence
	 * and is not part of the URL.
	 */
	public String getUserPhotoURL() {
		
		// Fall back to the Facebook profile picture when no photo is set.
		if(this.userPhotoURL == null && this.facebookUID != null && this.facebookAccessToken != null) {	
			return "http://graph.facebook.com/" + this.facebookUID + "/picture?type=large";
		}
		
		return userPhotoURL;
	}

	/**
	 * Setting null re-enables the Facebook fallback in getUserPhotoURL when the UID and token are
	 * present.
	 */
	public void setUserPhotoURL(String userPhotoURL) {
		this.userPhotoURL = userPhotoURL;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}	

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFacebookUID() {
		return facebookUID;
	}

	public void setFacebookUID(String facebookUID) {
		this.facebookUID = facebookUID;
	}

	public String getFacebookAccessToken() {
		return facebookAccessToken;
	}

	public void setFacebookAccessToken(String facebookAccessToken) {
		this.facebookAccessToken = facebookAccessToken;
	}	
}
