/*
 * Records one payment transaction for a shopping cart: the amount, a transaction code, request,
 * processing and approval dates, status and payment type codes, two messages and the cart id.
 * There is no logic; the full constructor only copies its arguments, and every field is a nullable
 * object type.
 */
package br.com.brivavio.mobilesolution.domain.shopping.valueobjects;

import java.io.Serializable;
import java.util.Date;

public class ShoppingCartTransactionPaymentVO implements Serializable {

	private static final long serialVersionUID = 695964549841347929L;
	
	
	/**
	 * Spelled ammount here and in its getter and setter; any code or mapping keyed on the property
	 * name must use that spelling.
	 */
	private Double ammount;
	
	private String transactionCode;
	
	private Date transactionRequested;
	
	private Date transactionProcessed;
	
	private Date approvedDate;
	
	private Integer transactionStatus;

	private Integer paymentType;
	
	private String message;
	
	private Long shoppingCartId;
	
	/**
	 * A second message field, kept separate from message and set independently.
	 */
	private String messageAfterTicketsDidGenerate;
	
	
	public ShoppingCartTransactionPaymentVO() {
	}
	
	/**
	 * Argument order differs from field order, and transactionRequested, transactionProcessed and
	 * approvedDate are all Date, so swapping two of them still compiles and stores the wrong time
	 * in each.
	 */
	public ShoppingCartTransactionPaymentVO(String transactionCode,
			Integer transactionStatus, Date transactionRequested, Double ammount,
			Date transactionProcessed, 
			Date approvedDate, Integer paymentType, String message, Long shoppingCartId,
			String messageAfterTicketsDidGenerate) {
		super();
		this.transactionCode = transactionCode;
		this.transactionStatus = transactionStatus;
		// Dates are stored by reference, so later changes to the caller's Date objects show
		// through the getters.
		this.transactionRequested = transactionRequested;
		this.ammount = ammount;
		this.transactionProcessed = transactionProcessed;
		this.approvedDate = approvedDate;
		this.paymentType = paymentType;
		this.message = message;
		this.shoppingCartId = shoppingCartId;
		this.messageAfterTicketsDidGenerate = messageAfterTicketsDidGenerate;
	}

	public Double getAmmount() {
		return ammount;
	}

	public void setAmmount(Double ammount) {
		this.ammount = ammount;
	}

	public String getTransactionCode() {
		return transactionCode;
	}

	public void setTransactionCode(String transactionCode) {
		this.transactionCode = transactionCode;
	}

	public Date getTransactionRequested() {
		return transactionRequested;
	}

	public void setTransactionRequested(Date transactionRequested) {
		this.transactionRequested = transactionRequested;
	}

	public Date getTransactionProcessed() {
		return transactionProcessed;
	}

	public void setTransactionProcessed(Date transactionProcessed) {
		this.transactionProcessed = transactionProcessed;
	}

	public Date getApprovedDate() {
		return approvedDate;
	}

	public void setApprovedDate(Date approvedDate) {
		this.approvedDate = approvedDate;
	}

	public Integer getTransactionStatus() {
		return transactionStatus;
	}

	public void setTransactionStatus(Integer transactionStatus) {
		this.transactionStatus = transactionStatus;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}


	public Long getShoppingCartId() {
		return shoppingCartId;
	}

	public void setShoppingCartId(Long shoppingCartId) {
		this.shoppingCartId = shoppingCartId;
	}

	public Integer getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(Integer paymentType) {
		this.paymentType = paymentType;
	}

	public String getMessageAfterTicketsDidGenerate() {
		return messageAfterTicketsDidGenerate;
	}

	public void setMessageAfterTicketsDidGenerate(
			String messageAfterTicketsDidGenerate) {
		this.messageAfterTicketsDidGenerate = messageAfterTicketsDidGenerate;
	}
	
	
	
}
