package br.com.brivavio.mobilesolution.facebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Image button that shows the login or logout image according to the Facebook session and starts
 * login or logout when clicked. One of the init methods must run before the first click, because
 * mFb, mActivity and mHandler are only set there.
 */
public class LoginButton extends ImageButton {
    private Facebook mFb;
    private Handler mHandler;

    private SessionListener mSessionListener = new SessionListener();

    private String[] mPermissions;
    private Activity mActivity;

    int loginResource;
    int logoutResource;

    /**
     * This constructor does not set loginResource and logoutResource, so they stay 0 until the
     * two-argument or five-argument init sets them.
     */
    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loginResource = R.drawable.facebook_login_border;
        logoutResource = R.drawable.facebook_logout_border;
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loginResource = R.drawable.facebook_login_border;
        logoutResource = R.drawable.facebook_logout_border;
    }

    /**
     * Initialize the button with the default login/logout images and no
     * extra permissions. Needs the current activity and the Facebook object.
     *
     * @param activity - The activity for which this button is displayed. Used
     *                 for popping up the dialog.
     * @param obj      - The Facebook object used to authenticate the user.
     */
    public void init(Activity activity,
                     Facebook obj) {
        loginResource = R.drawable.facebook_login_border;
        logoutResource = R.drawable.facebook_logout_border;
        // An empty array is passed so that the login request carries no extra permissions.
        init(activity, obj, new String[0]);
    }

    /**
     * Initialize the button. Needs the current activity, the Facebook object
     * and a list of permissions for login. Registers the button for the
     * session login and logout events.
     *
     * @param activity    - The activity for which this button is displayed. Used
     *                    for popping up the dialog.
     * @param obj         - The Facebook object used to authenticate the user.
     * @param permissions - List of permissions requested when logging in.
     */
    public void init(Activity activity,
                     Facebook obj,
                     String[] permissions) {
        mActivity = activity;
        mFb = obj;
        mPermissions = permissions;
        // The no-argument Handler binds to the looper of the thread calling init, normally the UI
        // thread; LogoutRequestListener posts its result through it.
        mHandler = new Handler();
        setBackgroundColor(Color.TRANSPARENT);
        // The starting image reflects whether a session is already valid, so a restored session
        // shows the logout image at once.
        setImageResource(obj.isSessionValid()
                ? logoutResource
                : loginResource);
        drawableStateChanged();

        SessionEvents.addAuthListener(mSessionListener);
        SessionEvents.addLogoutListener(mSessionListener);

        setOnClickListener(new ButtonOnClickListener());
    }

    public void init(final Activity activity,
                     final Facebook obj,
                     final String[] permissions,
                     final int rLogin,
                     final int rLogout) {
        mActivity = activity;
        mFb = obj;
        mPermissions = permissions;
        mHandler = new Handler();
        setBackgroundColor(Color.TRANSPARENT);
        // The custom images are stored in the fields so that SessionListener later switches
        // between these images and not the defaults.
        loginResource = rLogin;
        logoutResource = rLogout;
        setImageResource(obj.isSessionValid() ? rLogout
                : rLogin);
        drawableStateChanged();

        SessionEvents.addAuthListener(mSessionListener);
        SessionEvents.addLogoutListener(mSessionListener);

        setOnClickListener(new ButtonOnClickListener());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    private final class ButtonOnClickListener implements OnClickListener {
        @Override
        public void onClick(View arg0) {
            // A valid session makes the click log out; otherwise it opens the authorization dialog
            // with the permissions given to init.
            if (mFb.isSessionValid()) {
                // Listeners hear onLogoutBegin before the asynchronous logout request starts.
                SessionEvents.onLogoutBegin();
                AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFb);
                asyncRunner.logout(LoginButton.this.getContext(), new LogoutRequestListener());
            } else {
                mFb.authorize(mActivity, mPermissions,
                        new LoginDialogListener());
            }
        }
    }


    /**
     * Every outcome except success is reported as a login error, including a cancel, which carries
     * the message "Action Canceled".
     */
    private final class LoginDialogListener implements Facebook.DialogListener {
        @Override
        public void onComplete(Bundle values) {
            SessionEvents.onLoginSuccess();
        }

        @Override
        public void onFacebookError(FacebookError error) {
            SessionEvents.onLoginError(error.getMessage());
        }

        @Override
        public void onError(DialogError error) {
            SessionEvents.onLoginError(error.getMessage());
        }

        @Override
        public void onCancel() {
            SessionEvents.onLoginError("Action Canceled");
        }
    }

    private class LogoutRequestListener extends BaseRequestListener {
        @Override
        public void onComplete(String response, final Object state) {
            // callback should be run in the original thread,
            // not the background thread
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SessionEvents.onLogoutFinish();
                }
            });
        }
    }

    private class SessionListener implements SessionEvents.AuthListener,
            SessionEvents.LogoutListener {
        @Override
        public void onAuthSucceed() {
            // On login the image switches to logout and the session is saved, so a later start can
            // restore it.
            setImageResource(logoutResource);
            SessionStore.save(mFb, LoginButton.this.getContext());
        }

        @Override
        public void onAuthFail(String error) {

        }

        @Override
        public void onLogoutBegin() {

        }

        @Override
        public void onLogoutFinish() {
            // The stored session is cleared before the image returns to login, so no saved session
            // outlives the logout.
            SessionStore.clear(LoginButton.this.getContext());
            setImageResource(loginResource);
        }
    }
}
