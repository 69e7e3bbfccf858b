/*
 * Describes a shopping template: title, store id, banner and ticket texts and images, the items it
 * offers keyed by string, its delivery options and the carts built from it. Accessors are plain
 * and unchecked. getRule here returns an empty string as is, unlike the item and cart getters.
 * getId and getShoppingTemplateid share one field. getTicketsCount is the only method with logic,
 * and it walks every cart to gather its tickets into one list.
 */
package br.com.brivavio.mobilesolution.domain.shopping.valueobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShoppingTemplateVO implements Serializable {

	private static final long serialVersionUID = 6314553620464873307L;

	private String title;
	private Long shoppingStoreId;
	/**
	 * Declared as HashMap rather than Map, so setItems accepts only a HashMap or a subclass of it,
	 * and getItems hands back that same map object.
	 */
	private java.util.HashMap<String, ShoppingTemplateItemVO> items;
	private List<ShoppingCartVO> carts;
	/**
	 * A Boolean here, while ShoppingCartVO keeps an Integer field of the same name. This class
	 * does no conversion between the two.
	 */
	private Boolean nominalShopping;
	private String rule;
	private Long shoppingTemplateid;

	private String imageBanner;
	private String urlImageShoppingTemplate;
	private String ticketTitle;
	private String ticketImage;
	private String ticketNotAvailableMessage;
	private String urlImageMapinDoor;
	private String messageAfterItemsDidShow;
	private java.util.List<ShoppingTemplateDeliveryVO> deliveryList;

	public Long getShoppingStoreId() {
		return shoppingStoreId;
	}

	public void setShoppingStoreId(Long shoppingStoreConfigId) {
		this.shoppingStoreId = shoppingStoreConfigId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public HashMap<String, ShoppingTemplateItemVO> getItems() {
		return items;
	}

	public List<ShoppingCartVO> getCarts() {
		return carts;
	}

	public void setCarts(List<ShoppingCartVO> carts) {
		this.carts = carts;
	}

	public Boolean getNominalShopping() {
		return nominalShopping;
	}

	public void setNominalShopping(Boolean nominalShopping) {
		this.nominalShopping = nominalShopping;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	/**
	 * getId and getShoppingTemplateid read the same shoppingTemplateid field, and setId and
	 * setShoppingTemplateid both write it, so either pair can be used.
	 */
	public Long getId() {
		return shoppingTemplateid;
	}

	public void setId(Long shoppingTemplateid) {
		this.shoppingTemplateid = shoppingTemplateid;
	}

	public String getImageBanner() {
		return imageBanner;
	}

	public void setImageBanner(String imageBanner) {
		this.imageBanner = imageBanner;
	}

	public String getUrlImageShoppingTemplate() {
		return urlImageShoppingTemplate;
	}

	public void setUrlImageShoppingTemplate(String urlImageShoppingTemplate) {
		this.urlImageShoppingTemplate = urlImageShoppingTemplate;
	}

	public String getTicketTitle() {
		return ticketTitle;
	}

	public void setTicketTitle(String ticketTitle) {
		this.ticketTitle = ticketTitle;
	}

	public String getTicketImage() {
		return ticketImage;
	}

	public void setTicketImage(String ticketImage) {
		this.ticketImage = ticketImage;
	}

	public String getTicketNotAvailableMessage() {
		return ticketNotAvailableMessage;
	}

	public void setTicketNotAvailableMessage(String ticketNotAvailableMessage) {
		this.ticketNotAvailableMessage = ticketNotAvailableMessage;
	}

	public String getUrlImageMapinDoor() {
		return urlImageMapinDoor;
	}

	public void setUrlImageMapinDoor(String urlImageMapAfterTicketGenerated) {
		this.urlImageMapinDoor = urlImageMapAfterTicketGenerated;
	}

	public String getMessageAfterItemsDidShow() {
		return messageAfterItemsDidShow;
	}

	public void setMessageAfterItemsDidShow(String messageAfterItemsDidShow) {
		this.messageAfterItemsDidShow = messageAfterItemsDidShow;
	}

	public Long getShoppingTemplateid() {
		return shoppingTemplateid;
	}

	public void setShoppingTemplateid(Long shoppingTemplateid) {
		this.shoppingTemplateid = shoppingTemplateid;
	}

	public java.util.List<ShoppingTemplateDeliveryVO> getDeliveryList() {
		return deliveryList;
	}

	public void setDeliveryList(
			java.util.List<ShoppingTemplateDeliveryVO> deliveryList) {
		this.deliveryList = deliveryList;
	}

	public void setItems(
			java.util.HashMap<String, ShoppingTemplateItemVO> items) {
		this.items = items;
	}

	/**
	 * Despite the name, this returns the tickets themselves, so a count is the size of the result.
	 * It is rebuilt from the carts on each call, so it reflects tickets added to any cart since
	 * the last call.
	 */
	public List<TicketVO> getTicketsCount() {
		
		List<TicketVO> ticketsCount = null;

		// A null or empty carts list yields null, not an empty list, so callers must check for
		// null before reading size.
		if (this.carts != null && carts.size() != 0) {

			ticketsCount = new ArrayList<TicketVO>();
			
			for (ShoppingCartVO shoppingCartVO : carts) {
				// Tickets are appended cart by cart in list order. For two carts with 2 and 3
				// tickets, the result holds 5 entries, the first cart's 2 first.
				for (TicketVO ticketVO : shoppingCartVO.getTickets()) {
					ticketsCount.add(ticketVO);
				}
			}

		}

		return ticketsCount;


	}

}
