/*
 * Loads a payment page in a WebView with JavaScript enabled and no-cache headers, and reads back
 * each finished page's HTML through a JavaScript bridge. New HTML goes to the shopping component
 * with the cart id. Once some HTML has been sent, a repeat of the same HTML makes the component
 * check the last URL seen instead. The component answers through the payment-status delegate
 * methods, each of which sets an activity result and finishes. The UpdateUIDelegate callbacks do
 * nothing here.
 */
package br.com.brivavio.mobilesolution.component.shopping;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingCartTransactionPaymentVO;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;

import java.util.HashMap;
import java.util.Map;

/**
 * This a abstraction of the Webview of Pagseguro, in this will be showed the HTML received from PagSeguro. 
 * It will discovery the statust of the payment and inform to the delegate. 
 *
 */
public class XDSPagSeguroBrowserPaymentActivity extends Activity implements UpdateUIDelegate,ShoppingComponent.PagSegurePaymentStatusDelegate {

	private WebView webview;
	
	private LinearLayout bannerView;
	
	/**
	 * Page to load; when it is null, no client, bridge or page is set up.
	 */
	private String actionUrl;
	
	private String componentDefinitionCode;
	
	private long contentId;
	
	/**
	 * Sent with every HTML or URL report so the component can tie it to a cart.
	 */
	private long shoppingCartId;
	
	/**
	 * The shoppingComponent of this activity
	 */
	private ShoppingComponent shoppingComponent;
	
	
	/**
	 * Set after the first HTML report; a repeated capture triggers the URL check only after that.
	 */
	private boolean paymentInitialized;
	/**
	 * Last HTML reported, compared with each capture so identical HTML is not sent twice.
	 */
	private String currentHtml="";
	/**
	 * Last URL that passed through shouldOverrideUrlLoading, reported when the HTML repeats.
	 */
	private String currentUrl="";
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.browser_view);

		Bundle extras = getIntent().getExtras();

		this.webview = (WebView)this.findViewById(R.id.uikitWebview);

		this.bannerView = (LinearLayout) this.findViewById(R.id.uikitBrowserBannerView);

		this.componentDefinitionCode = extras.getString("componentDefinitionCode");

		this.contentId = extras.getLong("contentId");
	
		this.shoppingCartId = extras.getLong("shoppingCartId");
		
		this.actionUrl = extras.getString("actionUrl");
		
		// Falls back to 0 when the extra is absent.
		long contentComponentId = extras.getLong("contentComponentId",0);
		
		this.shoppingComponent = new ShoppingComponent(this,componentDefinitionCode, contentComponentId, contentId,this);
		// Routes didReceivePaymentStatus and didFinishCheckoutByWebViewButton to this activity.
		this.shoppingComponent.setPagSegurePaymentStatusDelegate(this);
		
		this.bannerView.setVisibility(View.GONE);
		if (this.actionUrl != null){
			
			this.webview.getSettings().setJavaScriptEnabled(true); 
			// The bridge name must match window.HTMLOUT in the script injected by onPageFinished.
			this.webview.addJavascriptInterface(new JavaScriptInterface(), "HTMLOUT");
			this.webview.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// Runs after every page load and passes the html element's inner markup,
					// wrapped in head tags, to showHTML.
					XDSPagSeguroBrowserPaymentActivity.this.webview.loadUrl("javascript:window.HTMLOUT.showHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
					
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					
					
					// Records the URL only; returning the superclass result lets the WebView load
					// it itself.
					if (!currentUrl.equals(url)){
						currentUrl = url;
					}
					
					
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
			
			// These headers apply to this initial request only.
			Map<String, String> noCacheHeaders = new HashMap<String, String>(2);
			noCacheHeaders.put("Pragma", "no-cache");
			noCacheHeaders.put("Cache-Control", "no-cache");
			
			this.webview.loadUrl(this.actionUrl,noCacheHeaders);
			
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.webview != null){
			// Passing true also clears the disk cache.
			this.webview.clearCache(true);
			this.webview.getSettings().setAppCacheMaxSize(1);
		}
	}

	@Override
	public void done(Object result) {
	}

	@Override
	public void error(Exception exception) {
	}

	@Override
	public void checkOutWithUrl(String url) {
	}
	
	
	class JavaScriptInterface {
	    @JavascriptInterface
	    public void showHTML(String html) {
	    	
	    	// Runs on the WebView's bridge thread rather than the UI thread. For example, if
	    	// capture H1 is sent and a later page yields the same H1, the component is asked about
	    	// currentUrl.
	    	if (html != null && !currentHtml.equals(html)){
	    		currentHtml = html;
	    		shoppingComponent.pagSeguroPaymentSendStatusHtml(shoppingCartId, html);
				paymentInitialized = true;

	    	} else if ((html != null) && paymentInitialized) {
	    		shoppingComponent.isPagSeguroWebViewNavigationTypeLinkClickedConclusion(shoppingCartId,currentUrl);
	    	}
	    	
	    }
	}

	@Override
	public void didReceivePaymentStatus(
			ShoppingCartTransactionPaymentVO shoppingCartTransactionPaymentVO) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("ShoppingCartTransactionPaymentVO", shoppingCartTransactionPaymentVO);
		// Returns the payment status to the caller under the success result code.
		setResult(ShoppingConstants.PAGSEGURO_PAYMENT_SUCCESSFULY, resultIntent);
		finish();
	}

	@Override
	public void didFinishCheckoutByWebViewButton() {
		Intent resultIntent = new Intent();
		// Finishing through the page's button is reported as a cancellation with a user-facing
		// message.
		resultIntent.putExtra("errorMessage", getString(R.string.shopping_payment_canceled));
		setResult(ShoppingConstants.PAGSEGURO_PAYMENT_FAIL_OR_CANCELED, resultIntent);
		finish();
		System.out.println("**** didFinishCheckoutByWebViewButton ****");
	}

}
