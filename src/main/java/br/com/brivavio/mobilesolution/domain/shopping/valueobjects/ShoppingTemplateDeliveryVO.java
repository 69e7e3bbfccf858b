/*
 * Describes one delivery option: description and term texts, price, number of business days, a
 * type id and whether it is selected. Only plain accessors. ShoppingCartVO and ShoppingTemplateVO
 * each keep a list of these, and ShoppingCartVO also keeps a single one as its delivery type.
 */
package br.com.brivavio.mobilesolution.domain.shopping.valueobjects;

import java.io.Serializable;

public class ShoppingTemplateDeliveryVO implements Serializable {
	private static final long serialVersionUID = -1239971748242810157L;

	private String description;
	private String termDelivery;
	private String termDeliveryGeneralInformation;
	private Double price;
	private Integer businessDays;
	private Long deliveryTypeId;
	/**
	 * A primitive boolean, so a new option starts unselected (false) and can never be null. The
	 * boxed fields such as price and businessDays start null.
	 */
	private boolean selected;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getTermDelivery() {
		return termDelivery;
	}

	public void setTermDelivery(String termDelivery) {
		this.termDelivery = termDelivery;
	}

	public String getTermDeliveryGeneralInformation() {
		return termDeliveryGeneralInformation;
	}

	public void setTermDeliveryGeneralInformation(
			String termDeliveryGeneralInformation) {
		this.termDeliveryGeneralInformation = termDeliveryGeneralInformation;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Integer getBusinessDays() {
		return businessDays;
	}

	public void setBusinessDays(Integer businessDays) {
		this.businessDays = businessDays;
	}

	public Long getDeliveryTypeId() {
		return deliveryTypeId;
	}

	/**
	 * The parameter name differs from the field, but the value is stored in deliveryTypeId, which
	 * getDeliveryTypeId returns.
	 */
	public void setDeliveryTypeId(Long code) {
		this.deliveryTypeId = code;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	
}
