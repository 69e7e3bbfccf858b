/*
 * Holds the settings for a payment setup as plain Serializable fields with getters and setters and
 * no logic: nothing is validated, defaulted or derived. Every field starts as null, including the
 * Integer fields, so reading one of those into an int before it has been set throws
 * NullPointerException.
 */
package br.com.brivavio.mobilesolution.domain.shopping.valueobjects;

import java.io.Serializable;

public class PagSeguroSetupVO implements Serializable  {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 5687004382977651038L;

	private String initializeAppId;
	/**
	 * Boxed rather than int, so an unset value stays distinct from any number.
	 */
	private Integer shippingEnabled;
	private Integer sandBoxEnvironment;
	/**
	 * The recipient is kept as an email and a token here, while the PayPal setup holds a single
	 * recipient string.
	 */
	private String recipientEmail;
	private String recipientToken;
	private String paymentDescription;
	private String paymentMerchantName;
	private String paymentCurrency;
	private String itemServiceDescription;
	private String itemServiceCode;	
	private Integer paymentDonation;
	/**
	 * None of these fields is transient, so username, password and signature are written out
	 * whenever the object is serialized.
	 */
	private String username;
	private String password;
	private String signature;

	public String getInitializeAppId() {
		return initializeAppId;
	}
	public void setInitializeAppId(String initializeAppId) {
		this.initializeAppId = initializeAppId;
	}
	public Integer getSandBoxEnvironment() {
		return sandBoxEnvironment;
	}
	public void setSandBoxEnvironment(Integer sandBoxEnvironment) {
		this.sandBoxEnvironment = sandBoxEnvironment;
	}
	public String getRecipientEmail() {
		return recipientEmail;
	}
	public void setRecipientEmail(String recipientEmail) {
		this.recipientEmail = recipientEmail;
	}
	public String getRecipientToken() {
		return recipientToken;
	}
	public void setRecipientToken(String recipientToken) {
		this.recipientToken = recipientToken;
	}
	public String getPaymentDescription() {
		return paymentDescription;
	}
	public void setPaymentDescription(String paymentDescription) {
		this.paymentDescription = paymentDescription;
	}
	public String getPaymentMerchantName() {
		return paymentMerchantName;
	}
	public void setPaymentMerchantName(String paymentMerchantName) {
		this.paymentMerchantName = paymentMerchantName;
	}
	public String getPaymentCurrency() {
		return paymentCurrency;
	}
	public void setPaymentCurrency(String paymentCurrency) {
		this.paymentCurrency = paymentCurrency;
	}

	public Integer getPaymentDonation() {
		return paymentDonation;
	}
	public void setPaymentDonation(Integer paymentDonation) {
		this.paymentDonation = paymentDonation;
	}
	public String getItemServiceDescription() {
		return itemServiceDescription;
	}
	public void setItemServiceDescription(String itemServiceDescription) {
		this.itemServiceDescription = itemServiceDescription;
	}
	public Integer getShippingEnabled() {
		return shippingEnabled;
	}
	public void setShippingEnabled(Integer shippingEnabled) {
		this.shippingEnabled = shippingEnabled;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public String getItemServiceCode() {
		return itemServiceCode;
	}
	public void setItemServiceCode(String itemServiceCode) {
		this.itemServiceCode = itemServiceCode;
	}
	
	
	
	
}
