/*
 * Progress-fragment base that turns reported errors into toasts on the UI thread. It does nothing
 * once the fragment is no longer attached. A NetwordFailException gets a short toast with its
 * localized message, and any other exception gets a long toast with getMessage. done is an empty
 * hook for subclasses.
 */
package br.com.brivavio.mobilesolution.uikit.activities;

import android.app.Activity;
import android.widget.Toast;

import br.com.brivavio.mobilesolution.core.NetwordFailException;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.uikit.progressfragment.SherlockProgressFragment;

@SuppressWarnings("deprecation")
public class SherlockProgressBaseFragment extends SherlockProgressFragment implements UpdateUIDelegate {
	
	@Override
	public void done(Object obj) {
	}

	@Override
	public void error(final Exception exception) {
		
		final Activity activity = getActivity();
		// Skipping the post when the fragment is detached avoids toasting against an activity the
		// fragment has left.
		if(activity!=null && isAdded()){
			activity.runOnUiThread(new Runnable() {
	            public void run() {
	            	if(exception instanceof NetwordFailException){
	    				Toast.makeText(activity, ((NetwordFailException)exception).getLocalizedMessage(), Toast.LENGTH_SHORT).show();
	    			}else{
	    				Toast.makeText(activity, exception.getMessage(), Toast.LENGTH_LONG).show();
	    			}
	            }
	        });
		}

	}

}
