/*
 * Shows a web page in a WebView under an optional banner, both chosen by intent extras. A
 * "bannerResource" drawable id takes priority over "bannerUrl", and with neither the banner area
 * is hidden. When "actionUrl" is present, JavaScript is enabled, load progress drives the window's
 * progress bar, load errors appear as a toast, and the page is requested with no-cache headers.
 * onDestroy clears the WebView cache, and the action bar's home button finishes the activity.
 */
package br.com.brivavio.mobilesolution.uikit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.HashMap;
import java.util.Map;

public class BrowserActivity extends SherlockActivity {

	private WebView webview;
	private LinearLayout bannerView;
	
	private String bannerUrl;
	private int bannerRes;
	private String actionUrl;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_view);
		
		Bundle extras = getIntent().getExtras();
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		webview = (WebView)findViewById(R.id.uikitWebview);
		bannerView = (LinearLayout)findViewById(R.id.uikitBrowserBannerView);
		
		bannerUrl = extras.getString("bannerUrl");
		bannerRes = extras.getInt("bannerResource");
		actionUrl = extras.getString("actionUrl");
		
		// getInt returns 0 when "bannerResource" is absent, so 0 stands for "no resource"
		// throughout this method.
		if (bannerUrl==null && bannerRes==0) {
			bannerView.setVisibility(View.GONE);
		}
		else {
			AsyncImageViewGroup image = new AsyncImageViewGroup(getApplicationContext());
			
			// A resource id wins. A URL containing the S3 host is fetched in S3 mode and any other
			// URL in WEB mode, both with the same application constants.
			if(bannerRes != 0)
				image.setImageResource(bannerRes);
			else if (bannerUrl != null) {
				if(bannerUrl.contains("s3.amazonaws.com"))
					image.setImageAwsBitmap(bannerUrl,Constants.AMAZON_BUCKET_NAME,Constants.AMAZON_ACCESS_KEY,Constants.AMAZON_SECRET_KEY,AsyncDownloadBitmap.Mode.S3, Constants.APPLICATION_NAME);
				else
					image.setImageAwsBitmap(bannerUrl,Constants.AMAZON_BUCKET_NAME,Constants.AMAZON_ACCESS_KEY,Constants.AMAZON_SECRET_KEY,AsyncDownloadBitmap.Mode.WEB, Constants.APPLICATION_NAME);
			}
			
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			image.setLayoutParams(layoutParams);
			
			// Index 0 puts the image first in the banner layout, ahead of any children it already
			// holds.
			bannerView.addView(image, 0);
		}
		
		if (actionUrl!=null) {
			
			webview.getSettings().setJavaScriptEnabled(true);
			
			final Activity activity = this;
			webview.setWebChromeClient(new WebChromeClient() {
		           public void onProgressChanged(WebView view, int progress) {
		             // Activity.setProgress uses a 0 to 10000 scale while WebView reports 0 to
		             // 100, hence the factor of 100. For example, 45 percent becomes 4500.
		             activity.setProgress(progress * 100);
		           }
		         });
			webview.setWebViewClient(new WebViewClient() {
		           public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		             Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
		           }
		         });
			
			Map<String, String> noCacheHeaders = new HashMap<String, String>(2);		
			noCacheHeaders.put("Pragma", "no-cache");
			noCacheHeaders.put("Cache-Control", "no-cache");
			
			webview.loadUrl(actionUrl, noCacheHeaders);
			
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webview!=null) {
			 // clearCache(true) also deletes the on-disk cache files, so the next page load starts
			 // without stored copies.
			 webview.clearCache(true);
			 webview.getSettings().setAppCacheMaxSize( 1 );
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean retorno;
	
		switch (item.getItemId()) {
        
	        // The up/home button closes this screen. Any other item goes to the superclass
	        // handler.
	        case android.R.id.home:
	        	finish();
	            retorno = false;
	            break;
	            
	        default:
	        	retorno = super.onOptionsItemSelected(item);
	        	break;
        
		}
		
		return retorno;
		
	}

}
