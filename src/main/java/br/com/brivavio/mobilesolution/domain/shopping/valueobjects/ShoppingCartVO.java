/*
 * Holds one shopping cart as a serializable value object: account, store, coupon and template ids,
 * the list of cart items, the chosen delivery and the delivery options, tickets, payment setups
 * and Integer flags for the checkout footer. Most members are plain accessors with no checks. The
 * exceptions are the money getters, which turn NaN into 0.0; getRule, which turns an empty string
 * into null; and two add methods that create the items list on first use. The two maps are
 * transient, so Java serialization skips them and they read null after a round trip.
 */
package br.com.brivavio.mobilesolution.domain.shopping.valueobjects;

import br.com.brivavio.mobilesolution.uikit.valueobjects.FormVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShoppingCartVO implements Serializable {

	private static final long serialVersionUID = 491775202531276857L;

	private Long shoppingCartId;
	private Long accountId;
	private Long discountCouponId;
	private Integer maxDistinctItems;
	private Long shoppingStoreId;
	private String urlImagePlaceMap;
	private String rule;
	
	/**
	 * Raw service price. The getter masks NaN, and so do the getters of the percent, grand total
	 * and both calculated values below.
	 */
	private Double servicePriceValue;
	
	private Double servicePriceValueCalculated;
	
	private Double deliveryTotalValueCalculated;
	
	private Double servicePricePercent;
	
	private Double grandTotal;

	private List<ShoppingCartItemVO> items;
	
	private TicketVO ticketVO;
	
	
	private Long shoppingTemplateId;
	private ShoppingTemplateDeliveryVO deliveryTypeVO;
	private List<FormVO> formVOList;
	private Integer status;
	private List<ShoppingTemplateDeliveryVO> deliveryList;
	private String messageAfterTicketsDidGenerate;
	private List<TicketVO> tickets;
	/**
	 * tickets_Count and tickets_Count_ToBeGenerated are stored apart from the tickets list, and
	 * nothing here keeps them equal to tickets.size(). A caller that changes one must update the
	 * others itself.
	 */
	private Long tickets_Count;
	private Long tickets_Count_ToBeGenerated;
	private PayPalSetupVO paypalSetupVO;
	private PagSeguroSetupVO pagseguroSetupVO;
	/**
	 * These flags are Integers, not booleans, so each can be null as well as any number. This
	 * class gives no meaning to their values and checks none.
	 */
	private Integer hiddenCheckoutFooter;
	private Integer hiddenCheckoutFooterTotalValue;
	private Integer hiddenCheckoutFooterServiceValue;
	private Integer hiddenCheckoutFooterTicketValue;
	private Integer payPalAvailable;
	private Integer pagSeguroAvailable;
	private Integer nominalShopping;
	/**
	 * Transient, so it is not written by Java serialization and reads null after deserialization
	 * until setTransaction_payments runs again.
	 */
	private transient Map<String, ShoppingCartTransactionPaymentVO> transaction_payments;
	/**
	 * Transient like transaction_payments. It is filled only through setItemsMap, and addItem and
	 * addItemNominal change the items list without touching this map, so the two can differ.
	 */
	private transient Map<String, ShoppingCartItemVO> itemsMap;
	private String messageChoosePayment;

	public Long getShoppingCartId() {
		return shoppingCartId;
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public Long getDiscountCouponId() {
		return discountCouponId;
	}

	public void setDiscountCouponId(Long discountCouponId) {
		this.discountCouponId = discountCouponId;
	}

	public Integer getMaxDistinctItems() {
		return maxDistinctItems;
	}

	public void setMaxDistinctItems(Integer maxDistinctItems) {
		this.maxDistinctItems = maxDistinctItems;
	}

	public Long getShoppingStoreId() {
		return shoppingStoreId;
	}

	public void setShoppingStoreId(Long shoppingStoreId) {
		this.shoppingStoreId = shoppingStoreId;
	}

	public String getRule() {
		// Empty string and null both come back as null, and any other text is returned unchanged.
		// setRule still stores the raw value.
		return "".equals(rule) ? null : rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getUrlImagePlaceMap() {
		return urlImagePlaceMap;
	}

	public void setUrlImagePlaceMap(String urlImagePlaceMap) {
		this.urlImagePlaceMap = urlImagePlaceMap;
	}

	public Double getServicePriceValue() {
		// Returns 0.0 when the stored value is NaN, for example from a 0.0/0.0 division. Any other
		// value, including infinities, passes through unchanged.
		return !Double.isNaN(servicePriceValue) ? servicePriceValue : 0.0;
	}

	public void setServicePriceValue(Double servicePriceValue) {
		this.servicePriceValue = servicePriceValue;
	}

	public Double getServicePricePercent() {
		return !Double.isNaN(servicePricePercent) ? servicePricePercent : 0.0;
	}

	public void setServicePricePercent(Double servicePricePercent) {
		this.servicePricePercent = servicePricePercent;
	}

	/**
	 * Returns the list object itself, not a copy, so changes made by the caller show in the cart.
	 * It stays null until setItems, addItem or addItemNominal runs.
	 */
	public List<ShoppingCartItemVO> getItems() {
		return items;
	}

	/**
	 * getTicket and getTicketVO read the same ticketVO field, and setTicket and setTicketVO both
	 * write it. Either pair sees the other's changes.
	 */
	public TicketVO getTicket() {
		return ticketVO;
	}

	public void setTicket(TicketVO ticket) {
		this.ticketVO = ticket;
	}

	public Long getShoppingTemplateId() {
		return shoppingTemplateId;
	}

	public void setShoppingTemplateId(Long shoppingTemplateId) {
		this.shoppingTemplateId = shoppingTemplateId;
	}

	public ShoppingTemplateDeliveryVO getDeliveryTypeVO() {
		return deliveryTypeVO;
	}

	public void setDeliveryTypeVO(ShoppingTemplateDeliveryVO deliveryTypeVO) {
		this.deliveryTypeVO= deliveryTypeVO;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public List<ShoppingTemplateDeliveryVO> getDeliveryList() {
		return deliveryList;
	}

	public TicketVO getTicketVO() {
		return ticketVO;
	}

	public Integer getNominalShopping() {
		return nominalShopping;
	}

	public void setNominalShopping(Integer nominalShopping) {
		this.nominalShopping = nominalShopping;
	}

	public Double getGrandTotal() {
		// NaN reads as 0.0 here too, so a total of NaN and a total of zero look the same to
		// callers.
		return !Double.isNaN(grandTotal) ? grandTotal : 0.0;
	}

	public void setGrandTotal(Double grandTotal) {
		this.grandTotal = grandTotal;
	}

	public Map<String, ShoppingCartTransactionPaymentVO> getTransaction_payments() {
		return transaction_payments;
	}

	public void setTransaction_payments(
			Map<String, ShoppingCartTransactionPaymentVO> transaction_payments) {
		this.transaction_payments = transaction_payments;
	}

	public Map<String, ShoppingCartItemVO> getItemsMap() {
		return itemsMap;
	}

	public List<FormVO> getFormVOList() {
		return formVOList;
	}

	public void setFormVOList(List<FormVO> formVOList) {
		this.formVOList = formVOList;
	}

	public String getMessageAfterTicketsDidGenerate() {
		return messageAfterTicketsDidGenerate;
	}

	public void setMessageAfterTicketsDidGenerate(
			String messageAfterTicketsDidGenerate) {
		this.messageAfterTicketsDidGenerate = messageAfterTicketsDidGenerate;
	}

	public List<TicketVO> getTickets() {
		return tickets;
	}

	public void setTickets(List<TicketVO> tickets) {
		this.tickets = tickets;
	}

	public Double getServicePriceValueCalculated() {
		return !Double.isNaN(servicePriceValueCalculated) ? servicePriceValueCalculated : 0.0;
	}

	public void setServicePriceValueCalculated(Double servicePriceValueCalculated) {
		this.servicePriceValueCalculated = servicePriceValueCalculated;
	}

	public Double getDeliveryTotalValueCalculated() {
		return !Double.isNaN(deliveryTotalValueCalculated) ? deliveryTotalValueCalculated : 0.0;
	}
	
	public void setDeliveryTotalValueCalculated(Double deliveryTotalValueCalculated) {
		this.deliveryTotalValueCalculated = deliveryTotalValueCalculated;
	}

	public Long getTickets_Count() {
		return tickets_Count;
	}

	public void setTickets_Count(Long tickets_Count) {
		this.tickets_Count = tickets_Count;
	}


	public PayPalSetupVO getPaypalSetupVO() {
		return paypalSetupVO;
	}

	public void setPaypalSetupVO(PayPalSetupVO paypalSetupVO) {
		this.paypalSetupVO = paypalSetupVO;
	}

	public void setShoppingCartId(Long shoppingCartId) {
		this.shoppingCartId = shoppingCartId;
	}

	public void setItems(List<ShoppingCartItemVO> items) {
		this.items = items;
	}

	public void setItemsMap(Map<String, ShoppingCartItemVO> itemsMap) {
		this.itemsMap = itemsMap;
	}

	public void setDeliveryList(List<ShoppingTemplateDeliveryVO> deliveryList) {
		this.deliveryList = deliveryList;
	}

	public void setTicketVO(TicketVO ticketVO) {
		this.ticketVO = ticketVO;
	}

	public Long getTickets_Count_ToBeGenerated() {
		return tickets_Count_ToBeGenerated;
	}

	public void setTickets_Count_ToBeGenerated(Long tickets_Count_ToBeGenerated) {
		this.tickets_Count_ToBeGenerated = tickets_Count_ToBeGenerated;
	}

	public PagSeguroSetupVO getPagseguroSetupVO() {
		return pagseguroSetupVO;
	}

	public void setPagseguroSetupVO(PagSeguroSetupVO pagseguroSetupVO) {
		this.pagseguroSetupVO = pagseguroSetupVO;
	}

	public Integer getHiddenCheckoutFooter() {
		return hiddenCheckoutFooter;
	}

	public void setHiddenCheckoutFooter(Integer hiddenCheckoutFooter) {
		this.hiddenCheckoutFooter = hiddenCheckoutFooter;
	}

	public Integer getHiddenCheckoutFooterTotalValue() {
		return hiddenCheckoutFooterTotalValue;
	}

	public void setHiddenCheckoutFooterTotalValue(
			Integer hiddenCheckoutFooterTotalValue) {
		this.hiddenCheckoutFooterTotalValue = hiddenCheckoutFooterTotalValue;
	}

	public Integer getHiddenCheckoutFooterServiceValue() {
		return hiddenCheckoutFooterServiceValue;
	}

	public void setHiddenCheckoutFooterServiceValue(
			Integer hiddenCheckoutFooterServiceValue) {
		this.hiddenCheckoutFooterServiceValue = hiddenCheckoutFooterServiceValue;
	}

	public Integer getHiddenCheckoutFooterTicketValue() {
		return hiddenCheckoutFooterTicketValue;
	}

	public void setHiddenCheckoutFooterTicketValue(
			Integer hiddenCheckoutFooterTicketValue) {
		this.hiddenCheckoutFooterTicketValue = hiddenCheckoutFooterTicketValue;
	}

	public Integer getPayPalAvailable() {
		return payPalAvailable;
	}

	public void setPayPalAvailable(Integer payPalAvailable) {
		this.payPalAvailable = payPalAvailable;
	}

	public Integer getPagSeguroAvailable() {
		return pagSeguroAvailable;
	}

	public void setPagSeguroAvailable(Integer pagSeguroAvailable) {
		this.pagSeguroAvailable = pagSeguroAvailable;
	}

	/**
	 * Treats the first list slot as the only one this method fills. A null list is created holding
	 * the item, an empty list gets it added, and otherwise slot 0 is overwritten. Starting from
	 * null, three calls leave one item, the last one passed.
	 */
	public void addItemNominal(ShoppingCartItemVO cartItemVO) {
		if (this.items == null) {
			this.items = new ArrayList<ShoppingCartItemVO>();
			this.items.add(cartItemVO);
		}
		else if (this.items.size() == 0) {
			this.items.add(cartItemVO);
		}
		else {
			// Only index 0 is replaced, so entries already at index 1 or later, put there by
			// addItem or setItems, stay in place.
			this.items.set(0, cartItemVO);
		}
		
	}

	/**
	 * Adds the item, or replaces an entry equal to it at that entry's position. The list is
	 * created on first use, so repeated calls with equal items do not grow it.
	 */
	public void addItem(ShoppingCartItemVO cartItemVO) {
		
		if (this.items == null) {
			this.items = new ArrayList<ShoppingCartItemVO>();
			this.items.add(cartItemVO);
		}
		else {
			
			// indexOf compares with ShoppingCartItemVO.equals. Whatever equality that class
			// defines decides between replacing and appending, and with no equals override only
			// the same object matches.
			int index = this.items.indexOf(cartItemVO);
			if (index == -1) {
				this.items.add(cartItemVO);
			}
			else {
				this.items.set(index, cartItemVO);
			}
		}
		
	}

	public String getMessageChoosePayment() {
		return messageChoosePayment;
	}

	public void setMessageChoosePayment(String messageChoosePayment) {
		this.messageChoosePayment = messageChoosePayment;
	}
	
}
