/*
 * Base screen that gives subclasses one shared progress dialog and simple alert dialogs, and
 * closes the progress dialog when the delegate's done or error callback arrives. Each show or
 * dismiss call is posted to the activity's handler, so the dialog work runs on the main thread
 * whichever thread calls it. Alert dialogs are built by the getter methods, and any listener
 * passed as null is replaced by one that finishes the activity. The last shown alert is kept so it
 * can be dismissed later.
 */
package br.com.brivavio.mobile.diabetes2013;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.uikit.view.SavedStateWrapper;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.List;

public class DiabetesBaseActivity extends SherlockFragmentActivity implements OnCancelListener, UpdateUIDelegate, OnItemClickListener {

	/**
	 * Created on the first showProgress call and reused afterwards; later calls only show it
	 * again, so the first title and message stay on screen.
	 */
	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;
	
	/**
	 * Built while the activity is constructed, which Android does on the main thread, so posted
	 * runnables run on that thread.
	 */
	public Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void done(Object result) {
		dismissProgress();
	}
	
	public void error(Exception exception) {
		dismissProgress();
	}
	
	@SuppressWarnings("rawtypes")
	public List<?> getListSavedInstanceState(String key, Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(key)){
			// The stored value must be a SavedStateWrapper; the method returns null when the
			// bundle is null or has no entry for the key.
			SavedStateWrapper wrapper = (SavedStateWrapper) savedInstanceState.getSerializable(key);
			return (List) wrapper.getData();
		}		
		return null;
	}
	
	public void showProgress(int titleId, int messageId) {
		final String title = getString(titleId);
		final String message = getString(messageId);
		showProgress(title, message);
	}
	
	public void showProgress(final String title, final String message) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.show();
				} else {
					// Indeterminate and cancelable, with this activity as cancel listener; only
					// touches outside the dialog are kept from cancelling it.
					progressDialog = ProgressDialog.show(DiabetesBaseActivity.this, title, message, true, true, DiabetesBaseActivity.this);
					progressDialog.setCanceledOnTouchOutside(false);
				}
			}
		});		
	}
	
	public void dismissProgress() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});		
	}
	
	public void showOKDialog(final int titleId, final int messageId, final int okLabel, final OnClickListener okListener) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// Overwrites the field, so a later dismiss closes only the most recently shown
				// alert.
				alertDialog = getOKDialog(titleId, messageId, okLabel, okListener);
				alertDialog.show();
			}
		});		
	}
	
	public void showPositiveNegativeDialog(final int titleId, final int messageId, final int positiveLabel, final int negativeLavel, final OnClickListener positiveListener, final OnClickListener negativeListener) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				alertDialog = getPositiveNegativeDialog(titleId, messageId, positiveLabel, negativeLavel, positiveListener, negativeListener);
				alertDialog.show();
			}
		});		
	}
		
	public void showNoInternetAccessDialog() {
		showOKDialog(R.string.internet_error_title, R.string.internet_error, R.string.do_close, new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Closing the no-internet dialog also closes the screen.
				finish();
			}
		});
	}
	
	public void dismissOKDialog(){
		dismissDialog();
	}
	
	public void dismissPositiveNegativeDialog(){
		dismissDialog();
	}
	
	/**
	 * Both public dismiss methods end here, so either one closes whichever alert was shown last.
	 */
	private void dismissDialog(){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// The isShowing check skips the dismiss when the alert is already closed or was
				// never shown.
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
			}
		});		
	}
	
	public AlertDialog getPositiveNegativeDialog(int titleId, int messageId, int positiveLabel, int negativeLabel, OnClickListener positiveListener, OnClickListener negativeListener) {
		
		// A null listener becomes one that finishes the activity, so with both listeners null
		// either button closes the screen.
		if (positiveListener == null) {
			positiveListener = new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			};
		}
		
		if (negativeListener == null) {
			negativeListener = new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			};
		}
		
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId);
		builder.setMessage(messageId);
		builder.setPositiveButton(positiveLabel, positiveListener);
		builder.setNegativeButton(negativeLabel, negativeListener);
		return builder.create();		
	}
	
	public AlertDialog getOKDialog(int titleId, int messageId, int okLabel, OnClickListener okListener) {
		
		// Same default as above: a null listener makes the OK button finish the activity.
		if (okListener == null) {
			okListener = new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			};
		}
		
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId);
		builder.setMessage(messageId);
		builder.setPositiveButton(okLabel, okListener);
		return builder.create();		
	}

	/**
	 * No action when the progress dialog is cancelled; it just closes.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
	}

	/**
	 * Empty default; subclasses that register this activity as a list listener override it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
