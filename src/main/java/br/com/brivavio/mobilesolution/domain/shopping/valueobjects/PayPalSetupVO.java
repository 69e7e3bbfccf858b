/*
 * Holds the settings for a PayPal payment setup as Serializable fields with plain getters and
 * setters; nothing is validated or defaulted, so every field reads null until set. Compared with
 * the PagSeguro setup it keeps one recipient string instead of an email and a token and adds
 * hideCreditCardButton. It also defines two environment codes, the constant ENV_SANDBOX and the
 * value returned by getNoNetworkEnvironment.
 */
package br.com.brivavio.mobilesolution.domain.shopping.valueobjects;

import java.io.Serializable;

public class PayPalSetupVO  implements Serializable {

	/**
	 * Must stay unchanged for instances serialized earlier to deserialize.
	 */
	private static final long serialVersionUID = 6394512968065931933L;
	
	// Sandbox environment
	public static final int ENV_SANDBOX = 1;	
	// No network mock environment
	public int getNoNetworkEnvironment(){
		// The value is fixed and ignores the object's state; as an instance method it needs an
		// object to be read, unlike ENV_SANDBOX.
		return 0;
	}		
	private String initializeAppId;
	// PayPal recipient
	private String recipient;	
	private String paymentDescription;
	// Nome do vendedor   
	private String paymentMerchantName;	
	// Moeda (USD,BRL,CAD...)
	private String paymentCurrency;
	// Descrição do item que está sendo vendido
	private String itemServiceDescription;
	// Código do item
	private String itemServiceCode;
	// Recebe/nao doaçoes.
	private Integer paymentDonation;	
	// Ambiente 
	private Integer sandBoxEnvironment;		
	/**
	 * Boxed Integer like paymentDonation and sandBoxEnvironment, so each reads null until set and
	 * throws NullPointerException if unboxed then.
	 */
	private Integer shippingEnabled;
	/**
	 * Not transient, so these credentials are written out along with the rest when the object is
	 * serialized.
	 */
	private String username;
	private String password;
	private String signature;
	/**
	 * Only this setup class has this field; as an Integer, null stays distinct from any number.
	 */
	private Integer hideCreditCardButton;
	
	public String getInitializeAppId() {
		return initializeAppId;
	}
	public void setInitializeAppId(String initializeAppId) {
		this.initializeAppId = initializeAppId;
	}
	
	public String getRecipient() {
		return recipient;
	}
	public void setRecipient(String recipient) {
		this.recipient = recipient;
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
	public String getItemServiceDescription() {
		return itemServiceDescription;
	}
	public void setItemServiceDescription(String itemServiceDescription) {
		this.itemServiceDescription = itemServiceDescription;
	}
	public Integer getSandBoxEnvironment() {
		return sandBoxEnvironment;
	}
	public void setSandBoxEnvironment(Integer sandBoxEnvironment) {
		this.sandBoxEnvironment = sandBoxEnvironment;
	}
	public Integer getPaymentDonation() {
		return paymentDonation;
	}
	public void setPaymentDonation(Integer paymentDonation) {
		this.paymentDonation = paymentDonation;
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
	public Integer getHideCreditCardButton() {
		return hideCreditCardButton;
	}
	public void setHideCreditCardButton(Integer hideCreditCardButton) {
		this.hideCreditCardButton = hideCreditCardButton;
	}

	
	
	
}
