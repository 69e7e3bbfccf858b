/*
 * Serializable account entity holding an id, a master email, an email list and details. It is
 * built either empty or from a deserialized AMF ASObject map. The map constructor reads each field
 * by key and hands the nested details and emails to their own ASObject constructors.
 */
package br.com.brivavio.mobilesolution.account.domain.core.entity;

import flex.messaging.io.amf.ASObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Account implements Serializable {

	private static final long serialVersionUID = 207289879940656918L;

	private Long id;
	private String masterEmailAddress;
	private List<AccountEmail> emails;
	private AccountDetails accountDetails;
	
	public Account() {	}
	
	
	/**
	 * A null map leaves every field null. Otherwise emails becomes a one-element list built from
	 * the single "emails" entry, and the cast requires id to arrive as a Long.
	 */
	public Account(ASObject obj) {

		if(obj != null) {
			this.id = (Long) obj.get("id");
			this.masterEmailAddress = (String) obj.get("masterEmailAddress");
			this.accountDetails = new AccountDetails((ASObject) obj.get("accountDetails"));
			this.emails = new ArrayList<AccountEmail>();
			this.emails.add(new AccountEmail((ASObject) obj.get("emails")));
		}
	}


	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMasterEmailAddress() {
		return masterEmailAddress;
	}

	public void setMasterEmailAddress(String masterEmailAddress) {
		this.masterEmailAddress = masterEmailAddress;
	}

	public List<AccountEmail> getEmails() {
		return emails;
	}

	public void setEmails(List<AccountEmail> emails) {
		this.emails = emails;
	}

	public AccountDetails getAccountDetails() {
		return accountDetails;
	}

	public void setAccountDetails(AccountDetails accountDetails) {
		this.accountDetails = accountDetails;
	}
}
