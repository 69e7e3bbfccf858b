/*
 * Lists the documents of one content item and, when a row is tapped, downloads that file from an
 * S3 bucket into external storage and offers the apps that can view it. onCreate builds a
 * DocumentComponent from the intent extras before calling the superclass. onResume and done both
 * ask the superclass to read local data, which returns through localDataLoaded, is kept in
 * documents and reaches the adapter through updateUI. A tap runs startIntentToOpenFile on a new
 * thread, which shares progressDialog with onItemClick and dismisses it on success and on failure.
 * Failures reach the user as a toast through error.
 */
package br.com.brivavio.mobilesolution.component.documents;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import br.com.brivavio.mobilesolution.aws.S3;
import br.com.brivavio.mobilesolution.component.ComponentListActivity;
import br.com.brivavio.mobilesolution.domain.gallery.valueobjects.DocumentItemVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.listview.ListViewProgress;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import com.actionbarsherlock.view.MenuItem;
import com.amazonaws.services.s3.model.GetObjectRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class DocumentActivity extends ComponentListActivity implements AdapterView.OnItemClickListener {
	
	private DocumentListAdapter adapter;
	
	private List<DocumentItemVO> documents;
	
	private ListViewProgress listViewProgress;
	
	private ProgressDialog progressDialog;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    
		// The extras must hold contentId, contentComponentId and componentDefinitionCode; if the
		// intent has no extras at all, getExtras returns null and the next line throws.
		Bundle bundleFromIntent = getIntent().getExtras();
		contentId = bundleFromIntent.getLong("contentId");
		contentComponentId = bundleFromIntent.getLong("contentComponentId");
		componentDefinitionCode = bundleFromIntent.getString("componentDefinitionCode");
		// The component exists before super.onCreate runs, and gets this activity both as context
		// and as UI delegate, so done, error and localDataLoaded are called back here.
		component = new DocumentComponent(this, componentDefinitionCode, contentComponentId, contentId, this);
		
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.document_main);
        
        
        listViewProgress = (ListViewProgress)findViewById(R.id.documentsListFragment);
        listViewProgress.setOnItemClickListener(this);
        
        super.setBannerContainer((AsyncImageViewGroup) findViewById(R.id.documentsContentBannerImageViewContainer));
        
        // On re-creation the list is hidden until the reload started in onResume reaches updateUI,
        // which shows it again.
        if(savedInstanceState != null) {
        	listViewProgress.setListShown(false, true);
        }
        
    } 
    
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// The list is hidden before the superclass handles the menu action; it is shown again the
		// next time updateUI runs.
		listViewProgress.setListShown(false);
		return super.onMenuItemClick(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so items stored by a sync that finished while the screen was
		// away show up.
		super.findLocalData();
	}

	@Override
	public void localDataLoaded(Object data) {
		// The cast assumes the loader hands back a list of DocumentItemVO, the type
		// findByContentId returns.
		this.documents = (List<DocumentItemVO>)data;
		updateUI();
	}
	
	public final void updateUI(){

		// The first call creates the adapter; later calls swap its list and notify it, so the
		// ListView keeps one adapter.
		if(adapter == null) {
			adapter = new DocumentListAdapter(getApplicationContext(), documents);
			handler.post(new Runnable() {
				@Override
				public void run() {
					listViewProgress.setListAdapter(adapter);
					listViewProgress.setListShown(true);
				}
			});
		} else {
			// The list is captured in a final local, so the posted runnable uses the list that was
			// current when it was posted, even if documents is replaced before it runs.
			final List<DocumentItemVO> contents = documents;
			handler.post(new Runnable() {
				@Override
				public void run() {
					adapter.setContents(contents);
					adapter.notifyDataSetChanged();
					listViewProgress.setListShown(true);
				}
			});
		}
		
	}
	
	@Override
	public void done(Object result) {
		super.done(result);
		// After a sync has stored new rows, local data is read again so they appear in the list.
		super.findLocalData();
	}
	
	@Override
	public void error(final Exception exception) {
		// error is also called from the download thread, so the toast is posted to the UI thread.
		runOnUiThread(new Runnable() {
            public void run() 
            {
            	Toast.makeText(DocumentActivity.this, exception.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		
		final DocumentItemVO documentItemVO;
		
		//Obtem o Document clicado
		documentItemVO = documents.get(position);
		
		progressDialog = ProgressDialog.show(this, resources.getString(R.string.waitingText),
	    		resources.getString(R.string.openFileText));
		
		// The dialog is shown first; the download then runs on its own thread so the network and
		// file I/O stay off the UI thread.
		view.post(new Runnable() { 
			public void run() { 
				Thread pt = new Thread(new Runnable() {
					@Override
					public void run() {
						//Abre o arquivo.
						startIntentToOpenFile(documentItemVO.getDataUrl());
					}
				});
				pt.start();
			} 
		});
	}
	
	@SuppressLint("DefaultLocale")
	private final void startIntentToOpenFile(String url) {
		
		String aws_url = "https://s3.amazonaws.com/"+Constants.AMAZON_BUCKET_NAME+"/";
		
		//formata a url
		url = url.replace(aws_url, "");
		
		// Downloads go into a folder named after the application at the root of external storage;
		// mkdirs does nothing if it already exists.
		File dir_path  = new File(Environment.getExternalStorageDirectory(), Constants.APPLICATION_NAME);
		dir_path.mkdirs();
		File cached_file = null;
		InputStream in = null;
		FileOutputStream out = null;
		
		try {
			
			in = S3.getInstance(Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY)
					.getObject(new GetObjectRequest(Constants.AMAZON_BUCKET_NAME, url)).getObjectContent();
			
		    // The local name is the last path segment of the key, "docs/a.pdf" giving "a.pdf", so
		    // documents with the same file name share one cached file and the later download
		    // replaces it.
		    cached_file = new File(dir_path, url.substring(url.lastIndexOf("/") + 1, url.length()));
		    
		    out  = new FileOutputStream(cached_file);
			
			byte[] buf = new byte[1024];
		    int len;
		    // Copies 1024 bytes at a time until read returns -1 at end of stream.
		    while((len = in.read(buf, 0 , buf.length)) != -1 ) {
		      out.write(buf, 0, len);
		    }
		    out.close();
		    in.close();
		
		} catch (Exception e) {
			// On any failure the dialog is closed, the message goes to the toast and the method
			// returns, so no intent is started.
			e.printStackTrace();
			progressDialog.dismiss();
			error(e);
			return;
		} finally {
			closeQuietly(out);
			closeQuietly(in);
		}
		
		//Gera a URI do arquivo baixado
		Uri myFileUri = Uri.fromFile(cached_file);
		
		/*
		 * Cria a VIEW e inicia a intent que abrira a aplicacao para visualizar o arquivo
		 */
		Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
        // The MIME type comes from the lower-cased extension, e.g. ".../A.PDF" gives "pdf" and
        // "application/pdf"; an unknown extension gives a null type.
        String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(myFileUri.toString().toLowerCase());
        String mimetype = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        myIntent.setDataAndType(myFileUri, mimetype);
        
        progressDialog.dismiss();
        // A chooser is used so the user picks the viewing app each time.
        Intent chooser = Intent.createChooser(myIntent, resources.getString(R.string.questionSelectAppText));
        
        startActivity(chooser);
	}
	
	/**
	 * Null streams are skipped and an IOException on close is only printed, so a finally block can
	 * close both streams even if one close fails; DocumentItemDetailActivity uses it too.
	 */
	static void closeQuietly(java.io.Closeable stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
