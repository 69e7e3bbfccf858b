/*
 * Shows a weather widget web page for a location code passed in the intent, with the action bar's
 * title and optional icon also taken from intent extras. onPageFinished makes the WebView visible
 * and hides the progress bar, while load errors only show a toast. The action bar's home button
 * closes the activity.
 */
package br.com.brivavio.mobilesolution.component.weather;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

public class WeatherActivity extends SherlockActivity {
	
    private WebView webview;
	private ProgressBar progressBar;
	private long weatherCode;
	private byte[] componentIconDrawableBytes;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
     
        setContentView(R.layout.weather_main);

        Bundle bundle = getIntent().getExtras();
        weatherCode = bundle.getLong("weatherCode");

		// The icon extra is optional; without it the action bar keeps its default icon.
		if (bundle.containsKey("componentIconDrawableBytes")) {
			componentIconDrawableBytes = bundle.getByteArray("componentIconDrawableBytes");
			Bitmap bmp = BitmapFactory.decodeByteArray(componentIconDrawableBytes, 0, componentIconDrawableBytes.length);

			getSupportActionBar().setIcon(new BitmapDrawable(getResources(), bmp));
		}
        getSupportActionBar().setTitle(bundle.getString("componentName"));
		
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
     
        progressBar = (ProgressBar) findViewById(R.id.weatherProgressBar);
        webview = (WebView) findViewById(R.id.weatherWebview);
        final WeatherActivity activity = this;
        webview.setWebChromeClient(new WebChromeClient() {
          // WebView reports 0 to 100 and Activity progress runs 0 to 10000, so 45 becomes 4500.
          public void onProgressChanged(WebView view, int progress) {
            //Activities and WebViews measure progress with different scales.
            ((Activity) activity).setProgress(progress * 100);
          }
        });
        webview.setWebViewClient(new WebViewClient() {
          public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText((Activity) activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
          }
          
          @Override
          public void onPageFinished(WebView view, String url) {
        	webview.setVisibility(View.VISIBLE);
        	progressBar.setVisibility(View.INVISIBLE);
          }
        });
        // weatherCode goes into the p query parameter; the other parameters are fixed.
        webview.loadUrl("http://www.cptec.inpe.br/widget/widget.php?p=" + weatherCode + "&w=v&c=909090&f=ffffff");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The up button finishes the activity, and result stays false in that branch.
            case android.R.id.home:
            	super.finish();
                break;
            default:
            	result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
