/*
 * Describes one item offered by a shopping template, with identity, text, category and ordering,
 * images, ticket colour, price settings, availability and quantity, in a serializable value
 * object. Nearly every member is a plain accessor. getRule maps an empty string to null, and the
 * ticket colour getters map 0 to null.
 */
package br.com.brivavio.mobilesolution.domain.shopping.valueobjects;

import java.io.Serializable;
import java.util.Date;

public class ShoppingTemplateItemVO implements Serializable {

	private static final long serialVersionUID = -3630913188676619716L;

	/**
	 * These four fields are public, so code can assign them directly and skip the setters. The
	 * getters return the same fields, so both routes see each other's changes.
	 */
	public Long id;
	public String code;
	public String descriptionItem;
	public String lot;
	/**
	 * A primitive double, so quantity starts at 0.0 and can never be null, unlike the boxed
	 * fields. setQuantity accepts any value, negative or NaN included.
	 */
	private double quantity;

	private String category;
	private Integer categoryOrderBy;
	
	private String photoUrl;
	private String generalInformation;

	private String thumbNailPhotoUrl;
	private String messageOnChoosing;

	private Integer orderBy;
	/**
	 * The setters store any Integer with no range check. Only the getters treat 0 specially.
	 */
	private Integer ticketColorR;
	private Integer ticketColorG;
	private Integer ticketColorB;
	private Boolean showToUser;
	private Date referenceDate;
	
	private Double unitPrice;
	private String rule;
	/**
	 * unitPriceCustomEnabled and unitPriceCustomMinimum are stored independently of unitPrice, and
	 * nothing in this class compares a price against the minimum.
	 */
	private Integer unitPriceCustomEnabled;
	private Double unitPriceCustomMinimum;

	private Integer itemAvailable;

	
	public Integer getCategoryOrderBy() {
		return categoryOrderBy;
	}

	public void setCategoryOrderBy(Integer categoryOrderBy) {
		this.categoryOrderBy = categoryOrderBy;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescriptionItem() {
		return descriptionItem;
	}

	public void setDescriptionItem(String descriptionItem) {
		this.descriptionItem = descriptionItem;
	}

	public String getLot() {
		return lot;
	}

	public void setLot(String lot) {
		this.lot = lot;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public Integer getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(Integer orderBy) {
		this.orderBy = orderBy;
	}

	public String getThumbNailPhotoUrl() {
		return thumbNailPhotoUrl;
	}

	public void setThumbNailPhotoUrl(String thumbNailPhotoUrl) {
		this.thumbNailPhotoUrl = thumbNailPhotoUrl;
	}

	public String getGeneralInformation() {
		return generalInformation;
	}

	public void setGeneralInformation(String generalInformation) {
		this.generalInformation = generalInformation;
	}


	public Date getReferenceDate() {
		return referenceDate;
	}

	/**
	 * Stores the Date object that was passed in, so later changes the caller makes to that Date
	 * show through getReferenceDate.
	 */
	public void setReferenceDate(Date reference) {
		this.referenceDate = reference;
	}

	public String getRule() {
		// Empty string and null both read as null, and other text is returned as stored, the same
		// rule ShoppingCartVO.getRule follows.
		return "".equals(rule) ? null : rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public Long getId() {
		return id;
	}

	/**
	 * A component of 0 reads as null, so callers cannot tell 0 from unset. An unset component
	 * also reads as null. G and B below follow the same rule.
	 */
	public Integer getTicketColorR() {
		return ticketColorR == null || ticketColorR == 0 ? null : ticketColorR;
	}

	public void setTicketColorR(Integer ticketColorR) {
		this.ticketColorR = ticketColorR;
	}

	public Integer getTicketColorG() {
		return ticketColorG == null || ticketColorG == 0 ? null : ticketColorG;
	}

	public void setTicketColorG(Integer ticketColorG) {
		this.ticketColorG = ticketColorG;
	}

	public Integer getTicketColorB() {
		return ticketColorB == null || ticketColorB == 0 ? null : ticketColorB;
	}

	public void setTicketColorB(Integer ticketColorB) {
		this.ticketColorB = ticketColorB;
	}

	public String getMessageOnChoosing() {
		return messageOnChoosing;
	}

	public void setMessageOnChoosing(String messageOnChoosing) {
		this.messageOnChoosing = messageOnChoosing;
	}

	public Integer getItemAvailable() {
		return itemAvailable;
	}

	public void setItemAvailable(Integer itemAvailable) {
		this.itemAvailable = itemAvailable;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}


	public Double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(Double unitPrice) {
		this.unitPrice = unitPrice;
	}

	public Boolean getShowToUser() {
		return showToUser;
	}

	public void setShowToUser(Boolean showToUser) {
		this.showToUser = showToUser;
	}

	public Integer getUnitPriceCustomEnabled() {
		return unitPriceCustomEnabled;
	}

	public void setUnitPriceCustomEnabled(Integer unitPriceCustomEnabled) {
		this.unitPriceCustomEnabled = unitPriceCustomEnabled;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Double getUnitPriceCustomMinimum() {
		return unitPriceCustomMinimum;
	}

	public void setUnitPriceCustomMinimum(Double unitPriceCustomMinimum) {
		this.unitPriceCustomMinimum = unitPriceCustomMinimum;
	}
	
}
