/*
 * Shows the first information item of a content in a WebView, with a progress bar while no data is
 * available. onCreate builds an InformationComponent wired back to this activity. onResume and
 * done reload local data, and localDataLoaded stores the list and calls updateUI, which posts the
 * rendering to handler. forceSynchonize puts the screen back in its loading state, and
 * onDetachedFromWindow destroys the WebView and clears the field that the posted work checks.
 */
package br.com.brivavio.mobilesolution.component.information;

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
import android.widget.Toast;

import br.com.brivavio.mobilesolution.component.ComponentListActivity;
import br.com.brivavio.mobilesolution.domain.valueobjects.InfoItemVO;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import com.actionbarsherlock.internal.widget.IcsProgressBar;

import java.util.List;

public class InformationActivity extends ComponentListActivity implements UpdateUIDelegate
{

	///
 	// ATTRIBUTES
 	///
 	
 	private List<InfoItemVO> infos;
 	/**
 	 * The item currently displayed, which is always element 0 of infos.
 	 */
 	private InfoItemVO info;
	private IcsProgressBar informationProgress;
 	private long contentId;
 	
 	private WebView informationWebview;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	
    	Bundle bundle = getIntent().getExtras();

		this.contentId = bundle.getLong("contentId");
		this.contentComponentId = bundle.getLong("contentComponentId");
		this.componentDefinitionCode = bundle.getString("componentDefinitionCode");
		
		// The component is created before super.onCreate, so it already exists when the
		// superclass's onCreate runs; this activity is its UI delegate.
		this.component = new InformationComponent(this, componentDefinitionCode, this.contentComponentId, this.contentId, this);	
		((InformationComponent) component).setUpdateUIDelegate(this);
		
        super.onCreate(savedInstanceState);

        setContentView(R.layout.information_main);
        
        informationWebview = (WebView)findViewById(R.id.informationWebview);
        // The WebView stays hidden and the progress bar visible until updateUI has items to show.
        informationWebview.setVisibility(View.INVISIBLE);
        informationProgress = (IcsProgressBar)findViewById(R.id.informationProgressBar);
        informationProgress.setVisibility(View.VISIBLE);
        
        super.setBannerContainer((AsyncImageViewGroup)findViewById(R.id.informationContentBannerImageViewContainer));
 
    }
    
    protected void onResume()
    {

    	super.onResume();
    	// Local data is re-read on every resume.
    	super.findLocalData();
    }
    
	@SuppressWarnings("unchecked")
	public void localDataLoaded(Object data)
	{
		
		this.infos = (List<InfoItemVO>) data;
		
		updateUI();
	}
    
    
    @SuppressLint("SetJavaScriptEnabled")
	public final void updateUI()
    {
        if(informationWebview != null)
        {
        	// The rendering is posted to handler, and run checks the WebView again because
        	// onDetachedFromWindow may null it before the posted work executes; with no items the
        	// loading state is left as it is.
        	handler.post(new Runnable()
        	{
        		
				@Override
				public void run()
				{
					
					if(informationWebview != null && infos!=null && infos.size()>0)
					{
						
						
						informationWebview.setVisibility(View.VISIBLE);
						
						informationProgress.setVisibility(View.INVISIBLE);
						
						info = infos.get(0);

						informationWebview.getSettings().setJavaScriptEnabled(true);
						
						final Activity activity = InformationActivity.this;
						
						informationWebview.setWebChromeClient(new WebChromeClient()
						{
							public void onProgressChanged(WebView view, int progress)
							{
								
								// WebView reports progress from 0 to 100 while Activity progress
								// runs from 0 to 10000, so 42 becomes 4200.
								activity.setProgress(progress * 100);
								
							}
						});
						
						
						informationWebview.setWebViewClient(new WebViewClient()
						{
							public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
							{
								Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
							}
							
							public boolean shouldOverrideUrlLoading(WebView view, String url)
							{
								
								// mailto links open a send intent addressed to the parsed
								// recipient and the page is reloaded; returning true stops the
								// WebView from loading the link itself, and other links fall
								// through to false and load as usual.
								if (url.startsWith("mailto:"))
								{
								   MailTo mt = MailTo.parse(url);
								   Intent i = new Intent(Intent.ACTION_SEND);
								   i.putExtra(Intent.EXTRA_EMAIL, new String[]{ mt.getTo() });
								   i.setType("text/plain");
								   startActivity(i);
								   view.reload();
								   return true;
								}
								
								else if (url.startsWith("tel:"))
								{          
								   // tel links start the dialer and the load is consumed.
								   Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));           
								   startActivity(intent);           
								   return true;
								}

								return false;
							}
						});

						final String mimeType = "text/html";
						// A null encoding, meaning anything but base64, makes loadData treat the
						// body as URL-encoded text, which is why the body is escaped below.
						final String encoding = null;

						String infoBody = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + info.getBody();
						// The percent sign is escaped first so later replacements are not escaped
						// twice: "50%#" becomes "50%25%23", whereas replacing # first would turn
						// its %23 into %2523.
						infoBody = infoBody.replace("%", "%25").replace("#", "%23").replace("\\", "%5C").replace("?", "%3f");
						
						informationWebview.loadData(infoBody, mimeType, encoding);
								                	
					}
				}
        	});
        }
    }

    /* ---------------------------------------------------------------------------------------------------------------------------------
	 * 
	 * UPDATE UI DELEGATE METHODS
	 * 
	 * ---------------------------------------------------------------------------------------------------------------------------------
	 */
	
	@Override
	public void done(Object info)
	{
		super.done(info);
		// After the superclass handles done, local data is read again so freshly synced items
		// reach the screen.
		super.findLocalData();

	}	
	
	/** {@inheritDoc} */
	@Override
	public void error(final Exception e)
	{
		
		// The toast goes through runOnUiThread so it shows on the UI thread whatever thread
		// reports the error.
		runOnUiThread(new Runnable()
		{
			

			@Override
			public void run()
			{
				
				Toast.makeText(InformationActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		});
	}
	
	public void forceSynchonize()
	{
		super.forceSynchonize();
		
		// Returns the screen to its loading state until updateUI shows new data.
		handler.post(new Runnable()
		{
			
			@Override
			public void run()
			{
				if(informationWebview != null)
				{
					informationProgress.setVisibility(View.VISIBLE);
					informationWebview.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		
		if(informationWebview != null)
		{
			// The WebView is destroyed and the field nulled, which stops pending updateUI and
			// forceSynchonize work from touching it.
			informationWebview.destroy();
		}
		informationWebview = null;
	}
	
}
