/*
 * Shows one webview item passed in the intent: a banner downloaded in S3 mode when a banner URL is
 * given, the item's name, and a JavaScript-enabled WebView. The WebView loads the item's URL when
 * it has one, and otherwise its HTML body as inline data. mailto links open a send intent
 * addressed to the link's recipient and tel links open the dialer. Returning false for any other
 * link lets the WebView load it itself.
 */
package br.com.brivavio.mobilesolution.component.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import br.com.brivavio.mobilesolution.component.ComponentDetailActivity;
import br.com.brivavio.mobilesolution.domain.webview.valueobjects.WebviewItemVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

@SuppressLint("SetJavaScriptEnabled")
public class WebviewDetailActivity extends ComponentDetailActivity {
	
	private WebviewItemVO webviewItemVO;
	private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_detail);
        
        Bundle bundle = getIntent().getExtras();
        // The extra is required: the code below calls webviewItemVO methods unconditionally.
        webviewItemVO = (WebviewItemVO) bundle.getSerializable("webviewItemVO");
        
        String bannerUrl = bundle.getString("bannerUrl");

        AsyncImageViewGroup bannerViewContainer = (AsyncImageViewGroup) findViewById(R.id.webviewDetailContentBannerImageViewContainer);
        
        // A null or empty banner URL hides the banner container instead of loading an image.
        if (bannerUrl != null && !"".equals(bannerUrl)) {
	        bannerViewContainer.setImageAwsBitmap(
					bannerUrl, 
					Constants.AMAZON_BUCKET_NAME, 
					Constants.AMAZON_ACCESS_KEY, 
					Constants.AMAZON_SECRET_KEY, 
					AsyncDownloadBitmap.Mode.S3,
					Constants.APPLICATION_NAME
			);
        } else {
        	 bannerViewContainer.setVisibility(View.GONE);
        }

        TextView webviewDescription = (TextView) findViewById(R.id.webviewItemDescription);
        
        webviewDescription.setText(webviewItemVO.getName());
        
        
		loalData();
		
    }

	private void loalData() {
		webview = (WebView) findViewById(R.id.webviewDetailWebview);
		webview.getSettings().setJavaScriptEnabled(true);
        final WebviewDetailActivity activity = this;
        webview.setWebChromeClient(new WebChromeClient() {
          // Scaled by 100 because WebView gives 0 to 100 and Activity progress runs 0 to 10000.
          public void onProgressChanged(WebView view, int progress) {
            //makes the Activity loading's progress visible
            ((Activity) activity).setProgress(progress * 100);
          }
        });
        webview.setWebViewClient(new WebViewClient() {
          public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText((Activity) activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
          }
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;
				// Returning true tells the WebView the link was handled here, so it does not
				// navigate; false lets it load the URL itself.
				if (url.startsWith("mailto:")) {
					MailTo mt = MailTo.parse(url);
					// Only the mailto recipient is copied into EXTRA_EMAIL; any subject or body in
					// the link is ignored.
					Intent i = new Intent(Intent.ACTION_SEND);
					i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
					i.setType("text/plain");
					startActivity(i);
					// Reloads the current page after the mail link is handed to another app.
					view.reload();
					result = true;
				} else if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
					result = true;
				}
				return result;
			}
         });
        
        // A null URL means the item's body is shown as inline HTML.
        if(webviewItemVO.getUrl() == null) {
        	
        	// para que o WebView use a codificaço correta
        	String unicodeHTML = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + webviewItemVO.getBody();
        	// loadData treats its data as URL-encoded, so these characters are escaped; % comes
        	// first, because escaping # first would turn # into %23 and then into %2523.
        	unicodeHTML = unicodeHTML.replace("%", "%25");
        	unicodeHTML = unicodeHTML.replace("#", "%23");
        	unicodeHTML = unicodeHTML.replace("\\", "%5C");
        	unicodeHTML = unicodeHTML.replace("?", "%3f");
            // The XML prolog and the mime type both name UTF-8, so the body is decoded
            // consistently.
            webview.loadData(unicodeHTML, "text/html; charset=UTF-8", "UTF-8");
		} else {
		    webview.loadUrl(webviewItemVO.getUrl());
		}
	}



}
