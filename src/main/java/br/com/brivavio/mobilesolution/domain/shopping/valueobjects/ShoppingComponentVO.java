/*
 * Groups a content id and a component id with the shopping templates and tickets that belong to
 * them, as a serializable value object. Every member is a plain getter or setter with no checks,
 * so each list holds whatever the caller passed, null included.
 */
package br.com.brivavio.mobilesolution.domain.shopping.valueobjects;

import java.io.Serializable;
import java.util.List;

public class ShoppingComponentVO implements Serializable {

	private static final long serialVersionUID = 3825228718602042480L;

	private Long contentId;
	private Long shoppingComponentId;
	private List<ShoppingTemplateVO> shoppingTemplateVOList;
	/**
	 * Written as java.util.List in full, which is the same type as the imported List used for the
	 * template list.
	 */
	private java.util.List<TicketVO> ticketList;
	
	public java.util.List<TicketVO> getTicketList() {
		return ticketList;
	}

	public void setTicketList(java.util.List<TicketVO> ticketList) {
		this.ticketList = ticketList;
	}

	public Long getContentId() {
		return contentId;
	}

	public void setContentId(Long contentId) {
		this.contentId = contentId;
	}

	public Long getShoppingComponentId() {
		return shoppingComponentId;
	}

	public void setShoppingComponentId(Long shoppingComponentId) {
		this.shoppingComponentId = shoppingComponentId;
	}

	public List<ShoppingTemplateVO> getShoppingTemplateVOList() {
		return shoppingTemplateVOList;
	}

	public void setShoppingTemplateVOList(
			List<ShoppingTemplateVO> shoppingTemplateVOList) {
		this.shoppingTemplateVOList = shoppingTemplateVOList;
	}

}
