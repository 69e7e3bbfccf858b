/*
 * Serializable email entry of an account, together with the date the user's authorization response
 * was recorded. Identity is the address alone: equals and hashCode both ignore the date, so two
 * entries for one address match in sets and list lookups.
 */
package br.com.brivavio.mobilesolution.account.domain.core.entity;

import flex.messaging.io.amf.ASObject;

import java.io.Serializable;
import java.util.Date;

public class AccountEmail implements Serializable{
  
	private static final long serialVersionUID = 1L;
  
	private String emailAddress;
	private Date userAuthorizationResponseDate;
  
	
	public AccountEmail() {	}

	
	public AccountEmail(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	
	/**
	 * A null map leaves both fields null; the date key must hold a java.util.Date.
	 */
	public AccountEmail(ASObject asObject) {

		if(asObject != null) {
			this.emailAddress = (String)asObject.get("emailAddress");
			this.userAuthorizationResponseDate = (Date)asObject.get("userAuthorizationResponseDate");
		}
	}

	
	public String getEmailAddress() {
		return emailAddress;
	}
	
	
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	
	
	public Date getUserAuthorizationResponseDate() {
		return userAuthorizationResponseDate;
	}

	
	public void setUserAuthorizationResponseDate(Date userAuthorizationResponseDate) {
		this.userAuthorizationResponseDate = userAuthorizationResponseDate;
	}

	
	@Override
	public int hashCode() {
		return emailAddress == null ? 0 : emailAddress.hashCode();
	}

	
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if(obj != null && (obj instanceof AccountEmail)) {
			AccountEmail emailObj = (AccountEmail)obj;
			
			// Null-safe comparison: two entries with null addresses are equal, which is consistent
			// with hashCode returning 0 for a null address.
			if (emailObj.emailAddress == null ? this.emailAddress == null : emailObj.emailAddress.equals(this.emailAddress)) {
				result = true;
			}			
		}
		
		return result;		
	}
}
