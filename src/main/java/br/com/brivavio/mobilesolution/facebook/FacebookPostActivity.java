/*
 * Posts a link with a title and description to the user's Facebook feed through the feed web
 * dialog, after login through a UserSettingsFragment. onCreate reads the values from the intent
 * extras under the public key constants. Each onResume with an open session calls
 * sendRequestDialog. The first call asks for publish_actions if it is missing, and a later call,
 * such as the resume after the permission screen, opens the dialog once. Any dialog outcome shows
 * a toast and finishes the activity, and a login error also finishes it.
 */
package br.com.brivavio.mobilesolution.facebook;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.UserSettingsFragment;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.List;

public class FacebookPostActivity extends FragmentActivity{

	/**
	 * Intent extra keys a caller uses to pass the app id, link, message and title.
	 */
	public static final String APP_ID = "br.com.brivavio.mobilesolution.facebook.APP_ID";
	public static final String LINK = "br.com.brivavio.mobilesolution.facebook.LINK";
	public static final String MESSAGE = "br.com.brivavio.mobilesolution.facebook.EXTRA_TEXT";
	public static final String TITLE = "br.com.brivavio.mobilesolution.facebook.TITLE";

	/**
	 * The one permission checked for, and requested, before the feed dialog opens.
	 */
	private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");

	protected Bundle extras;
	protected String messageToPost;	
	/**
	 * Set once publish permission has been requested; after that sendRequestDialog goes to the
	 * dialog even if the session still lacks the permission.
	 */
	protected boolean isPermited; 
	/**
	 * Stays true once the dialog is shown, so later resumes never open a second dialog.
	 */
	private boolean isShowing;
	private String facebookApplicationId;
	private String messageLink;
	private String messageTitle;
	
	private UserSettingsFragment userSettingsFragment;
	private UiLifecycleHelper uiHelper;
	/**
	 * Only logs each new state; the dialog is started from onResume, not from here.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
	        Log.d("LoginUsingLoginFragmentActivity", String.format("New session state: %s", state.toString()));
	        
	        if(session.isOpened()){
	        	
	        }
	    }
	};
	 
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_login_view);
		
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		
		extras = getIntent().getExtras();
		facebookApplicationId = extras.getString(APP_ID);
		messageToPost = extras.getString(MESSAGE);
		messageLink = extras.getString(LINK);
		messageTitle = extras.getString(TITLE);
			
		FragmentManager fragmentManager = getSupportFragmentManager();
		
		// The layout must contain a UserSettingsFragment with id login_fragment, otherwise the
		// cast or the calls below fail.
		userSettingsFragment = (UserSettingsFragment) fragmentManager.findFragmentById(R.id.login_fragment);
		userSettingsFragment.setOnErrorListener(new com.facebook.widget.LoginButton.OnErrorListener() {
			
			@Override
			public void onError(FacebookException error) {

				System.out.println(error);
				FacebookPostActivity.this.finish();
			}

			
		});
		userSettingsFragment.setSessionStatusCallback(callback);
	}

   @Override
   protected void onResume(){
		
	   super.onResume();
	   uiHelper.onResume();
	   
	   // Takes the SDK's active session, hands it to the login fragment and sets FRIENDS as the
	   // default audience for publish requests.
	   Session session = Session.getActiveSession();

	   if (session != null){  
		   
		   if (session.isOpened() && !isShowing){
			   sendRequestDialog(session);
		   }
		   
		   userSettingsFragment.setSession(session);
		   userSettingsFragment.setDefaultAudience(SessionDefaultAudience.FRIENDS);
	   }
   }
  
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data){
	   
	   // Results go to the fragment first and then to the helper, so both see the outcome of the
	   // login or permission screens.
	   userSettingsFragment.onActivityResult(requestCode, resultCode, data);
	   uiHelper.onActivityResult(requestCode, resultCode, data);
	   super.onActivityResult(requestCode, resultCode, data);   
   }
  
   protected void sendRequestDialog(final Session session){
	   
	   // Example: first resume with an open session lacking publish_actions leads to the
	   // permission request and isPermited becomes true; the next resume takes the else branch and
	   // shows the dialog.
	   if (!isPermited && !session.getPermissions().containsAll(PUBLISH_PERMISSIONS)){
		  
		   Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(FacebookPostActivity.this, PUBLISH_PERMISSIONS);
		   session.requestNewPublishPermissions(newPermissionsRequest);
		   isPermited=true;
	   
	   } else {
		   
		  if (!isShowing) {
			   
			  isShowing = true;
			  
			  Bundle params = new Bundle();
			  params.putString("link", messageLink);
			  params.putString("description", messageToPost);
			  params.putString("name", messageTitle);
			   
			  WebDialog requestsDialog = (new WebDialog.FeedDialogBuilder(FacebookPostActivity.this, session, params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {
				   
			   @Override
			   public void onComplete(Bundle values, FacebookException error) {
				   
				   	if (error != null) {
				   		
						Log.e("FacebookPostActivity", "Atualiza\ufffd\ufffdo de status cancelada", error);
						Toast.makeText(FacebookPostActivity.this, R.string.facebook_canceled_update_status, Toast.LENGTH_LONG).show();
						FacebookPostActivity.this.finish();
					
					} else if (error == null && values != null && values.isEmpty()) {
				   		
						Log.e("FacebookPostActivity", "Atualiza\ufffd\ufffdo de status cancelada", error);
						Toast.makeText(FacebookPostActivity.this, R.string.facebook_canceled_update_status, Toast.LENGTH_LONG).show();
						FacebookPostActivity.this.finish();
					
					} else {
					 
					 // Any other result, including null values with no error, counts as a
					 // successful post.
					 Toast.makeText(FacebookPostActivity.this, R.string.facebook_success_update_status, Toast.LENGTH_SHORT).show();
					 FacebookPostActivity.this.finish();
					}
			  }
				 
			 }).build();
			   
			 requestsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						
						// Cancelling the dialog only prints a line here.
						System.out.println("oncancel listener");
					}
			 });
			 
			 requestsDialog.show();
		  }
	   }
   }
   
   @Override
   protected void onPause() {
	   
	   uiHelper.onPause();
	   super.onPause();
   }
   
   @Override
   protected void onDestroy() {
	   
	   super.onDestroy();
	   uiHelper.onDestroy();
   }
}
