/*
 * Base activity that manages one progress dialog and one alert dialog for its subclasses. Each
 * show and dismiss method posts its work to the shared handler, so these methods can be called
 * from background threads and still run in order on the main thread. done and error from
 * UpdateUIDelegate both just dismiss the progress dialog. The dialog builders fall back to
 * finishing the activity when a button gets no listener, and onDestroy drops pending posts and
 * closes any open dialog.
 */
package br.com.brivavio.mobilesolution.uikit.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.uikit.R;
import br.com.brivavio.mobilesolution.uikit.view.SavedStateWrapper;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

@SuppressWarnings("deprecation")
public class SherlockBaseFragmentActivity extends SherlockFragmentActivity implements DialogInterface.OnCancelListener, UpdateUIDelegate, AdapterView.OnItemClickListener, MenuItem.OnMenuItemClickListener {
	
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper. All
	 * dialog work is posted through it.
	 */
	public Handler handler = new Handler();
	
	/**
	 * Created by the first showProgress and reused by later calls.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Holds only the most recently shown alert. Each new alert overwrites this reference, so
	 * dismissDialog reaches only the latest one.
	 */
	private AlertDialog alertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		// Pending callbacks are removed first, so queued show calls cannot run after destruction.
		// Then any showing dialogs are dismissed so their windows do not stay attached to a
		// finished activity.
		handler.removeCallbacksAndMessages(null);
		if (progressDialog!=null && progressDialog.isShowing())
			progressDialog.dismiss();
		if (alertDialog!=null && alertDialog.isShowing())
			alertDialog.dismiss();
		super.onDestroy();
	}
	
	@Override
	public void done(Object obj) {
		dismissProgress();
	}

	@Override
	public void error(Exception exception) {
		dismissProgress();
	}
	
	/**
	 * Returns the list held by a SavedStateWrapper under the given key, or null when the bundle is
	 * null or lacks the key. The stored value must be a SavedStateWrapper, or the cast throws.
	 */
	@SuppressWarnings("rawtypes")
	public List<?> getListSavedInstanceState(String key, Bundle savedInstanceState){
		if(savedInstanceState!=null && savedInstanceState.containsKey(key))
			return (List)((SavedStateWrapper)savedInstanceState.getSerializable(key)).getData();
		else
			return null;
	}
	
	/**
	 * Both string resource ids are resolved here, then the call is handed to the String overload.
	 */
	public void showProgress(int title, int message) {
		
		String resTitle = getString(title);
		String resMessage = getString(message);
		
		showProgress(resTitle, resMessage);
		
	}
	
	public void showProgress(final String resTitle, final String resMessage) {
		
		handler.post(new Runnable() {
            public void run() {
            	
            	// Once the dialog exists it is simply shown again, so the title and message of
            	// later calls are not applied.
            	if (progressDialog!=null) {
            		progressDialog.show();
            	}
    			else {
    				// Indeterminate and cancelable, with this activity as cancel listener, so a
    				// back-press cancel reaches onCancel. Touching outside the dialog does not
    				// cancel it.
    				progressDialog = ProgressDialog.show(SherlockBaseFragmentActivity.this, resTitle , resMessage, true, true, SherlockBaseFragmentActivity.this);
    				progressDialog.setCanceledOnTouchOutside(false);
    			}
            	
            }
        });
		
	}
	
	public void dismissProgress() {

		handler.post(new Runnable() {
            public void run() {
            	// Does nothing if no progress dialog has been created yet.
            	if (progressDialog!=null)
            		progressDialog.dismiss();
            }
        });
		
	}
	
	public void showOKDialog(final int title, final int message, final int okLabel, final DialogInterface.OnClickListener okButtonListener) {
		
		handler.post(new Runnable() {
            public void run() {
            	
				// Each call builds a fresh dialog and replaces alertDialog. An earlier alert that
				// is still showing is not dismissed here.
				alertDialog = getOKDialog(title, message, okLabel, okButtonListener);
				
				alertDialog.show();
				
            }
        });
		
	}
	
	public void showPositiveNegativeDialog(final int title, final int message, final int positiveLabel, final int negativeLabel, 
			final DialogInterface.OnClickListener positiveButtonListener, final DialogInterface.OnClickListener negativeButtonListener) {
		
		handler.post(new Runnable() {
            public void run() {
            	
				alertDialog = getPositiveNegativeDialog(title, message, positiveLabel, negativeLabel, positiveButtonListener, negativeButtonListener);
				
				alertDialog.show();
				
            }
        });
		
	}
	
	public void showPositiveNegativeDialog(final String title, final String message, final String positiveLabel, final String negativeLabel, 
			final DialogInterface.OnClickListener positiveButtonListener, final DialogInterface.OnClickListener negativeButtonListener) {
		
		handler.post(new Runnable() {
            public void run() {
            	
				alertDialog = getPositiveNegativeDialog(title, message, positiveLabel, negativeLabel, positiveButtonListener, negativeButtonListener);
				
				alertDialog.show();
				
            }
        });
		
	}
	
	/**
	 * The close button's listener finishes the activity, so dismissing this alert leaves the
	 * screen.
	 */
	public void showNoInternetAccessDialog() {		
		
		showOKDialog(R.string.internet_error_title, R.string.internet_error, R.string.do_close, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 SherlockBaseFragmentActivity.this.finish();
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
	 * Shared by both public dismiss methods, since only one alert is tracked. The isShowing check
	 * makes repeated calls harmless.
	 */
	private void dismissDialog(){
		handler.post(new Runnable() {
            public void run() {
            	if (alertDialog!=null && alertDialog.isShowing())
            		alertDialog.dismiss();
            }
        });
	}
	
	public AlertDialog getPositiveNegativeDialog(int title, int message, int positiveLabel, int negativeLabel, 
			DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener) {
		
		DialogInterface.OnClickListener myPositiveButtonListener = null;
		DialogInterface.OnClickListener myNegativeButtonListener = null;
		
		// A null listener is replaced by one that finishes the activity. So with no listeners
		// given, either button closes the screen.
		if (positiveButtonListener == null) {
			myPositiveButtonListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					SherlockBaseFragmentActivity.this.finish();
				}
			};
		}
		else {
			myPositiveButtonListener = positiveButtonListener;
		}
		
		if (negativeButtonListener == null) {
			myNegativeButtonListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					SherlockBaseFragmentActivity.this.finish();
				}
			};
		}
		else {
			myNegativeButtonListener = negativeButtonListener;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(positiveLabel, myPositiveButtonListener);
		builder.setNegativeButton(negativeLabel, myNegativeButtonListener);	
		
		return builder.create();
		
	}
	
	/**
	 * Same structure and null-listener fallback as the resource-id overload, but takes
	 * already-resolved strings.
	 */
	public AlertDialog getPositiveNegativeDialog(String title, String message, String positiveLabel, String negativeLabel, 
			DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener) {
		
		DialogInterface.OnClickListener myPositiveButtonListener = null;
		DialogInterface.OnClickListener myNegativeButtonListener = null;
		
		if (positiveButtonListener == null) {
			myPositiveButtonListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					SherlockBaseFragmentActivity.this.finish();
				}
			};
		}
		else {
			myPositiveButtonListener = positiveButtonListener;
		}
		
		if (negativeButtonListener == null) {
			myNegativeButtonListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					SherlockBaseFragmentActivity.this.finish();
				}
			};
		}
		else {
			myNegativeButtonListener = negativeButtonListener;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(positiveLabel, myPositiveButtonListener);
		builder.setNegativeButton(negativeLabel, myNegativeButtonListener);	
		
		return builder.create();
		
	}
	
	public AlertDialog getOKDialog(int title, int message, int okLabel, DialogInterface.OnClickListener okButtonListener) {
					
		DialogInterface.OnClickListener myOkButtonListener = null;
		
		// As in the two-button builders, a null OK listener falls back to finishing the activity.
		if (okButtonListener == null) {
			myOkButtonListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					SherlockBaseFragmentActivity.this.finish();
				}
			};
		}
		else {
			myOkButtonListener = okButtonListener;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(okLabel, myOkButtonListener);
		
		return builder.create();
		
	}

	/**
	 * Called when the progress dialog is cancelled. It is empty here, so subclasses override it to
	 * react.
	 */
	public void onCancel(DialogInterface dialog) {
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	/**
	 * True only when the current view hierarchy contains a view with this id.
	 */
	public boolean containsViewId(int viewid){
		return findViewById(viewid)!=null;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Returning false marks the click as unhandled, so normal menu dispatch continues.
		return false;
	}

}
