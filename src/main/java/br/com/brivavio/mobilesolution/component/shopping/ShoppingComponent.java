/*
 * Connects the shopping screens to the remote shopping service over AMF and turns its replies into
 * UI updates. Each request method calls `service` asynchronously; `serviceDidFinishLoading` then
 * picks the listener by service name and passes it the reply. Listeners are fields:
 * `shoppingDelegate` is shared by the cart update, payment save and payment request calls, so a
 * newer call replaces the listener of one still pending. The component description comes from two
 * sources: a local file read by `initializeShoppingComponentVO` and the service reply from
 * `getShoppingComponent`. Both use `shoppingComponentVOLock`, and the
 * `shoppingComponentVOLoadedFromService` flag keeps cached data from replacing fresher server
 * data.
 */
package br.com.brivavio.mobilesolution.component.shopping;

import android.content.Context;

import br.com.brivavio.mobilesolution.amf.AMFService;
import br.com.brivavio.mobilesolution.amf.AMFServiceDelegate;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.Component;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingCartTransactionPaymentVO;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingCartVO;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingComponentVO;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingTemplateVO;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.uikit.utils.LocalPersistence;

import flex.messaging.io.amf.client.AMFConnection;

import java.util.ArrayList;
import java.util.List;

public class ShoppingComponent extends Component implements AMFServiceDelegate {

	public static final String DEFINITION_CODE = "SHOPPING";

	public static final int SHOPPING_BUILD_VERSION = 1;

	public static final int SHOPPING_DATABASE_VERSION = 1;

	public static final String TAG = "ShoppingComponent";

	/**
	 * Cache file name: content id followed by definition code. For example, content id 42 with
	 * code SHOPPING gives "ShoppingComponentVO42SHOPPING".
	 */
	private static final String SHOPPING_COMPONENT_VO_NAME = "ShoppingComponentVO%d%s";

	private AMFService service;

	private ShoppingDelegate shoppingDelegate;

	private ShoppingDelegate shoppingCartBuyingDelegate;

	/**
	 * Guards the cache file read, the cache file write and `shoppingComponentVOLoadedFromService`,
	 * so a file read and a service reply never interleave.
	 */
	private final Object shoppingComponentVOLock = new Object();

	/**
	 * Set once the service reply is saved. Until then a cached copy may be shown; afterwards a
	 * late file read is ignored.
	 */
	private boolean shoppingComponentVOLoadedFromService;

	private PagSegurePaymentStatusDelegate pagSegurePaymentStatusDelegate;

	public static final String TRANSACTION_PAYMENT_AUTHORIZED = "br.com.brivavio.mobilesolution.component.shopping.TransactionPaymentSuccessfully";

	public static final String TRANSACTION_PAYMENT_FAIL = "br.com.brivavio.mobilesolution.component.shopping.TransactionPaymentFail";

	public static final String TRANSACTION_PAYMENT_SUCCESSFULLY = "br.com.brivavio.mobilesolution.component.shopping.RemoveFromStackPaymentFinish";

	public ShoppingComponent(Context context, String id, long componentId, long contentId, UpdateUIDelegate delegate) {
		super(context, id, componentId, contentId, delegate);
		this.updateUIDelegate = delegate;
		this.service = new AMFService(this);
		// Maps these two form class names to each other so AMF can convert form objects in service
		// replies.
		AMFConnection.registerAlias("br.com.brivavio.mobilesolution.uikit.valueobjects.FormVO", "br.com.brivavio.mobilesolution.domain.core.valueobjects.FormVO");
		AMFConnection.registerAlias("br.com.brivavio.mobilesolution.uikit.valueobjects.FormFieldVO", "br.com.brivavio.mobilesolution.domain.core.valueobjects.FormFieldVO");
	}

	/**
	 * Reads on a new thread, so `didLoadXDSShoppingComponentVO`, and with it
	 * `updateUIDelegate.done`, runs off the UI thread here. If there is no file or the service
	 * already answered, nothing is delivered.
	 */
	public void initializeShoppingComponentVO() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (shoppingComponentVOLock) {
					ShoppingComponentVO shoppingComponentVO = (ShoppingComponentVO) LocalPersistence.readObjectFromFile(context, String.format(SHOPPING_COMPONENT_VO_NAME, getContentId(), getDefinitionCode()));

					if (shoppingComponentVO != null && !shoppingComponentVOLoadedFromService) {
						didLoadXDSShoppingComponentVO(shoppingComponentVO);
					}
				}
			}
		}).start();
	}

	public void getShoppingComponent() {
		service.call("shoppingCompomentServiceMobile.getShoppingComponent", whois);
	}

	/**
	 * Clearing the per-call listener sends this reply to `updateUIDelegate.done` instead.
	 */
	public void getShoppingCartVOBuying(long shoppingTemplateId) {
		this.shoppingCartBuyingDelegate = null;
		service.call("shoppingCompomentServiceMobile.getShoppingCartVOBuying", whois, shoppingTemplateId);
	}

	public ShoppingCartVO getSynchShoppingCartVOBuying(long shoppingTemplateId) {
		return (ShoppingCartVO) service.syncCall("shoppingCompomentServiceMobile.getShoppingCartVOBuying", whois, shoppingTemplateId);
	}

	/**
	 * The listener stays set until the next `getShoppingCartVOBuying` call replaces or clears it.
	 */
	public void getShoppingCartVOBuying(long ShoppingTemplateId, ShoppingDelegate delegate) {
		this.shoppingCartBuyingDelegate = delegate;
		service.call("shoppingCompomentServiceMobile.getShoppingCartVOBuying", whois, ShoppingTemplateId);
	}

	/**
	 * Overwrites the shared `shoppingDelegate`, so a pending save or payment request reply will
	 * also reach this listener.
	 */
	public void updateShoppingCart(ShoppingCartVO shoppingCartVO, ShoppingDelegate delegate) {
		this.shoppingDelegate = delegate;
		service.call("shoppingCompomentServiceMobile.updateShoppingCart", whois, shoppingCartVO);
	}

	public void saveShoppingCartTransactionPayment(ShoppingCartTransactionPaymentVO shoppingCartTransactionPaymentVO, ShoppingDelegate delegate) {
		this.shoppingDelegate = delegate;
		service.call("shoppingCompomentServiceMobile.saveShoppingCartTransactionPayment", whois, shoppingCartTransactionPaymentVO);
	}

	public void pagSeguroPaymentRequest(long shoppingCartId, ShoppingDelegate delegate) {
		this.shoppingDelegate = delegate;
		service.call("shoppingCompomentServiceMobile.pagSeguroPaymentRequest", whois, shoppingCartId);
	}

	/**
	 * Sets no listener; the reply reaches only `pagSegurePaymentStatusDelegate`, and only if it is
	 * a payment VO.
	 */
	public void pagSeguroPaymentSendStatusHtml(Long shoppingCartId, String html) {
		service.call("shoppingCompomentServiceMobile.pagSeguroPaymentSendStatusHtml", whois, shoppingCartId, html);
	}

	public void isPagSeguroWebViewNavigationTypeLinkClickedConclusion(Long shoppingCartId, String requestURL) {
		service.call("shoppingCompomentServiceMobile.isPagSeguroWebViewNavigationTypeLinkClickedConclusion", whois, shoppingCartId, requestURL);
	}

	/**
	 * Unlike the overload taking a delegate, this one leaves `shoppingDelegate` as it was, so a
	 * listener from an earlier call also gets this reply.
	 */
	public void pagSeguroPaymentRequest(Long shoppingCartId) {
		service.call("shoppingCompomentServiceMobile.pagSeguroPaymentRequest", whois, shoppingCartId);
	}

	public void serviceConnectionIsNotAvailableCallingService(String serviceName) {
	}

	public void serviceError() {
	}

	/**
	 * Dispatches on the exact service name; replies for names not listed here are dropped.
	 */
	@Override
	public void serviceDidFinishLoading(String serviceName, Object data, Object... parameters) {
		if (serviceName.equals("shoppingCompomentServiceMobile.getShoppingComponent")) {

			ShoppingComponentVO shoppingComponentVO = (ShoppingComponentVO) data;

			if (shoppingComponentVO != null) {

				// The file write and flag update happen under the lock, so a running
				// `initializeShoppingComponentVO` either finishes first or sees the flag and stays
				// silent.
				synchronized (shoppingComponentVOLock) {
					// salva em arquivo
					LocalPersistence.witeObjectToFile(context, shoppingComponentVO, String.format(SHOPPING_COMPONENT_VO_NAME, getContentId(), getDefinitionCode()));
					shoppingComponentVOLoadedFromService = true;

					// atualiza tela
					didLoadXDSShoppingComponentVO(shoppingComponentVO);
				}
			}
		} else if (serviceName.equals("shoppingCompomentServiceMobile.getShoppingCartVOBuying")) {

			// A listener passed with the request wins; otherwise the reply falls back to the
			// screen's `done`.
			if (shoppingCartBuyingDelegate != null) {
				shoppingCartBuyingDelegate.didServiceCompleted(data);
			} else if (updateUIDelegate != null) {

				updateUIDelegate.done(data);
			}
		} else if (serviceName.equals("shoppingCompomentServiceMobile.updateShoppingCart")) {

			if (shoppingDelegate != null) {
				shoppingDelegate.didServiceCompleted((ShoppingCartVO) data);
			}

		} else if (serviceName.equals("shoppingCompomentServiceMobile.saveShoppingCartTransactionPayment")) {

			if (shoppingDelegate != null) {
				shoppingDelegate.didServiceCompleted((ShoppingCartTransactionPaymentVO) data);
			}
		} else if (serviceName.equals("shoppingCompomentServiceMobile.pagSeguroPaymentSendStatusHtml")) {

			// Only replies of the payment VO type are forwarded; null or other types are silently
			// ignored.
			if (data != null && data instanceof ShoppingCartTransactionPaymentVO) {

				if (pagSegurePaymentStatusDelegate != null) {
					pagSegurePaymentStatusDelegate.didReceivePaymentStatus((ShoppingCartTransactionPaymentVO) data);
				}
			}
		} else if (serviceName.equals("shoppingCompomentServiceMobile.pagSeguroPaymentRequest")) {

			// Both listeners get the reply. The status listener receives it cast to a String as
			// the checkout URL.
			if (pagSegurePaymentStatusDelegate != null) {
				pagSegurePaymentStatusDelegate.checkOutWithUrl((String) data);
			}
			if (shoppingDelegate != null) {
				shoppingDelegate.didServiceCompleted(data);
			}
		} else if (serviceName.equals("shoppingCompomentServiceMobile.isPagSeguroWebViewNavigationTypeLinkClickedConclusion")) {

			if (pagSegurePaymentStatusDelegate != null) {
				// The numeric reply is unboxed as a Double. Only a value of exactly 1 triggers
				// `didFinishCheckoutByWebViewButton`.
				if (((((Double) data).doubleValue()) == 1d) ? true : false) {
					pagSegurePaymentStatusDelegate.didFinishCheckoutByWebViewButton();
				}
			}

		}
	}

	public void setPagSegurePaymentStatusDelegate(PagSegurePaymentStatusDelegate delegate) {
		this.pagSegurePaymentStatusDelegate = delegate;
	}

	public static interface PagSegurePaymentStatusDelegate {

		public void didReceivePaymentStatus(ShoppingCartTransactionPaymentVO shoppingCartTransactionPaymentVO);

		public void checkOutWithUrl(String url);

		public void didFinishCheckoutByWebViewButton();
	}

	public static interface ShoppingDelegate {

		public void didServiceCompleted(Object object);
	}

	/**
	 * Builds two list entries per template, in order. The template entry (title, template image)
	 * is at even index 2i and the ticket entry (ticket title, ticket image) at odd index 2i+1. For
	 * example, three templates give six entries. A null or empty template list gives an empty
	 * list, and the wrapper is still sent to `updateUIDelegate`.
	 */
	public void didLoadXDSShoppingComponentVO(ShoppingComponentVO shoppingComponentVO) {

		List<XDSCartRootOption> carts = new ArrayList<XDSCartRootOption>();

		if (shoppingComponentVO != null)
			if (shoppingComponentVO.getShoppingTemplateVOList() != null)
				if (shoppingComponentVO.getShoppingTemplateVOList().size() > 0) {

					List<ShoppingTemplateVO> shoppingTemplateVOList = shoppingComponentVO.getShoppingTemplateVOList();

					for (ShoppingTemplateVO shoppingTemplateVO : shoppingTemplateVOList) {
						XDSCartRootOption cartRootOption = new XDSCartRootOption();
						cartRootOption.contentId = shoppingComponentVO.getContentId();
						cartRootOption.shoppingTemplateVO = shoppingTemplateVO;
						cartRootOption.textLabel = shoppingTemplateVO.getTitle();
						cartRootOption.urlImage = shoppingTemplateVO.getUrlImageShoppingTemplate();

						XDSCartRootOption cartRootOption1 = new XDSCartRootOption();
						cartRootOption1.contentId = shoppingComponentVO.getContentId();
						cartRootOption1.textLabel = shoppingTemplateVO.getTicketTitle();
						cartRootOption1.shoppingTemplateVO = shoppingTemplateVO;
						cartRootOption1.urlImage = shoppingTemplateVO.getTicketImage();

						carts.add(cartRootOption);
						carts.add(cartRootOption1);
					}
				}

		ShoppingComponentWrapper shoppingComponentWrapper = new ShoppingComponentWrapper(shoppingComponentVO, carts);

		updateUIDelegate.done(shoppingComponentWrapper);
	}

	/**
	 * Carries the received VO together with the derived entries to `done`, which reads both
	 * fields.
	 */
	class ShoppingComponentWrapper {

		public ShoppingComponentVO shoppingComponentVO;
		public List<XDSCartRootOption> carts;

		public ShoppingComponentWrapper(ShoppingComponentVO shoppingComponentVO, List<XDSCartRootOption> carts) {
			this.carts = carts;
			this.shoppingComponentVO = shoppingComponentVO;
		}
	}
}
