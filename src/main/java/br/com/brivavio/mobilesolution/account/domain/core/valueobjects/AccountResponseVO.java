/*
 * Carries a web service reply about an account: an integer status code matching one of the
 * constants below, a text message and the user's Account. It can be filled through setters or
 * built straight from a deserialized AMF ASObject, and hasAccountDetails tells callers whether the
 * nested account details can be read.
 */
package br.com.brivavio.mobilesolution.account.domain.core.valueobjects;

import br.com.brivavio.mobilesolution.account.domain.core.entity.Account;

import flex.messaging.io.amf.ASObject;

import java.io.Serializable;

public class AccountResponseVO implements Serializable{

	private static final long serialVersionUID = 4183441798621700257L;

	/*
	 * Mensagens de status de retorno do WebService
	 * */
	public static final int ACCOUNT_NOT_REGISTERED = 0;
	public static final int ACCOUNT_WAITING_CONFIRMATION = 1;
	public static final int REGISTERED = 2;
	public static final int DEVICE_NOT_REGISTERED = 3;
	public static final int DEVICE_WAITING_CONFIRMATION = 4;
	public static final int EMAIL_WAITING_CONFIRMATION = 5;
	public static final int REGISTERED_INCORRECT_PASSOWRD = 6;
	public static final int INACTIVE_ACCOUNT = 7;
	
	/**
	 * Holds one of the codes 0 to 7 declared above when it comes from the server; nothing here
	 * checks the range.
	 */
	private int statusCode;
	private String statusMessage;
	private Account userAccount;
	
	/**
	 * Construtor
	 */
	public AccountResponseVO(){}
	
	/**
	 * Construtor
	 */
	public AccountResponseVO(ASObject asObject){
		// The boxed value is unboxed into an int, so a reply with no "statusCode" entry raises a
		// NullPointerException here.
		statusCode = (Integer)asObject.get("statusCode");
		statusMessage = (String)asObject.get("statusMessage");
		userAccount = new Account((ASObject)asObject.get("userAccount"));
	}
	
	/**
	 * @return the statusCode
	 */
	public int getStatusCode() {
		return statusCode;
	}
	
	/**
	 * @param statusCode the statusCode to set
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
	/**
	 * @return the statusMessage
	 */
	public String getStatusMessage() {
		return statusMessage;
	}
	
	/**
	 * @param statusMessage the statusMessage to set
	 */
	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}
	
	/**
	 * @return the userAccount
	 */
	public Account getUserAccount() {
		return userAccount;
	}
	
	/**
	 * @param userAccount the userAccount to set
	 */
	public void setUserAccount(Account userAccount) {
		this.userAccount = userAccount;
	}
	
	public boolean hasAccountDetails(){
		// Checks userAccount first, so a response with no account returns false instead of failing
		// on the nested call.
		return userAccount != null && userAccount.getAccountDetails() != null;
	}

	
}
