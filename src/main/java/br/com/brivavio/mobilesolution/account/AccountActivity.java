/*
 * Runs the account screen, which switches between three layouts: a sign-in choice, an email
 * registration or confirmation form, and a profile view. The choice depends on the stored account
 * response, and the screen reacts to AccountManagement through its AccountDelegate and
 * UpdateUIDelegate callbacks. The fields accountResponseVO and emailInserted carry the state and
 * are mirrored in LocalPersistence under the keys "accountResponseVO" and "emailInserted", so a
 * restart resumes at the same step. A one-shot Timer polls loadAccount while a confirmation is
 * pending, and a shared ProgressDialog is shown before network calls and dismissed in the
 * callbacks. Profile text and a camera photo uploaded to S3 are sent back with
 * updateAccountDetails.
 */
package br.com.brivavio.mobilesolution.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.brivavio.mobilesolution.account.AccountManagement.AccountDelegate;
import br.com.brivavio.mobilesolution.account.domain.core.entity.AccountEmail;
import br.com.brivavio.mobilesolution.account.domain.core.valueobjects.AccountResponseVO;
import br.com.brivavio.mobilesolution.account.widget.XDSFacebookLoginButton;
import br.com.brivavio.mobilesolution.aws.S3;
import br.com.brivavio.mobilesolution.core.NetwordFailException;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.foundation.UserDefaults;
import br.com.brivavio.mobilesolution.foundation.domain.core.valueobjects.WhoisVO;
import br.com.brivavio.mobilesolution.uikit.BrowserActivity;
import br.com.brivavio.mobilesolution.uikit.utils.LocalPersistence;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap.Mode;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener, UI delegate and account delegate for AccountManagement. It is
 * also the cancel listener of the progress dialog, so cancelling the dialog stops a pending
 * account poll.
 */
public class AccountActivity extends SherlockActivity implements OnClickListener, UpdateUIDelegate, AccountDelegate, OnCancelListener  {

    /**
     * Request code for the camera intent; onActivityResult handles only this code.
     */
    private static final int ACTION_TAKE_PHOTO_S = 2;
    public static final String TAG = "AccountActivity";

        /* Registra email */
        protected EditText accountEmailEditText;
        private Button emailRegisterButton;
        private Button emailCancelButton;
        private Button emailResendButton;
        private ImageButton mLoginEmailButton;
        private LoginButton mLoginFacebookButton;
        private LinearLayout accountEmailNotificationContainer;
        
        /**
         * Created in onCreate with this activity passed as both delegates, so every server result
         * comes back through the callback methods below.
         */
        protected AccountManagement accountManagement;
        /**
         * Each initialize method sets exactly one of these three flags to true.
         * accountDidSynchronize and onPause read showingProfileView to decide whether the profile
         * layout is on screen.
         */
        protected boolean showingEmailView;
        protected boolean showingMainView;
        protected boolean showingProfileView;
        /**
         * Holds the single pending poll started by loadAccountTimer. It is cancelled by cancel,
         * logout, dialog cancel, a successful registration and finish.
         */
        protected Timer timer;
        /**
         * The address typed by the user or returned by Facebook. It is also written to
         * LocalPersistence, so onCreate can reload the account after the process restarts.
         */
        protected String emailInserted;
        /**
         * Kept across calls so that showProgress reuses a dialog that is still showing instead of
         * stacking a second one.
         */
        protected ProgressDialog progressDialog;

        /* Controle do Facebook*/
        private UiLifecycleHelper uiHelper;

        /* Conta */
        protected AccountResponseVO accountResponseVO;

        /* Profile */
        private Button accountProfileLogoutButton;
        private LoginButton accountProfileFacebookButton;
        
        /* Internal */
        protected GraphUser user;
        /**
         * The profile photo view, assigned in initializeAccountProfileListeners.
         * handleSmallCameraPhoto writes into it, so it is only usable once the profile layout is
         * shown.
         */
        protected AsyncImageViewGroup picture;
        
        /* Metadados */
        protected boolean createAccountFromPortal;
        protected String facebookApplicationId;
        /**
         * Read from the intent extra "origin" and echoed back in the result intent built by
         * finish.
         */
        private String origin;
        /**
         * Bundle kept from onCreate so onResume can refill the three profile texts after it builds
         * the profile layout; onResume clears it afterwards.
         */
        private Bundle savedProfileState;
        
        /**
         * Facebook session callback. Once a session closes, it refreshes the profile login button,
         * which must be an XDSFacebookLoginButton in the profile layout for the cast to hold.
         */
        private StatusCallback callback = new StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                if (session != null && session.isClosed()) {
                	    if (accountProfileFacebookButton != null )
                	    	((XDSFacebookLoginButton)accountProfileFacebookButton).configureButtonState();
                }
            }
        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
            if (savedInstanceState != null) {
            		savedProfileState = savedInstanceState;
            		TextView accountProfileFullNameText = (TextView)findViewById(R.id.accountProfileFullNameText);
            		TextView accountProfileLocationText = (TextView)findViewById(R.id.accountProfileLocationText);
            		TextView accountProfileCompanyText = (TextView)findViewById(R.id.accountProfileCompanyText);
            		if (accountProfileFullNameText != null && accountProfileLocationText != null && accountProfileCompanyText != null ) {
                		accountProfileFullNameText.setText(savedInstanceState.getString("saveFullName"));
                		accountProfileLocationText.setText(savedInstanceState.getString("saveLocation"));
                		accountProfileCompanyText.setText(savedInstanceState.getString("saveCompany"));
            		}
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setIcon(R.drawable.ic_action_add_account_light);
            // UiLifecycleHelper relays lifecycle events and activity results to the Facebook SDK
            // with the same callback used by the profile button.
            uiHelper = new UiLifecycleHelper(this, callback);
            if (getIntent().getExtras() != null) {
                facebookApplicationId = getIntent().getExtras().getString("facebookApplicationId");
                createAccountFromPortal = getIntent().getExtras().getBoolean("createAccountFromPortal");
                this.origin = getIntent().getExtras().getString("origin");
            }
            uiHelper.onCreate(savedInstanceState);

            accountManagement = new AccountManagement(getApplicationContext(), this, this);
            // The field is still null on a fresh instance, so the address comes from the
            // "emailInserted" file. If one is found, loadAccount's result arrives through the
            // delegate callbacks.
            if (emailInserted == null)
            		emailInserted = (String)LocalPersistence.readObjectFromFile(getApplicationContext(), "emailInserted");
            if ( emailInserted != null)
            		accountManagement.loadAccount(emailInserted);
        }

        @Override
        protected void onResume() {
            super.onResume();
            uiHelper.onResume();
            // The instanceof test also covers a null read, so a missing or unexpected file leaves
            // the field as it was.
            Object obj = LocalPersistence.readObjectFromFile(getApplicationContext(), "accountResponseVO");
    		if (obj != null 
    				&& obj instanceof AccountResponseVO) {
    			this.accountResponseVO = (AccountResponseVO)obj;
				if (accountResponseVO != null && accountResponseVO.getUserAccount() != null) {
					// Registers the account id as the current user, converted to a string by
					// concatenation; for example, id 42 becomes "42".
					UserDefaults.getInstance().setCurrentUser(this, ""+accountResponseVO.getUserAccount().getId());
				}
    		}
            if (accountResponseVO == null) {
            		initializeRegisterMainListeners();
            } else if (accountResponseVO.getStatusCode() != 2) {
            		if (accountResponseVO.getUserAccount() != null)
            			loadAccountTimer((accountResponseVO.getUserAccount().getMasterEmailAddress() == null ? emailInserted : accountResponseVO.getUserAccount().getMasterEmailAddress()));
            		else 
            			loadAccountTimer((emailInserted != null ? emailInserted : null));
            		initializeRegisterEmailWithMessageListeners();
            } else {
            		initializeAccountProfileListeners();
            		// Only a bundle written by onSaveInstanceState holds "saveFullName", so other
            		// bundles leave the freshly drawn profile texts untouched.
            		if (savedProfileState != null && savedProfileState.containsKey("saveFullName")) {
            			((TextView)findViewById(R.id.accountProfileFullNameText)).setText(savedProfileState.getString("saveFullName"));
            			((TextView)findViewById(R.id.accountProfileLocationText)).setText(savedProfileState.getString("saveLocation"));
            			((TextView)findViewById(R.id.accountProfileCompanyText)).setText(savedProfileState.getString("saveCompany"));
            		}
            		// Cleared so that a later resume draws the profile from accountResponseVO and
            		// not from old saved text.
            		savedProfileState = null;
            	}
        }

        
        @Override
        protected void onSaveInstanceState(Bundle outState) {
            uiHelper.onSaveInstanceState(outState);
            if (outState != null) {
                TextView accountProfileFullNameText = (TextView)findViewById(R.id.accountProfileFullNameText);
                TextView accountProfileLocationText = (TextView)findViewById(R.id.accountProfileLocationText);
                TextView accountProfileCompanyText = (TextView)findViewById(R.id.accountProfileCompanyText);
                if (accountProfileFullNameText != null && accountProfileLocationText != null && accountProfileCompanyText != null ) {
                		outState.putString("saveFullName", accountProfileFullNameText.getText() != null ? accountProfileFullNameText.getText().toString() : null);
                		outState.putString("saveLocation", accountProfileLocationText.getText() != null ? accountProfileLocationText.getText().toString() : null);
                		outState.putString("saveCompany", accountProfileCompanyText.getText() != null ? accountProfileCompanyText.getText().toString() : null);
                		if (accountResponseVO != null && 
                			accountResponseVO.getUserAccount() != null 
                			&& accountResponseVO.getUserAccount().getAccountDetails() != null) {
                    		// Only the in-memory object changes here; the server update happens in
                    		// onPause.
                    		accountResponseVO.getUserAccount().getAccountDetails().setFullName(accountProfileFullNameText.getText() != null ? accountProfileFullNameText.getText().toString() : null);
                    		accountResponseVO.getUserAccount().getAccountDetails().setLocation(accountProfileLocationText.getText() != null ? accountProfileLocationText.getText().toString() : null);
                    		accountResponseVO.getUserAccount().getAccountDetails().setCompany(accountProfileCompanyText.getText() != null ? accountProfileCompanyText.getText().toString() : null);
                		}
                }
            }
            // Called after uiHelper and the extra keys, so the base class saves view state into
            // the same bundle.
            super.onSaveInstanceState(outState);
        }
            
        /**
         * Runs on the UI thread so the delegate callbacks can call it from any thread. The dialog
         * is cancelable and uses this activity as its cancel listener.
         */
        void showProgress() {
        		runOnUiThread(new Runnable() {
				@Override
				public void run() {
		    		if (progressDialog == null) {
		    			progressDialog = ProgressDialog.show(AccountActivity.this, AccountActivity.this.getResources().getString(R.string.waiting), "", true, true, AccountActivity.this);
		    		} else {
		    			// A dialog that has been dismissed is dropped and a new one is shown.
		    			// Failures, for example after the window is gone, are only logged.
		    			if (!progressDialog.isShowing()) {
		    				progressDialog = null;
		    				try {
		    					progressDialog = ProgressDialog.show(AccountActivity.this, AccountActivity.this.getResources().getString(R.string.waiting), "", true, true, AccountActivity.this);
		    				} catch (Exception err) {
		    					Log.e(TAG, "Houve um problema ao iniciar o ProgressDialog");
		    				}
		    			}
		    		}
				}
			});
    		}

        /**
         * Keeps the reference, which lets showProgress tell a dismissed dialog from a missing one.
         */
        void dismissProgress() {
        		runOnUiThread(new Runnable() {
				@Override
				public void run() {
		    		if (progressDialog != null && progressDialog.isShowing()) {
		    			try {
		    				progressDialog.dismiss();
		    			} catch (Exception err) {
		    				Log.e(TAG, "Erro ao remover o ProgressBar");
		    			}
		    		}
				}
			});
    		}

        @Override
        public void onCancel(DialogInterface dialog) {
        		if (timer != null) {
        			timer.cancel();
        		}
        }
        
        /**
         * Inflates the profile layout and fills it from accountResponseVO. Callers must make sure
         * the response and its user account are non-null, because both are read without a check
         * further down.
         */
        void initializeAccountProfileListeners() {
    			this.showingEmailView = false;
    			this.showingProfileView = true;
    			this.showingMainView = false;
        		setContentView(R.layout.account_profile);
        		picture = (AsyncImageViewGroup)findViewById(R.id.accountProfilePicture);
        		TextView accountProfileFullNameText = (TextView)findViewById(R.id.accountProfileFullNameText);
        		TextView accountProfileLocationText = (TextView)findViewById(R.id.accountProfileLocationText);
        		TextView accountProfileCompanyText = (TextView)findViewById(R.id.accountProfileCompanyText);
        		Button accountProfileEmailButton = (Button)findViewById(R.id.accountProfileEmailButton);
        		Button accountProfileAddEmailButton = (Button)findViewById(R.id.accountProfileAddEmailButton);
        		ImageButton accountProfileTakePictureButton = (ImageButton)findViewById(R.id.accountProfileTakePictureButton);
        		Session session = Session.getActiveSession();
        		// Hides the camera button while a Facebook session is open, because the photo then
        		// comes from Facebook.
        		if (session != null && session.isOpened()) {
        			accountProfileTakePictureButton.setVisibility(View.GONE);
        		} else {
        			accountProfileTakePictureButton.setVisibility(View.VISIBLE);
        		}
        		accountProfileAddEmailButton.setOnClickListener(this);
        		if (accountResponseVO != null
        				&& accountResponseVO.getUserAccount() != null
        				&& accountResponseVO.getUserAccount().getAccountDetails() != null
        				&& accountResponseVO.getUserAccount().getAccountDetails().getFullName() != null
        				) {
        			if (accountResponseVO.getUserAccount().getAccountDetails().getUserPhotoURL() != null ) {
        				String url = accountResponseVO.getUserAccount().getAccountDetails().getUserPhotoURL();
        				// URLs without the S3 host, such as the Facebook graph picture URL, load
        				// in WEB mode. URLs written by AwsUploadBitmapTask contain
        				// "s3.amazonaws.com" and load in S3 mode.
        				if (url.indexOf("s3.amazonaws.com") == -1)
        					picture.setImageAwsBitmap(accountResponseVO.getUserAccount().getAccountDetails().getUserPhotoURL(), Constants.AMAZON_BUCKET_NAME, Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY, Mode.WEB, Constants.APPLICATION_NAME);
        				else 
        					picture.setImageAwsBitmap(accountResponseVO.getUserAccount().getAccountDetails().getUserPhotoURL(), Constants.AMAZON_BUCKET_NAME, Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY, Mode.S3, Constants.APPLICATION_NAME);
        			} else {
            			picture.setImageResource(R.drawable.noimage);
        			}
            		accountProfileFullNameText.setText(accountResponseVO.getUserAccount().getAccountDetails().getFullName());
            		accountProfileLocationText.setText(accountResponseVO.getUserAccount().getAccountDetails().getLocation());
            		accountProfileCompanyText.setText(accountResponseVO.getUserAccount().getAccountDetails().getCompany());
        		} else {
        			picture.setImageResource(R.drawable.noimage);
            		
        		}
        		// The list is rebuilt each time this layout is inflated. Because setContentView
        		// gives a fresh container, redrawing after an add or remove does not duplicate
        		// rows.
        		if (this.accountResponseVO.getUserAccount().getEmails() != null 
        				&& this.accountResponseVO.getUserAccount().getEmails().size() > 0) {
        			LinearLayout accountProfileEmailsContainer = (LinearLayout)findViewById(R.id.accountProfileEmailsContainer);
        			for (AccountEmail email:this.accountResponseVO.getUserAccount().getEmails()) {
        				// The master address is shown on its own button, so it is left out of the
        				// removable list, as is the entry with no address that a missing emails value gives.
        				if (email.getEmailAddress() != null && !email.getEmailAddress().equals(this.accountResponseVO.getUserAccount().getMasterEmailAddress())) {
	        				LayoutInflater li = LayoutInflater.from(getApplicationContext());
	        				LinearLayout v = (LinearLayout)li.inflate(R.layout.account_email_item, null);
	        				final TextView itemText = (TextView)v.findViewById(R.id.accountProfileEmailItemText);
	        				itemText.setText(email.getEmailAddress());
	        				ImageButton button = (ImageButton)v.findViewById(R.id.accountProfileEmailItemRemoveButton);
	            		button.setOnClickListener(new OnClickListener() {
							@Override
				        	public void onClick(View v) {
								// Removes by the row's displayed address. The result comes back in
								// accountDidRemoveEmailFromUserAccount, which persists the change
								// and redraws this layout.
								accountManagement.remEmailFromUserAccount(itemText.getText().toString());
				        	}
				        });
	        				accountProfileEmailsContainer.addView(v);
        				}
        			}
        		}
        		accountProfileEmailButton.setText(this.accountResponseVO.getUserAccount().getMasterEmailAddress());        		
            accountProfileLogoutButton = (Button)findViewById(R.id.accountProfileLogoutButton);
            accountProfileFacebookButton = (LoginButton)findViewById(R.id.accountProfileFacebookLoginButton);
            // The profile login button gets the same application id and session callback as
            // uiHelper, so closing the session there refreshes its state.
            accountProfileFacebookButton.setApplicationId(facebookApplicationId);
            accountProfileFacebookButton.setSessionStatusCallback(callback);
            accountProfileLogoutButton.setOnClickListener(this);
    			// Dismisses here because several callbacks end by redrawing the profile after
    			// showing progress.
    			dismissProgress();
        }
        
        
        /**
         * Fresh email entry form. The register and cancel buttons are visible, resend is hidden,
         * and the notification area is INVISIBLE, so it keeps its space in the layout.
         */
        void initializeRegisterEmailListeners() {
			this.showingEmailView = true;
			this.showingProfileView = false;
			this.showingMainView = false;
    		setContentView(R.layout.account_email_register);
    		// The banner view is created anew on each call, so it is added only once per inflated
    		// layout.
    		if (createAccountFromPortal) {
    			ImageView eventWeekBanner = new ImageView(getApplicationContext());
    			eventWeekBanner.setImageResource(R.drawable.ic_eventweek);
    			((LinearLayout)findViewById(R.id.accountEmailRegisterBannerContainer)).setVisibility(View.VISIBLE);
    			((LinearLayout)findViewById(R.id.accountEmailRegisterBannerContainer)).addView(eventWeekBanner);
    		} else {
    			((LinearLayout)findViewById(R.id.accountEmailRegisterBannerContainer)).setVisibility(View.GONE);
    		}
    		accountEmailEditText = (EditText)findViewById(R.id.accountEmailToRegisterEditText);
    		accountEmailEditText.requestFocus();
    		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    		mgr.showSoftInput(accountEmailEditText, InputMethodManager.SHOW_IMPLICIT);
    		// Prefills the master address when a stored account exists, for example after
    		// cancelling from the confirmation step.
    		if (accountResponseVO != null
    				&& accountResponseVO.getUserAccount() != null
    				) {
    			accountEmailEditText.setText(accountResponseVO.getUserAccount().getMasterEmailAddress());
    		}
    		// Handles only ENTER on key down. A valid address starts registration with progress
    		// and is remembered both in memory and on disk. An invalid one only gets an error, and
    		// the key is consumed either way.
    		accountEmailEditText.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean consumed = false;
			         if (event.getAction() == KeyEvent.ACTION_DOWN) {
			            if (keyCode == KeyEvent.KEYCODE_ENTER) {
			            		if (isValidEmail(accountEmailEditText.getText())) {
			            			showProgress();
			    	            accountManagement.registerNewAccount(accountEmailEditText.getText().toString());
			    	            emailInserted = accountEmailEditText.getText().toString();
			    	            LocalPersistence.witeObjectToFile(getApplicationContext(), accountEmailEditText.getText().toString(), "emailInserted");
			            		} else {
			            			accountEmailEditText.setError(getResources().getString(R.string.email_wrong));
			            		}
			               consumed = true;
			            } 
			         }
			         return consumed;
				}
			});
    		emailRegisterButton = (Button)findViewById(R.id.accountEmailRegisterButton);
    		emailCancelButton = (Button)findViewById(R.id.accountEmailCancelButton);
    		emailResendButton = (Button)findViewById(R.id.accountEmailResendButton);
    		emailRegisterButton.setVisibility(View.VISIBLE);
    		emailCancelButton.setVisibility(View.VISIBLE);
    		emailResendButton.setVisibility(View.GONE);
    		emailRegisterButton.setOnClickListener(this);
    		emailCancelButton.setOnClickListener(this);
    		emailResendButton.setOnClickListener(this);
    		accountEmailNotificationContainer = (LinearLayout)findViewById(R.id.accountEmailNotificationContainer);
    		accountEmailNotificationContainer.setVisibility(View.INVISIBLE);
        }

        
        /**
         * Form shown while a registration awaits confirmation. It reloads the response from disk,
         * shows resend and cancel but not register, and displays the check-mailbox notice.
         */
        void initializeRegisterEmailWithMessageListeners() {
			this.showingEmailView = true;
			this.showingProfileView = false;
			this.showingMainView = false;
    		setContentView(R.layout.account_email_register);
    		if (createAccountFromPortal) {
    			ImageView eventWeekBanner = new ImageView(getApplicationContext());
    			eventWeekBanner.setImageResource(R.drawable.ic_eventweek);
    			((LinearLayout)findViewById(R.id.accountEmailRegisterBannerContainer)).setVisibility(View.VISIBLE);
    			((LinearLayout)findViewById(R.id.accountEmailRegisterBannerContainer)).addView(eventWeekBanner);
    		} else {
    			((LinearLayout)findViewById(R.id.accountEmailRegisterBannerContainer)).setVisibility(View.GONE);
    		}
    		// Overwrites the field with whatever is on disk, which may be null if nothing was
    		// stored yet.
    		this.accountResponseVO = (AccountResponseVO)LocalPersistence.readObjectFromFile(getApplicationContext(), "accountResponseVO");
    		accountEmailEditText = (EditText)findViewById(R.id.accountEmailToRegisterEditText);
    		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    		mgr.showSoftInput(accountEmailEditText, InputMethodManager.SHOW_IMPLICIT);
    		if (accountResponseVO != null
    				&& accountResponseVO.getUserAccount() != null
    				) {
    			accountEmailEditText.setText(accountResponseVO.getUserAccount().getMasterEmailAddress());
    		} else {
    			// Falls back to the last typed address, or empty text, so the resend button has
    			// something to validate.
    			accountEmailEditText.setText(emailInserted != null ? emailInserted : "");
    		}
    		// Unlike the entry form, ENTER here registers without validating the address and
    		// without showing progress.
    		accountEmailEditText.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean consumed = false;
			         if (event.getAction() == KeyEvent.ACTION_DOWN) {
			            if (keyCode == KeyEvent.KEYCODE_ENTER) {
			    	            accountManagement.registerNewAccount(accountEmailEditText.getText().toString());
			    	            emailInserted = accountEmailEditText.getText().toString();
			    	            LocalPersistence.witeObjectToFile(getApplicationContext(), accountEmailEditText.getText().toString(), "emailInserted");
			               consumed = true;
			            } 
			         }
			         return consumed;
				}
			});
    		emailRegisterButton = (Button)findViewById(R.id.accountEmailRegisterButton);
    		emailCancelButton = (Button)findViewById(R.id.accountEmailCancelButton);
    		emailResendButton = (Button)findViewById(R.id.accountEmailResendButton);
    		emailRegisterButton.setOnClickListener(this);
    		emailCancelButton.setOnClickListener(this);
    		emailResendButton.setOnClickListener(this);
    		emailRegisterButton.setVisibility(View.GONE);
    		emailCancelButton.setVisibility(View.VISIBLE);
    		emailResendButton.setVisibility(View.VISIBLE);
    		accountEmailNotificationContainer = (LinearLayout)findViewById(R.id.accountEmailNotificationContainer);
    		accountEmailNotificationContainer.setVisibility(View.VISIBLE);
    		TextView accountEmailNotificationText = (TextView)findViewById(R.id.accountEmailNotificationText);
    		accountEmailNotificationText.setText(getResources().getString(R.string.check_mail_box));
        }
        
        /**
         * Sign-in choice between email and Facebook. Picking email switches to the entry form
         * through onClick, and Facebook sign-in continues in the user-info callback below.
         */
        void initializeRegisterMainListeners() {
    			this.showingEmailView = false;
    			this.showingProfileView = false;
    			this.showingMainView = true;
        		setContentView(R.layout.account_main);
        		if (createAccountFromPortal) {
        			ImageView eventWeekBanner = new ImageView(getApplicationContext());
        			eventWeekBanner.setImageResource(R.drawable.ic_eventweek);
        			((LinearLayout)findViewById(R.id.accountMainBannerContainer)).setVisibility(View.VISIBLE);
        			((LinearLayout)findViewById(R.id.accountMainBannerContainer)).addView(eventWeekBanner);
        		} else {
        			((LinearLayout)findViewById(R.id.accountMainBannerContainer)).setVisibility(View.GONE);
        		}
                mLoginEmailButton = (ImageButton)findViewById(R.id.accountEmailLoginButton);
                // Both buttons get a fixed 280x70 dp size converted to pixels; at density 2.0 that
                // is 560x140 px.
                mLoginEmailButton.setLayoutParams(new LinearLayout.LayoutParams(getPixels(280), getPixels(70)));
                mLoginEmailButton.setOnClickListener(this);
                mLoginFacebookButton = (LoginButton)findViewById(R.id.accountFacebookLoginButton);
                mLoginFacebookButton.setLayoutParams(new LinearLayout.LayoutParams(getPixels(280), getPixels(70)));
                mLoginFacebookButton.setApplicationId(facebookApplicationId);
                // The email permission is requested because the callback below proceeds only when
                // the user has an "email" property.
                mLoginFacebookButton.setReadPermissions(Arrays.asList("email"));
                mLoginFacebookButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {        
                	// Esse método é invocado quando existe a confirmação de conexão do FB
                    @Override
                    public void onUserInfoFetched(GraphUser user) {
                        // With no user or no email, nothing happens and the main layout stays as
                        // it is.
                        if ((user == null) || (user.getProperty("email") == null)) {
                                // Se no retorno da conexão do FB não há dados do usuário: significa que o usuário fez logout
                                // ou todos os dados necessários não estão disponíveis.
                        } else {
                        		// Se há usuário conectado e todos os dados preenchidos é possível prosseguir.
                                String email = (String)user.getProperty("email");
                    			Session session = Session.getActiveSession();
	                        showProgress();
                        		// Realizado o registro ou troca de usuário local
	                        accountManagement.registerNewAccountFromFacebook(email, user.getId(), session.getAccessToken());
	                        emailInserted = email;
	                        // Kept for accountDidRegisterByFacebook, which reads the profile
	                        // fields from this user object.
	                        AccountActivity.this.user = user;
                        }
                    }
                });
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Forwarded first so that Facebook login results reach the SDK whatever the request
            // code is.
            uiHelper.onActivityResult(requestCode, resultCode, data);

        		switch (requestCode) {
            case ACTION_TAKE_PHOTO_S:
                if (resultCode == RESULT_OK) {
                    // Only a successful capture is handled; a cancelled camera leaves the current
                    // photo in place.
                    handleSmallCameraPhoto(data);
                }
                break;
        		}
        }
        
        @Override
        public void onClick(View view) {
        		if (view.getTag().equals(getString(R.string.email))) {
        			// Posted to the view's handler, so the layout swap runs after the current
        			// click dispatch returns.
        			view.getHandler().post(new Runnable() {
					@Override
					public void run() {
						initializeRegisterEmailListeners();
					}
				});
        		} else if (view.getTag().equals("register")) {
        			// Stores the address only after validation, so the persisted "emailInserted"
        			// always holds an address that passed isValidEmail on this path.
        			if (isValidEmail(accountEmailEditText.getText())) {
        				createNewAccount(accountEmailEditText.getText().toString());
        				emailInserted = accountEmailEditText.getText().toString();
        				LocalPersistence.witeObjectToFile(getApplicationContext(), accountEmailEditText.getText().toString(), "emailInserted");
        			} else {
        				accountEmailEditText.setError(getResources().getString(R.string.email_wrong));
            			// The next touch clears the error. Returning false lets the touch still
            			// reach the field normally.
            			accountEmailEditText.setOnTouchListener(new View.OnTouchListener() {
            				@Override
                            public boolean onTouch(View v, MotionEvent event)
                            {
            					accountEmailEditText.setError("");
                                return false;
                            }
                        });
        			}
        		} else if (view.getTag().equals("resend")) {
        			if (isValidEmail(accountEmailEditText.getText())) {
        				// Unlike register, progress is shown after the request is started;
        				// accountDidResendEmail dismisses it.
        				resendNewAccountConfirmation(accountEmailEditText.getText().toString());
        				showProgress();
        				} else {
        				accountEmailEditText.setError(getResources().getString(R.string.email_wrong));
        				accountEmailEditText.setOnTouchListener(new View.OnTouchListener() {
        					@Override
        					public boolean onTouch(View v, MotionEvent event)
                            {
        						accountEmailEditText.setError("");
        						return false;
        					}
        				});
        			}
        		} else if (view.getTag().equals("cancel")) {
        			// Clears the timer and both persisted entries, so the next onResume finds no
        			// response and shows the sign-in choice.
        			if (timer != null) {
        				timer.cancel();
        				timer = null;
        			}
        			this.emailInserted = null;
        			LocalPersistence.witeObjectToFile(getApplicationContext(), null, "emailInserted");
        			LocalPersistence.witeObjectToFile(getApplicationContext(), null, "accountResponseVO");
        			view.getHandler().post(new Runnable() {
					@Override
        				public void run() {
						if (accountEmailEditText != null ) {
							// Hides the keyboard opened by the entry forms before the main layout
							// replaces them.
							InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							mgr.hideSoftInputFromWindow(accountEmailEditText.getWindowToken(), 0);
						}
						initializeRegisterMainListeners();
        				}
        			});
        			
        		} else if (view.getTag().equals("facebook")) {
        			
        		} else if (view.getTag().equals("logout")) {
                	if (timer != null) {
            			timer.cancel();
            			timer = null;
        			}
            		// Stops polling before asking; the logout itself happens only if the dialog is
            		// confirmed.
            		this.openLogoutConfirmationDialog();
        		} else if (view.getTag().equals("about")) {
        			// Opens the in-app browser on a fixed info page, with the banner image passed
        			// as a resource id.
        			Intent i = new Intent(getApplicationContext(), BrowserActivity.class);
        			i.putExtra("actionUrl", "http://templates.example/infoApp/info_android.html");
        			i.putExtra("bannerResource", R.drawable.ic_eventweek);
	            	startActivity(i);
        		} else if (view.getTag().equals("addNewEmail")) {
        			// Opened with no prefill; the retry path below passes the rejected text
        			// instead.
        			this.openAddNewEmailDialog(null);
        		} else if (view.getTag().equals("takePicture")) {
        			this.dispatchTakePictureIntent(ACTION_TAKE_PHOTO_S);
        		}
        }

		/**
		 * AlertDialog buttons close the dialog on click, so an invalid address opens a new dialog
		 * prefilled with the typed text rather than keeping this one open.
		 */
		void openAddNewEmailDialog(String email) {
            LayoutInflater li = LayoutInflater.from(getApplicationContext());
            View addNewEmailDialogView = li.inflate(R.layout.account_email_item_dialog, null);
            
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(addNewEmailDialogView);
             
            final EditText newEmailText = (EditText)addNewEmailDialogView.findViewById(R.id.accountProfileDialogEmailEditText);
            newEmailText.setText(email);
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.add),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                        		// A valid address goes to the server; the result arrives in
                        		// accountDidAddNewEmailToUserAccount, which updates the list.
                        		if ( newEmailText.getText() != null && isValidEmail(newEmailText.getText())) {
                        			accountManagement.addNewEmailToUserAccount(newEmailText.getText().toString());
                        			dialog.dismiss();
                        		} else {
                        			newEmailText.setError(getResources().getString(R.string.email_wrong));
                        			Toast.makeText(AccountActivity.this, R.string.email_wrong, Toast.LENGTH_SHORT).show();
                        			openAddNewEmailDialog(newEmailText.getText().toString());
                        		}
                        }
                      })
                    .setNegativeButton(getResources().getString(R.string.cancel),
                      new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        
        /**
         * The message replaces the "###" placeholder with the email, preferring emailInserted and
         * otherwise the master address of the stored account.
         */
        private void openLogoutConfirmationDialog() {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getResources().getString(R.string.confirmation_dialog_title));
            alertDialogBuilder.setMessage(getResources().getString(R.string.confirmation_logout_text).replace("###", (this.emailInserted == null ? accountResponseVO.getUserAccount().getMasterEmailAddress() : this.emailInserted)));
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.logout),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                    			// Starts device removal; accountDidRemoveDevice then clears local
                    			// state. The Facebook token is cleared here and again in that
                    			// callback.
                    			accountManagement.removeDevice();
                    			try {
                	    			Session session = Session.getActiveSession();
                	    			if (session != null) {
                	    				session.closeAndClearTokenInformation();
                	    			}
                    			} catch (Exception err) {
                    				Log.e(TAG, "Erro no processo de Logout do Facebook ", err);
                    			}
                            dialog.dismiss();
                        }
                      })
                    .setNegativeButton(getResources().getString(R.string.cancel),
                      new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        
    	/**
    	 * Shows progress before the request so the callbacks that follow can dismiss it.
    	 */
    	private void createNewAccount(String email) {
    		showProgress();
    		accountManagement.registerNewAccount(email);
    	}
    	
    	private void resendNewAccountConfirmation(String email) {
    		accountManagement.resendNewAccountConfirmation(email);
    	}

		@Override
		public void done(Object object) {
			dismissProgress();
		}

		@Override
		public void error(final Exception exception) {
			dismissProgress();
        		runOnUiThread(new Runnable() {
				@Override
				public void run() {
            			if (exception instanceof NetwordFailException) {
            	            Toast.makeText(AccountActivity.this, ((NetwordFailException)exception).getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				    } else {
				    		Log.e(TAG, "Houve um problema", exception);
				    }
				}
        		});
		}

	 /**
	  * Dismisses progress and shows a toast on the UI thread. A time of 0 becomes 1, which is
	  * Toast.LENGTH_LONG; other values are passed through unchanged.
	  */
	 private void createToastMessage(final String message, final int time) {
		dismissProgress();
    		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AccountActivity.this, message, (time == 0 ? 1 : time)).show();
			}
    		});
	 }
	 
		@Override
		public void accountNotRegistered(AccountResponseVO response) {
			// Shows the server's status message from the response as a long toast.
			createToastMessage(response.getStatusMessage(), 1);
		}

		@Override
		public void accountWaitingConfirmation(final AccountResponseVO accountResponseVO) {
			dismissProgress();
    		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initializeRegisterEmailWithMessageListeners();
				loadAccountTimer(emailInserted);
			}
    		});
		}

		@Override
		public void accountDidRegister(final AccountResponseVO accountResponseVO) {
			LocalPersistence.witeObjectToFile(getApplicationContext(), accountResponseVO, "accountResponseVO");
			this.accountResponseVO = accountResponseVO;
			dismissProgress();
    		AccountActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (timer != null) {
					timer.cancel();
				}
        			UserDefaults.getInstance().setCurrentUser(AccountActivity.this, accountResponseVO.getUserAccount().getId().toString());
        			// Other screens listening for this action refresh for the new account.
        			sendBroadcast(new Intent("br.com.brivavio.mobilesolution.contentstore.ContentActivity.UpdateUI"));
    				if (createAccountFromPortal) {
    					AccountActivity.this.finish();
    					Toast.makeText(AccountActivity.this, R.string.account_success, Toast.LENGTH_LONG).show();
    				} else {
    					initializeAccountProfileListeners();
    				}
    			}
        		});
		}
	
		@Override
		public void accountDeviceNotRegistered(final AccountResponseVO accountResponseVO) {
    		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initializeRegisterEmailWithMessageListeners();
			}
		});
		}

		@Override
		public void accountEmailWaitingConfirmation(AccountResponseVO responseVO) {
		}

		@Override
		public void accountDidResendEmail() {
			// Dismisses progress twice, since createToastMessage already dismisses it; the second
			// call is harmless because it checks isShowing.
			createToastMessage("Enviado um novo email para " + emailInserted, 1);
			dismissProgress();
		}

		@Override
		public void accountDidSwitchAccount() {
		}

		@Override
		public void accountDidSynchronize() {
			// Takes the response freshly written to disk and redraws only if the profile is the
			// current layout.
			this.accountResponseVO = (AccountResponseVO)LocalPersistence.readObjectFromFile(getApplicationContext(), "accountResponseVO");
			dismissProgress();
    		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (showingProfileView)
					initializeAccountProfileListeners();
			}
		});
		}

		@Override
		public void accountDidAddNewEmailToUserAccount(String email) {
			// Adds the address to the in-memory list, persists the whole response and redraws the
			// profile. Nothing happens when the user account is missing.
			if (this.accountResponseVO.getUserAccount() != null ) {
				if (this.accountResponseVO.getUserAccount().getEmails() == null ) {
					ArrayList<AccountEmail> accountEmails = new ArrayList<AccountEmail>();
					accountEmails.add(new AccountEmail(email));
				} else {
					this.accountResponseVO.getUserAccount().getEmails().add(new AccountEmail(email));
				}
				LocalPersistence.witeObjectToFile(getApplicationContext(), this.accountResponseVO, "accountResponseVO");
				runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initializeAccountProfileListeners();
				}
			});
			}
		}

		@Override
		public void accountDidRemoveEmailFromUserAccount(final String email) {
			if (this.accountResponseVO.getUserAccount() != null ) {
				if (this.accountResponseVO.getUserAccount().getEmails() != null  
						&& this.accountResponseVO.getUserAccount().getEmails().size() > 0) {
					// Removal matches by AccountEmail equality against a new object built from the
					// address, so which entry goes depends on how AccountEmail defines equals.
					this.accountResponseVO.getUserAccount().getEmails().remove(new AccountEmail(email));
				}
				// Persisted even when the list was empty, keeping disk and memory in step before
				// the profile is redrawn.
				LocalPersistence.witeObjectToFile(getApplicationContext(), this.accountResponseVO, "accountResponseVO");
				runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initializeAccountProfileListeners();
				}
			});
			}
		}

		@Override
		public void accountDidAddNewDeviceToUserAccountWithoutConfirmation() {
		}

		@Override
		public void accountServiceConnectionIsNotAvailable() {
		}

		@Override
		public void accountDidRemoveDevice() {
			this.emailInserted = null;
			accountResponseVO = null;
			LocalPersistence.witeObjectToFile(getApplicationContext(), null, "accountResponseVO");
			LocalPersistence.witeObjectToFile(getApplicationContext(), null, "emailInserted");
    		runOnUiThread(new Runnable() {
			@Override
			public void run() {
    				try {
    	    			Session session = Session.getActiveSession();
    	    			if (session != null) {
    	    				session.closeAndClearTokenInformation();
    	    			}
				} catch (Exception err) {
					err.printStackTrace();
				}
    				UserDefaults.getInstance().setCurrentUser(AccountActivity.this, "0");
		    		sendBroadcast(new Intent("br.com.brivavio.mobilesolution.contentstore.ContentActivity.LogoutUpdateUI"));
		    		initializeRegisterMainListeners();
			}
		});
		}

		@Override
		public void accountAddedDevice() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadAccountTimer(emailInserted);
				}
			});
		}

		@Override
		public void accountServiceDidFinishWithError(Exception exception) {
			
		}

		@Override
		public void accountDidRegisterByFacebook(AccountResponseVO responseVO) {
			LocalPersistence.witeObjectToFile(getApplicationContext(), responseVO, "accountResponseVO");
			accountResponseVO = responseVO;
    		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showProgress();
				String userPhotoURL = null;
				String fullName = null;
				String nickName = null;
				String company = null;
				String jobTitle = null;
				String location = null;
				String fbId = null;
				String fbToken = null;
				// Cada campo do perfil do Facebook e opcional; falhas individuais apenas geram log
				try {
					try {
						fullName = user.getName();
					} catch (Exception err) {
						Log.e(TAG, "Erro ao obter o nome do usuario pelo Facebook");
					}
					try {
						nickName = user.getUsername();
					} catch (Exception err) {
						Log.e(TAG, "Erro ao obter o username do usuario pelo Facebook");
					}
					try {
						// Takes the first "work" entry's employer name. If there is no work entry
						// or employer, the JSON lookup throws and company stays null.
						company = user.getInnerJSONObject().getJSONArray("work").getJSONObject(0).getJSONObject("employer").getString("name");
					} catch (Exception err) {
						Log.e(TAG, "Erro ao obter a company do usuario pelo Facebook");
					}
					try {
						jobTitle = user.getInnerJSONObject().getJSONArray("work").getJSONObject(0).getJSONObject("position").getString("name");
					} catch (Exception err) {
						Log.e(TAG, "Erro ao obter a jobtitle do usuario pelo Facebook");
					}
					try {
						location = user.getInnerJSONObject().getJSONObject("location").getString("name");
					} catch (Exception err) {
						Log.e(TAG, "Erro ao obter a location do usuario pelo Facebook");
					}
					// These lines sit only in the outer try. If user is null, the inner catches
					// swallow their errors, so these throw and leave the id, token and photo URL
					// null.
					fbId = user.getId();
					fbToken = Session.getActiveSession().getAccessToken();
					// A graph picture URL does not contain the S3 host, so the profile loads it in
					// WEB mode.
					userPhotoURL = "http://graph.facebook.com/" + user.getId() + "/picture?type=large";
				} catch (Exception err) {
					Log.e(TAG, "Erro ao obter os dados do Facebook", err);
				}
				// Publishes the account id on the shared WhoisVO singleton before the details
				// update is sent.
				WhoisVO.getInstance().accountId = accountResponseVO.getUserAccount().getId();
				accountManagement.updateAccountDetails(accountResponseVO.getUserAccount().getId(), userPhotoURL, fullName, nickName, company, jobTitle, location, null, null, fbId, fbToken);
				// Mirrors the sent values into the local details so that the profile drawn below
				// shows them. This requires the response to carry a non-null details object.
				accountResponseVO.getUserAccount().getAccountDetails().setCompany(company);
				accountResponseVO.getUserAccount().getAccountDetails().setFullName(fullName);
				accountResponseVO.getUserAccount().getAccountDetails().setJobTitle(jobTitle);
				accountResponseVO.getUserAccount().getAccountDetails().setLocation(location);
				accountResponseVO.getUserAccount().getAccountDetails().setUserPhotoURL(userPhotoURL);
				accountResponseVO.getUserAccount().getAccountDetails().setNickname(nickName);
				// Written a second time so the file holds the filled details and not only the raw
				// server response.
				LocalPersistence.witeObjectToFile(getApplicationContext(), accountResponseVO, "accountResponseVO");
				UserDefaults.getInstance().setCurrentUser(AccountActivity.this, accountResponseVO.getUserAccount().getId().toString());
				sendBroadcast(new Intent("br.com.brivavio.mobilesolution.contentstore.ContentActivity.UpdateUI"));
				if (createAccountFromPortal) {
					Toast.makeText(AccountActivity.this, R.string.account_success, Toast.LENGTH_LONG).show();
					AccountActivity.this.finish();
				} else {
					initializeAccountProfileListeners();
				}
				// Dismissed last, after the profile layout replaced the view or the activity
				// finished.
				dismissProgress();
			}
		});
		}
	
	@Override
	protected void onPause() {
		uiHelper.onPause();
    	if (this.showingProfileView) {
    		String fullName = ((EditText)findViewById(R.id.accountProfileFullNameText)).getText().toString();
    		String company = ((EditText)findViewById(R.id.accountProfileCompanyText)).getText().toString();
    		String location = ((EditText)findViewById(R.id.accountProfileLocationText)).getText().toString();
    		String userPhotoURL = null;
    		String facebookUID = null;
    		String facebookAccessToken = null;
    		if (this.accountResponseVO != null && this.accountResponseVO.hasAccountDetails()) {
    			userPhotoURL = this.accountResponseVO.getUserAccount().getAccountDetails().getUserPhotoURL();
    			facebookUID = this.accountResponseVO.getUserAccount().getAccountDetails().getFacebookUID();
    			facebookAccessToken = this.accountResponseVO.getUserAccount().getAccountDetails().getFacebookAccessToken();
    		}
    		// Nickname, job title and the two null slots are sent as null on this path.
    		accountManagement.updateAccountDetails(this.accountResponseVO.getUserAccount().getId(), userPhotoURL, fullName, null, company, null, location, null, null, facebookUID, facebookAccessToken);
        UserDefaults.getInstance().setCurrentUser(this, ""+accountResponseVO.getUserAccount().getId());
    	}
        super.onPause();
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
        // Sets RESULT_FIRST_USER after destruction; the result set earlier by finish was already
        // delivered by then.
        setResult(AccountActivity.RESULT_FIRST_USER);
    }

	/**
	 * Schedules one loadAccount call after 5000 ms, replacing any earlier timer; it does not
	 * repeat. A null address schedules nothing. The load runs on the timer thread, and the
	 * callbacks move their UI work with runOnUiThread.
	 */
	protected void loadAccountTimer(final String emailAddress) {
        if ( emailAddress != null ) {
            if (timer != null) {
            	timer.cancel();
            }
			timer = new Timer("LoadAccountTimer");
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					Log.i(TAG, "Executando LoadAccountTimer");
					AccountActivity.this.accountManagement.loadAccount(emailAddress);
				}
			};
			timer.schedule(timerTask, 5000);
        }
	}

    private void dispatchTakePictureIntent(int actionCode) {
        // With no output URI given, the camera returns only a small bitmap in the "data" extra,
        // which handleSmallCameraPhoto reads.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(takePictureIntent, actionCode);
    }
    
    public final static boolean isValidEmail(CharSequence target) {
    		if (target == null) 
    			return false;
    		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
    
    private void handleSmallCameraPhoto(Intent intent) {
        // Shows the thumbnail at once on the UI thread and uploads it in the background.
        Bitmap imageBitmap = (Bitmap) intent.getExtras().get("data");
        if (imageBitmap != null) {
        		final Bitmap bitmap = imageBitmap;
        		runOnUiThread(new Runnable() {
				@Override
				public void run() {
			        picture.setImageBitmap(bitmap);
		        }
	        });
        		// Parameters are passed in a fixed order: the activity first, then the bitmap.
        		new AwsUploadBitmapTask().execute(this, bitmap);
        }
    }
    
	/**
	 * Background upload of the profile photo to S3. It then sends the new image URL and the
	 * current profile texts through updateAccountDetails.
	 */
	class AwsUploadBitmapTask extends AsyncTask<Object, Void, Void> {
		
		@Override
		protected Void doInBackground(Object... params) {
			AccountActivity mContext = (AccountActivity)params[0];
			Bitmap bitmap = (Bitmap)params[1];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Compressed to JPEG at quality 80 in memory, and the bytes are streamed to S3.
			bitmap.compress(CompressFormat.JPEG, 80, bos);
		    byte[] bitmapdata = bos.toByteArray();
			ByteArrayInputStream is = new ByteArrayInputStream(bitmapdata);
			try {
				File cacheDir = new File(Environment.getExternalStorageDirectory(), Constants.APPLICATION_NAME);
		        if (!cacheDir.exists())
		            cacheDir.mkdirs();
				// Each upload gets a unique key from the account id and the current milliseconds;
				// for example, id 42 at 1000 ms gives "accounts/42/pictureProfile1000.jpg".
				String fileKey = "accounts/"+mContext.accountResponseVO.getUserAccount().getId()+"/pictureProfile" + System.currentTimeMillis() +".jpg";
				S3.getInstance(Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY)
				.putObject(Constants.AMAZON_BUCKET_NAME, fileKey, is, null);
				// The URL contains the S3 host, so the profile loads it in S3 mode when it is
				// redrawn.
				String imageUrl = "http://s3.amazonaws.com/" + Constants.AMAZON_BUCKET_NAME + "/"+fileKey;
				String fullName = ((EditText)mContext.findViewById(R.id.accountProfileFullNameText)).getText().toString();
				String company = ((EditText)mContext.findViewById(R.id.accountProfileCompanyText)).getText().toString();
				String location = ((EditText)mContext.findViewById(R.id.accountProfileLocationText)).getText().toString();
				mContext.accountManagement.updateAccountDetails(AccountActivity.this.accountResponseVO.getUserAccount().getId(), imageUrl, fullName, null, company, null, location, null, null, null, null);
			} catch (Exception err) {
				// Any failure, including a missing account, is logged, and the task ends with no
				// update.
				Log.e(TAG, "Erro no processo de upload da foto do usuario", err);
			}
			return null;
		}
	}

	/**
	 * Converts dp to pixels with the display density; for example, 70 dp at density 1.5 gives 105
	 * px.
	 */
	private int getPixels(int dipValue) {
        Resources r = getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics());
        return px;
    }
	
	
    @Override
    public void finish() {
        Intent returnIntent = new Intent(); 
        returnIntent.putExtra("origin", origin); 
        if (accountResponseVO == null) {
            setResult(RESULT_CANCELED, returnIntent); 
        } else {
        		setResult(RESULT_OK, returnIntent); 
        }
        super.finish();
    		// Stops any pending poll so that loadAccount is not called after the activity closes.
    		if (timer != null) {
    			timer.cancel();
    			timer = null;
    		}
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			// This calls the finish() override above, so the result intent with "origin" is set
			// and the timer is cancelled.
			case android.R.id.home:
	    		finish();
	    		handled = false;
	        break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
}
