package stubserver;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The shopping services (shoppingCompomentServiceMobile): a content's ticket templates with the
 * caller's paid carts and their tickets, the cart being bought, its prices and totals, the
 * payment that closes it and the PagSeguro checkout.
 * <ul>
 * <li>"shoppingTemplates": a template of a content, its items ("items", by code), delivery types
 * ("deliveryList"), form pages ("_forms"), the settings its carts carry ("_cart": service price,
 * payment options, messages, PayPal setup) and the fixed support fields of its tickets
 * ("_ticketSupport");</li>
 * <li>"shoppingCarts": the carts, each of one owner (accountId and "_device"), open (status 0)
 * or paid (status 1, with its tickets);</li>
 * <li>"shoppingTransactions": the payments saved; "pagSeguroRequests": the PagSeguro checkouts
 * asked for and the status pages sent back.</li>
 * </ul>
 * PagSeguro is billing: no payment is made through it here, so no status page is ever reported
 * as a payment made.
 */
class ShoppingServices {

	static final String VO = "br.com.brivavio.mobilesolution.domain.shopping.valueobjects.";

	static final String FORM_VO = "br.com.brivavio.mobilesolution.domain.core.valueobjects.FormVO";

	static final String FORM_FIELD_VO = "br.com.brivavio.mobilesolution.domain.core.valueobjects.FormFieldVO";

	static final int OPEN = 0;
	static final int PAID = 1;

	static void register(final StubServer server) {
		final List<Map<String, Object>> templates = server.table("shoppingTemplates");
		final List<Map<String, Object>> carts = server.table("shoppingCarts");

		server.register("shoppingCompomentServiceMobile.getShoppingComponent", new StubServer.Service() {
			public Object call(Object[] args) {
				Map<String, Object> whois = StubServer.map(args[0]);
				List<Object> list = new ArrayList<Object>();
				for (Map<String, Object> template : StubServer.where(templates, "contentId", whois.get("contentId"))) {
					list.add(template(server, template, whois));
				}
				Map<String, Object> component = new LinkedHashMap<String, Object>();
				component.put("contentId", StubServer.lng(whois.get("contentId")));
				component.put("shoppingTemplateVOList", list);
				return StubServer.typed(VO + "ShoppingComponentVO", component);
			}
		});

		// The caller's open cart of the template, made when there is none.
		server.register("shoppingCompomentServiceMobile.getShoppingCartVOBuying", new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				Map<String, Object> whois = StubServer.map(args[0]);
				Map<String, Object> template = template(templates, args[1]);
				for (Map<String, Object> cart : StubServer.where(carts, "shoppingTemplateId", args[1])) {
					if (owns(cart, whois) && StubServer.lng(cart.get("status")) == OPEN) {
						return StubServer.typed(VO + "ShoppingCartVO", cart(server, template, cart));
					}
				}
				long id = 0;
				for (Map<String, Object> cart : carts) {
					id = Math.max(id, StubServer.lng(cart.get("shoppingCartId")));
				}
				Map<String, Object> cart = new LinkedHashMap<String, Object>();
				cart.put("shoppingCartId", id + 1);
				cart.put("shoppingTemplateId", StubServer.lng(args[1]));
				cart.put("accountId", StubServer.lng(whois.get("accountId")));
				cart.put("_device", whois.get("deviceUniqueIdentifier"));
				cart.put("status", OPEN);
				cart.put("items", new ArrayList<Object>());
				carts.add(cart);
				return StubServer.typed(VO + "ShoppingCartVO", cart(server, template, cart));
			}
		});

		// The items sent (code and quantity; the unit price only for an item of custom price,
		// which must be above its minimum) and the delivery type chosen replace the cart's.
		server.register("shoppingCompomentServiceMobile.updateShoppingCart", new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				Map<String, Object> sent = StubServer.map(args[1]);
				Map<String, Object> cart = openCart(carts, args[0], sent.get("shoppingCartId"));
				Map<String, Object> template = template(templates, cart.get("shoppingTemplateId"));
				List<Object> items = new ArrayList<Object>();
				for (Object each : list(sent.get("items"))) {
					Map<String, Object> item = StubServer.map(each);
					Map<String, Object> templateItem = StubServer.map(item.get("shoppingTemplateItemVO"));
					Map<String, Object> own = item(template, templateItem.get("code"));
					double quantity = number(item.get("quantity"));
					if (quantity <= 0) {
						continue;
					}
					double price = number(own.get("unitPrice"));
					if (StubServer.lng(own.get("unitPriceCustomEnabled")) == 1) {
						price = number(item.get("unitPrice"));
						if (price <= number(own.get("unitPriceCustomMinimum"))) {
							throw new StubServer.Fault("Valor abaixo do mínimo: " + own.get("code"));
						}
					}
					Map<String, Object> kept = new LinkedHashMap<String, Object>();
					kept.put("code", own.get("code"));
					kept.put("quantity", quantity);
					kept.put("unitPrice", price);
					items.add(kept);
				}
				cart.put("items", items);
				Map<String, Object> delivery = StubServer.map(sent.get("deliveryTypeVO"));
				cart.put("deliveryTypeId", delivery(template, delivery.get("deliveryTypeId")) == null ? null : delivery.get("deliveryTypeId"));
				return StubServer.typed(VO + "ShoppingCartVO", cart(server, template, cart));
			}
		});

		// The payment closes the cart: it is kept, and the cart's tickets are generated, one for
		// each unit bought.
		server.register("shoppingCompomentServiceMobile.saveShoppingCartTransactionPayment", new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				Map<String, Object> payment = new LinkedHashMap<String, Object>(StubServer.map(args[1]));
				Map<String, Object> cart = openCart(carts, args[0], payment.get("shoppingCartId"));
				Map<String, Object> template = template(templates, cart.get("shoppingTemplateId"));
				String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").format(new Date());
				payment.put("shoppingCartId", StubServer.lng(cart.get("shoppingCartId")));
				payment.put("transactionProcessed", now);
				payment.put("approvedDate", now);
				server.table("shoppingTransactions").add(payment);
				cart.put("status", PAID);
				cart.put("tickets", tickets(server, template, cart, (String) payment.get("transactionCode")));
				return StubServer.typed(VO + "ShoppingCartTransactionPaymentVO", payment);
			}
		});

		// PagSeguro's checkout of the cart: a page of this server, under files/pagseguro, with
		// the request's code.
		server.register("shoppingCompomentServiceMobile.pagSeguroPaymentRequest", new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				Map<String, Object> cart = openCart(carts, args[0], args[1]);
				List<Map<String, Object>> requests = server.table("pagSeguroRequests");
				Map<String, Object> request = new LinkedHashMap<String, Object>();
				request.put("shoppingCartId", StubServer.lng(cart.get("shoppingCartId")));
				request.put("code", "PS" + cart.get("shoppingCartId") + "-" + (requests.size() + 1));
				request.put("statusPages", new ArrayList<Object>());
				requests.add(request);
				return server.getBase() + "/files/pagseguro/checkout.html?code=" + request.get("code");
			}
		});
		server.register("shoppingCompomentServiceMobile.pagSeguroPaymentSendStatusHtml", new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				list(pagSeguroRequest(server, carts, args).get("statusPages")).add(args[2]);
				return null;
			}
		});
		// 1 when the page the user left by is the checkout's conclusion page, 0 otherwise.
		server.register("shoppingCompomentServiceMobile.isPagSeguroWebViewNavigationTypeLinkClickedConclusion", new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				Map<String, Object> request = pagSeguroRequest(server, carts, args);
				String conclusion = server.getBase() + "/files/pagseguro/conclusion.html?code=" + request.get("code");
				return Double.valueOf(conclusion.equals(args[2]) ? 1 : 0);
			}
		});
	}

	/** The template as the app reads it, with the caller's paid carts and their tickets. */
	private static Map<String, Object> template(StubServer server, Map<String, Object> template, Map<String, Object> whois) {
		Map<String, Object> vo = new LinkedHashMap<String, Object>(template);
		vo.remove("contentId");
		Map<String, Object> items = new LinkedHashMap<String, Object>();
		for (Object item : list(template.get("items"))) {
			items.put((String) StubServer.map(item).get("code"), templateItem(item));
		}
		vo.put("items", items);
		vo.put("deliveryList", deliveries(template));
		List<Object> paid = new ArrayList<Object>();
		for (Map<String, Object> cart : StubServer.where(server.table("shoppingCarts"), "shoppingTemplateId", template.get("shoppingTemplateid"))) {
			if (owns(cart, whois) && StubServer.lng(cart.get("status")) == PAID) {
				paid.add(cart(server, template, cart));
			}
		}
		vo.put("carts", paid);
		vo.put("_type", VO + "ShoppingTemplateVO");
		return vo;
	}

	/** The cart as the app reads it: its items, the template's settings, prices and totals. */
	private static Map<String, Object> cart(StubServer server, Map<String, Object> template, Map<String, Object> cart) {
		Map<String, Object> vo = new LinkedHashMap<String, Object>(StubServer.map(template.get("_cart")));
		vo.put("shoppingCartId", cart.get("shoppingCartId"));
		vo.put("shoppingTemplateId", cart.get("shoppingTemplateId"));
		vo.put("accountId", cart.get("accountId"));
		vo.put("status", cart.get("status"));
		vo.put("rule", template.get("rule"));
		vo.put("urlImagePlaceMap", template.get("urlImageMapinDoor"));
		double itemsTotal = 0;
		double count = 0;
		List<Object> items = new ArrayList<Object>();
		for (Object each : list(cart.get("items"))) {
			Map<String, Object> item = StubServer.map(each);
			double quantity = number(item.get("quantity"));
			double price = number(item.get("unitPrice"));
			Map<String, Object> templateItem = templateItem(item(template, item.get("code")));
			templateItem.put("unitPrice", price);
			Map<String, Object> cartItem = new LinkedHashMap<String, Object>();
			cartItem.put("_type", VO + "ShoppingCartItemVO");
			cartItem.put("quantity", quantity);
			cartItem.put("unitPrice", price);
			cartItem.put("totalPrice", quantity * price);
			cartItem.put("shoppingTemplateItemVO", templateItem);
			items.add(cartItem);
			itemsTotal += quantity * price;
			count += quantity;
		}
		vo.put("items", items);
		double service = itemsTotal * number(vo.get("servicePricePercent")) / 100 + count * number(vo.get("servicePriceValue"));
		Map<String, Object> delivery = delivery(template, cart.get("deliveryTypeId"));
		double deliveryPrice = delivery == null ? 0 : number(delivery.get("price"));
		vo.put("servicePricePercent", number(vo.get("servicePricePercent")));
		vo.put("servicePriceValue", number(vo.get("servicePriceValue")));
		vo.put("servicePriceValueCalculated", service);
		vo.put("deliveryTotalValueCalculated", deliveryPrice);
		vo.put("grandTotal", itemsTotal + service + deliveryPrice);
		vo.put("deliveryList", deliveries(template));
		vo.put("deliveryTypeVO", delivery == null ? null : typed(VO + "ShoppingTemplateDeliveryVO", delivery));
		vo.put("formVOList", forms(server, template, cart));
		List<Object> tickets = new ArrayList<Object>();
		for (Object each : list(cart.get("tickets"))) {
			Map<String, Object> ticket = typed(VO + "TicketVO", StubServer.map(each));
			List<Object> fields = new ArrayList<Object>();
			for (Object field : list(ticket.get("ticketFieldVOList"))) {
				fields.add(typed(VO + "TicketFieldVO", StubServer.map(field)));
			}
			ticket.put("ticketFieldVOList", fields);
			tickets.add(ticket);
		}
		vo.put("tickets", tickets);
		vo.put("tickets_Count", (long) tickets.size());
		vo.put("tickets_Count_ToBeGenerated", (long) count);
		if (vo.get("paypalSetupVO") != null) {
			vo.put("paypalSetupVO", typed(VO + "PayPalSetupVO", StubServer.map(vo.get("paypalSetupVO"))));
		}
		vo.put("_type", VO + "ShoppingCartVO");
		return vo;
	}

	/** The template's form pages, each field with the cart's answer when there is one. */
	private static List<Object> forms(StubServer server, Map<String, Object> template, Map<String, Object> cart) {
		List<Object> pages = new ArrayList<Object>();
		for (Object each : list(template.get("_forms"))) {
			Map<String, Object> page = typed(FORM_VO, StubServer.map(each));
			List<Object> fields = new ArrayList<Object>();
			for (Object field : list(page.get("fields"))) {
				Map<String, Object> vo = typed(FORM_FIELD_VO, StubServer.map(field));
				Map<String, Object> answer = FormServices.answer(server, "ShoppingCart", cart.get("shoppingCartId"), vo.get("fieldKey"));
				if (answer != null) {
					vo.put("fieldValue", answer.get("fieldValue"));
				}
				fields.add(vo);
			}
			page.put("fields", fields);
			pages.add(page);
		}
		return pages;
	}

	/**
	 * One ticket for each unit of each item: its category, item, price and number on its face,
	 * its QR code, and as support fields the cart's form answers, the template's own support
	 * fields and the payment.
	 */
	private static List<Object> tickets(StubServer server, Map<String, Object> template, Map<String, Object> cart, String transactionCode) {
		List<Object> tickets = new ArrayList<Object>();
		NumberFormat currency = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
		int number = 0;
		for (Object each : list(cart.get("items"))) {
			Map<String, Object> item = StubServer.map(each);
			Map<String, Object> templateItem = item(template, item.get("code"));
			for (int unit = 0; unit < number(item.get("quantity")); unit++) {
				String code = cart.get("shoppingCartId") + "-" + (++number);
				Map<String, Object> ticket = new LinkedHashMap<String, Object>();
				ticket.put("code", code);
				ticket.put("title", template.get("ticketTitle"));
				ticket.put("price", number(item.get("unitPrice")));
				ticket.put("logoText", template.get("title"));
				ticket.put("imageIcon2X", template.get("ticketImage"));
				ticket.put("backGroundColorR", templateItem.get("ticketColorR"));
				ticket.put("backGroundColorG", templateItem.get("ticketColorG"));
				ticket.put("backGroundColorB", templateItem.get("ticketColorB"));
				ticket.put("qrCode", "TICKET:" + template.get("shoppingTemplateid") + ":" + code);
				ticket.put("creationDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").format(new Date()));
				List<Object> fields = new ArrayList<Object>();
				fields.add(field(1, "", 0, 0, "Categoria", (String) templateItem.get("category")));
				fields.add(field(2, "", 0, 0, "Ingresso", (String) templateItem.get("descriptionItem")));
				fields.add(field(3, "", 0, 0, "Valor", currency.format(number(item.get("unitPrice")))));
				fields.add(field(4, "", 0, 0, "Número", code));
				int order = 0;
				for (Object page : list(template.get("_forms"))) {
					for (Object formField : list(StubServer.map(page).get("fields"))) {
						Map<String, Object> answer = FormServices.answer(server, "ShoppingCart", cart.get("shoppingCartId"), StubServer.map(formField).get("fieldKey"));
						if (answer != null) {
							fields.add(field(6, "Participante", 1, ++order, (String) StubServer.map(formField).get("fieldLabel"), (String) answer.get("fieldValue")));
						}
					}
				}
				for (Object support : list(template.get("_ticketSupport"))) {
					Map<String, Object> field = new LinkedHashMap<String, Object>(StubServer.map(support));
								field.put("fieldType", 6);
					fields.add(field);
				}
				fields.add(field(6, "Compra", 99, 1, "Pagamento", transactionCode));
				ticket.put("ticketFieldVOList", fields);
				tickets.add(ticket);
			}
		}
		return tickets;
	}

	private static Map<String, Object> field(int type, String section, int sectionOrderBy, int fieldOrderBy, String label, String value) {
		Map<String, Object> field = new LinkedHashMap<String, Object>();
		field.put("fieldType", type);
		field.put("section", section);
		field.put("sectionOrderBy", sectionOrderBy);
		field.put("fieldOrderBy", fieldOrderBy);
		field.put("fieldLabel", label);
		field.put("fieldValue", value);
		return field;
	}

	private static Map<String, Object> templateItem(Object item) {
		return typed(VO + "ShoppingTemplateItemVO", StubServer.map(item));
	}

	private static List<Object> deliveries(Map<String, Object> template) {
		List<Object> list = new ArrayList<Object>();
		for (Object delivery : list(template.get("deliveryList"))) {
			list.add(typed(VO + "ShoppingTemplateDeliveryVO", StubServer.map(delivery)));
		}
		return list;
	}

	private static Map<String, Object> typed(String type, Map<String, Object> record) {
		Map<String, Object> copy = new LinkedHashMap<String, Object>(record);
		copy.put("_type", type);
		return copy;
	}

	private static Map<String, Object> template(List<Map<String, Object>> templates, Object id) throws StubServer.Fault {
		Map<String, Object> template = StubServer.find(templates, "shoppingTemplateid", id);
		if (template == null) {
			throw new StubServer.Fault("No such shopping template: " + id);
		}
		return template;
	}

	private static Map<String, Object> item(Map<String, Object> template, Object code) throws IllegalArgumentException {
		Map<String, Object> item = StubServer.find((List<Map<String, Object>>) (List<?>) list(template.get("items")), "code", code);
		if (item == null) {
			throw new IllegalArgumentException("No such item: " + code);
		}
		return item;
	}

	private static Map<String, Object> delivery(Map<String, Object> template, Object deliveryTypeId) {
		return deliveryTypeId == null ? null : StubServer.find((List<Map<String, Object>>) (List<?>) list(template.get("deliveryList")), "deliveryTypeId", deliveryTypeId);
	}

	/** The caller's open cart of that id. */
	private static Map<String, Object> openCart(List<Map<String, Object>> carts, Object whois, Object id) throws StubServer.Fault {
		Map<String, Object> cart = StubServer.find(carts, "shoppingCartId", id);
		if (cart == null || !owns(cart, StubServer.map(whois))) {
			throw new StubServer.Fault("No such shopping cart: " + id);
		}
		if (StubServer.lng(cart.get("status")) != OPEN) {
			throw new StubServer.Fault("Shopping cart already paid: " + id);
		}
		return cart;
	}

	/** The last PagSeguro checkout asked for the caller's open cart (args: whois, cart id ...). */
	private static Map<String, Object> pagSeguroRequest(StubServer server, List<Map<String, Object>> carts, Object[] args) throws StubServer.Fault {
		openCart(carts, args[0], args[1]);
		List<Map<String, Object>> requests = StubServer.where(server.table("pagSeguroRequests"), "shoppingCartId", args[1]);
		if (requests.isEmpty()) {
			throw new StubServer.Fault("No PagSeguro checkout for the cart: " + args[1]);
		}
		return requests.get(requests.size() - 1);
	}

	private static boolean owns(Map<String, Object> cart, Map<String, Object> whois) {
		return StubServer.lng(cart.get("accountId")) == StubServer.lng(whois.get("accountId")) && StubServer.same(cart.get("_device"), whois.get("deviceUniqueIdentifier"));
	}

	private static List<Object> list(Object value) {
		return value instanceof List ? (List<Object>) value : new ArrayList<Object>();
	}

	private static double number(Object value) {
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}
}
