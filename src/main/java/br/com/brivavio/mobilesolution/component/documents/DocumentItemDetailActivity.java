/*
 * Shows one document in a WebView. The URL comes from the intent, the object is downloaded from S3
 * into a "CacheImagens" folder on a background thread, and the local file is then loaded into the
 * WebView on the UI thread. progressDialog is created from loadData through runOnUiThread and
 * dismissed either by the error runnable or by showDocument. A failed download deletes the partial
 * file and shows a toast.
 */
package br.com.brivavio.mobilesolution.component.documents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import br.com.brivavio.mobilesolution.aws.S3;
import br.com.brivavio.mobilesolution.component.ComponentDetailActivity;
import br.com.brivavio.mobilesolution.foundation.Constants;

import com.amazonaws.services.s3.model.GetObjectRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DocumentItemDetailActivity extends ComponentDetailActivity {
	
	private String documentUrl;
	
	  private WebView webview;

	  public ProgressDialog progressDialog;
	  
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.document_item_detail);
	    
	    Bundle extras = getIntent().getExtras();
	    // The extras must carry "documentUrl"; a null value makes url.replace in loadData throw.
	    this.documentUrl = extras.getString("documentUrl");
	    
	    
	    this.webview = (WebView) this.findViewById(R.id.documentItemDetailWebview);
	    
	    // The download runs on its own thread because Android refuses network I/O on the main
	    // thread.
	    new Thread(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}).start();
	  }
	  
	  private final void loadData() {
		  
		  // The dialog is created on the UI thread; the runnables that later dismiss it are posted
		  // after this one, so they run after it has been assigned.
		  runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog = ProgressDialog.show(DocumentItemDetailActivity.this, "Aguarde","Sincronizando Dados...");
			}
		  });
		  
		  String url = this.documentUrl;
		  // Same key extraction as in DocumentActivity: the bucket URL prefix is removed to leave
		  // the object key.
		  String aws_url = "https://s3.amazonaws.com/"+Constants.AMAZON_BUCKET_NAME+"/";
			
		  //formata a url
		  url = url.replace(aws_url, "");
			
		  File dir_path  = new File(Environment.getExternalStorageDirectory(), "CacheImagens");
		  dir_path.mkdirs();
		  File cached_file = null;
		  InputStream in = null;
		  FileOutputStream out = null;
			
			try {
				
				in = S3.getInstance(Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY).getObject(new GetObjectRequest(Constants.AMAZON_BUCKET_NAME, url))
						.getObjectContent();
				
				// The cached file is named after the last segment of the key.
				cached_file = new File(dir_path, url.substring(url.lastIndexOf("/") + 1, url.length()));
			    
			    out  = new FileOutputStream(cached_file);
				
				byte[] buf = new byte[1024];
			    int len;
			    while((len = in.read(buf, 0 , buf.length)) != -1 ) {
			      out.write(buf, 0, len);
			    }
			    out.close();
			    in.close();
			
			} catch (Exception e) {
				e.printStackTrace();
				// The partially written file is deleted so no truncated copy stays in the cache.
				if (cached_file != null) {
					cached_file.delete();
				}
				final String message = e.getMessage();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						Toast.makeText(DocumentItemDetailActivity.this, "Oh no! " + message, Toast.LENGTH_SHORT).show();
					}
				});
				return;
			} finally {
				DocumentActivity.closeQuietly(out);
				DocumentActivity.closeQuietly(in);
			}
			
			// A final copy is needed for the anonymous runnable to capture the file.
			final File downloaded_file = cached_file;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDocument(downloaded_file);
				}
			});
	  }
	  
	  private void showDocument(File cached_file) {
	    
	    this.webview.getSettings().setJavaScriptEnabled(true);
	    // The two file-URL restrictions exist only from API 16 on, so they are set only there:
	    // pages loaded from file URLs may not read other file URLs or other origins.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	      this.webview.getSettings().setAllowFileAccessFromFileURLs(false);
	      this.webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
	    }
	      
	    final DocumentItemDetailActivity myApp = this;
	      this.webview.setWebChromeClient(new WebChromeClient() {
	        public void onProgressChanged(WebView view, int progress) {
	          // Activities and WebViews measure progress with different scales.
	          ((Activity) myApp).setProgress(progress * 100);
	        }
	      });
	      this.webview.setWebViewClient(new WebViewClient() {
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	          Toast.makeText((Activity) myApp, "Oh no! " + description, Toast.LENGTH_SHORT).show();
	        }
	      });
	          
		  //Gera a URI do arquivo baixado
		  Uri myFileUri = Uri.fromFile(cached_file);
		      
	      this.webview.loadUrl(myFileUri.toString());
	      
	      // Dismissed once loading has started, not when the page has finished rendering.
	      progressDialog.dismiss();
	  }
}
