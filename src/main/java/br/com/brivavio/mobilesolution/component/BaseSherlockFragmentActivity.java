/*
 * Base activity that shows and hides progress and alert dialogs for background work, and closes
 * the progress dialog when an UpdateUIDelegate callback reports done or error. All dialog work is
 * posted through one Handler. Show and dismiss can therefore be called from any thread, and they
 * run in the order posted on the handler's thread. Only the most recent alert dialog is tracked,
 * and onDestroy drops pending posts and closes both dialogs. Dialogs built without listeners
 * finish the activity when a button is pressed.
 */
package br.com.brivavio.mobilesolution.component;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.uikit.view.SavedStateWrapper;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.List;

public class BaseSherlockFragmentActivity extends SherlockFragmentActivity implements DialogInterface.OnCancelListener, UpdateUIDelegate, AdapterView.OnItemClickListener {

	private ProgressDialog progressDialog;

	/**
	 * Created along with the activity, so it is bound to the thread that builds the activity,
	 * normally the main thread.
	 */
	public Handler handler = new Handler();
	
	/**
	 * Holds only the last alert shown. Showing a new one replaces this reference, so an earlier
	 * alert can no longer be dismissed through dismissDialog.
	 */
	private AlertDialog alertDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		// Pending posts are removed first, so a queued show cannot open a dialog on a destroyed
		// activity. Open dialogs are then dismissed so their windows do not outlive the activity.
		handler.removeCallbacksAndMessages(null);
		if (progressDialog!=null && progressDialog.isShowing())
			progressDialog.dismiss();
		if (alertDialog!=null && alertDialog.isShowing())
			alertDialog.dismiss();
		super.onDestroy();
	}
	
	@Override
	public void done(Object remoteData) {
		dismissProgress();
	}
	
	@Override
	public void error(Exception e) {
		dismissProgress();
	}

	@Override
	public void onCancel(DialogInterface dialog) {}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {		
	}
	
	@SuppressWarnings("unchecked")
	public List<?> getListSavedInstanceState(String key, Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
			return (List<?>)((SavedStateWrapper)savedInstanceState.getSerializable(key)).getData();
		}
		return null;
	}
	
	public void showProgress(int title, int message) {
		String t = getString(title);
		String m = getString(message);
		showProgress(t, m);
	}
	
	public void showProgress(final String title, final String message) {
		handler.post(new Runnable() {
			public void run() {
				// Once created, the dialog is reused, so the title and message passed in later
				// calls are ignored and the first text shows again.
				if(progressDialog != null) {
					progressDialog.show();
				} else {
					// The dialog is indeterminate and cancelable, with this activity as its cancel
					// listener; touches outside it do not cancel it.
					progressDialog = ProgressDialog.show(BaseSherlockFragmentActivity.this, 
							title, 
							message, true, true, BaseSherlockFragmentActivity.this);
					progressDialog.setCanceledOnTouchOutside(false);
				}
			}
		});
	}
	
	public void dismissProgress() {
		handler.post(new Runnable() {
			public void run() {
				// Dismiss keeps the instance, so the next showProgress reopens the same dialog.
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
	}
	
	public void showOKDialog(final int title, final int message, final int okLabel, final DialogInterface.OnClickListener okListener) {
		handler.post(new Runnable() {
			public void run() {
				alertDialog = getOKDialog(title, message, okLabel, okListener);
				alertDialog.show();
			}
		});
	}
	
	public void showPositiveNegativeDialog(final int title, final int message, final int positiveLabel, final int negativeLavel, final DialogInterface.OnClickListener onPositiveListener, final DialogInterface.OnClickListener onNegativeListener) {
		handler.post(new Runnable() {
			public void run() {
				alertDialog = getPositiveNegativeDialog(title, message, positiveLabel, negativeLavel, onPositiveListener, onNegativeListener);
				alertDialog.show();
			}
		});
	}
	
	public void showPositiveNegativeDialog(final String title, final String message, final String positiveLabel, final String negativeLavel, final DialogInterface.OnClickListener onPositiveListener, final DialogInterface.OnClickListener onNegativeListener) {
		handler.post(new Runnable() {
			public void run() {
				alertDialog = getPositiveNegativeDialog(title, message, positiveLabel, negativeLavel, onPositiveListener, onNegativeListener);
				alertDialog.show();
			}
		});
	}
	
	/**
	 * Both public dismiss methods close whichever alert was shown last.
	 */
	public void dismissOKDialog() {
		dismissDialog();
	}
	
	public void dismissPositiveNegativeDialog() {
		dismissDialog();
	}
	
	private void dismissDialog() {
		handler.post(new Runnable() {
			public void run() {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
			}
		});
	}
	
	public AlertDialog getPositiveNegativeDialog(int title, int message, int positiveLabel, int negativeLavel, DialogInterface.OnClickListener onPositiveListener, DialogInterface.OnClickListener onNegativeListener) {
		
		// A missing listener is replaced by one that finishes the activity, so a dialog built with
		// null listeners ends the screen on either button.
		if (onPositiveListener == null) {
			onPositiveListener = new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			    	BaseSherlockFragmentActivity.this.finish();
			    }
			};
		}
		
		if (onNegativeListener == null) {
			onNegativeListener = new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			    	BaseSherlockFragmentActivity.this.finish();
			    }
			};
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(positiveLabel, onPositiveListener);
		builder.setNegativeButton(negativeLavel, onNegativeListener);
		return builder.create();
	}
	
	public AlertDialog getPositiveNegativeDialog(String title, String message, String positiveLabel, String negativeLavel, DialogInterface.OnClickListener onPositiveListener, DialogInterface.OnClickListener onNegativeListener) {
		
		if (onPositiveListener == null) {
			onPositiveListener = new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			    	BaseSherlockFragmentActivity.this.finish();
			    }
			};
		}
		
		if (onNegativeListener == null) {
			onNegativeListener = new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			    	BaseSherlockFragmentActivity.this.finish();
			    }
			};
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(positiveLabel, onPositiveListener);
		builder.setNegativeButton(negativeLavel, onNegativeListener);
		return builder.create();
	}
	
	/**
	 * Single-button variant; a null listener likewise finishes the activity when OK is pressed.
	 */
	public AlertDialog getOKDialog(int title, int message, int okLabel, DialogInterface.OnClickListener onClickListener) {
		if (onClickListener == null) {
			onClickListener = new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			    	BaseSherlockFragmentActivity.this.finish();
			    }
			};
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(okLabel, onClickListener);
		
		return builder.create();
	}
}
