/*
 * Represents one cart line built from a template item: the constructor copies the template's code
 * and unit price and computes the total once as unit price times quantity, for example 2.5 times 3
 * giving 7.5. Equality and hashing use only code, so two lines for the same template item count as
 * the same element in sets and maps.
 */
package br.com.brivavio.mobilesolution.domain.shopping.valueobjects;

import java.io.Serializable;

public class ShoppingCartItemVO implements  Serializable {

	private static final long serialVersionUID = -3428846814308570289L;

	private Double quantity;
	
	private Double unitPrice;
	
	private Double totalPrice;
	
	private TicketVO shoppingTicketVO;

	private ShoppingTemplateItemVO shoppingTemplateItemVO;
	
	private String code;
	
	
	
	public ShoppingCartItemVO() {
	}

	public ShoppingCartItemVO(ShoppingTemplateItemVO shoppingTemplateItemVO, Double quantity) {
		super();
		this.shoppingTemplateItemVO = shoppingTemplateItemVO;
		this.code = this.shoppingTemplateItemVO.code;
		this.quantity = quantity;
		this.unitPrice = this.shoppingTemplateItemVO.getUnitPrice();
		// Unboxing here means a null quantity or a null template unit price throws
		// NullPointerException; the total is not recomputed later, so after setQuantity or
		// setUnitPrice the caller must set it.
		this.totalPrice = this.shoppingTemplateItemVO.getUnitPrice() * this.quantity;
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public Double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(Double unitPrice) {
		this.unitPrice = unitPrice;
	}

	public Double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(Double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public TicketVO getShoppingTicketVO() {
		return shoppingTicketVO;
	}

	public void setShoppingTicketVO(TicketVO shoppingTicketVO) {
		this.shoppingTicketVO = shoppingTicketVO;
	}

	public ShoppingTemplateItemVO getShoppingTemplateItemVO() {
		return shoppingTemplateItemVO;
	}

	/**
	 * Keeps code in step with the new template, but unit price and total still come from the
	 * previous one.
	 */
	public void setShoppingTemplateItemVO(ShoppingTemplateItemVO shoppingTemplateItemVO) {
		this.shoppingTemplateItemVO = shoppingTemplateItemVO;
		this.code = shoppingTemplateItemVO.code;
	}

	public String getCode() {
		return code;
	}
	
	@Override
	public boolean equals(Object object) {
		boolean result = false;
		if (object != null) {
			ShoppingCartItemVO other = (ShoppingCartItemVO) object;
			if (this.code.equals(other.code)) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		return code == null ? 0 : code.hashCode();
	}
	
}
