/*
 * Drives Facebook SDK sessions for one Activity: callers ask for a graph query, the user's profile
 * or a feed post and pass a ResponseCallback, and the class records the request as a PendingAction
 * plus the fields that request needs. If the active session is already open the request runs at
 * once; otherwise a session is built or opened with statusCallback, and each state change flows
 * through onSessionStateChange to handlePendingAction, which runs the recorded action once the
 * session is open. A cancelled login or an authorization failure while an action is pending shows
 * an alert and drops the action. The host Activity must forward its onActivityResult here so login
 * and permission screens can finish. Only one action is held at a time, so a new request replaces
 * one still waiting.
 */
package br.com.brivavio.mobilesolution.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.List;

public class FacebookConnect {

	/**
	 * The request waiting for an open session; NONE means a state change has nothing to run.
	 */
	public enum PendingAction{NONE, AUTHENTICATION, USER_PROFILE, REQUEST_GRAPH, POST_STATUS_UPDATE, POST_PHOTO};
	
	public static final String GRAPH_QUERY_BUNDLE_KEY = "com.facebook.graphQuery";
	public static final String FB_APP_ID_BUNDLE_KEY = "com.facebook.ApplicationId";
	public static final String PENDING_ACTION_BUNDLE_KEY = "com.facebook.action";
	public static final String MESSAGE_BUNDLE_KEY = "com.facebook.message";
	public static final String IMAGE_URL_BUNDLE_KEY = "com.facebook.image";
	
	protected static final String TAG = "FacebookConnect";
	
	/**
	 * Graph query results go to responseCallback, feed dialog results to postMessageCallback and
	 * profile results to responseProfileCallback; each is kept until its asynchronous result
	 * arrives.
	 */
	protected ResponseCallback responseCallback;
	protected ResponseCallback postMessageCallback;
	protected ResponseCallback responseProfileCallback;
	
	/**
	 * The strings here must match what hasPublishPermission and hasReadFriendsPermission look for
	 * in the session's permissions.
	 */
	private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");
	private static final List<String> READ_FRIENDS_PERMISSIONS = Arrays.asList("read_friendlists");
	
	private PendingAction action;
	/**
	 * fetchGraphQuery appends the access token to this stored value, so a query that runs twice
	 * carries the suffix twice.
	 */
	private String facebookGraphQuery;
	private Bundle facebookGraphParameters;
	private String facebookApplicationId;
	private boolean includeAccessToken;
	
	private String facebookTitle;
	private String facebookMessage;
	private String facebookImage;
	private String facebooklink;
	private Activity mContext;
	
	/**
	 * One shared instance is passed to every session open, so any state change from those opens
	 * reaches onSessionStateChange.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	
	
	/**
	 * Nothing is opened here; a session is created or reused only when a request method is called.
	 */
	public FacebookConnect(Activity context, String facebookApplicationId){
		mContext = context;
		this.facebookApplicationId = facebookApplicationId;
		
	}
	
	/**
	 * Reuses the active session if there is one. Otherwise it builds a session for
	 * facebookApplicationId and makes it active. A cached token is opened immediately. Every open
	 * passes statusCallback, which is what later runs the pending action.
	 */
	private void initializeSession(){
		Session session = Session.getActiveSession();
		if (session == null) {
			session = new Session.Builder(mContext).setApplicationId(facebookApplicationId).build();
			Session.setActiveSession(session);
			if(session.getState().equals(SessionState.CREATED_TOKEN_LOADED)){
				session.openForRead(new Session.OpenRequest(mContext).setCallback(statusCallback));
			}
		}
		// A session neither open nor closed, such as a freshly built one, is opened for read; a
		// closed one cannot be reopened and is replaced through openActiveSession, which may show
		// the login UI.
		if (!session.isOpened() && !session.isClosed()) {
			try {
				session.openForRead(new Session.OpenRequest(mContext).setCallback(statusCallback));
			} catch (UnsupportedOperationException e) {
				// A screen's UiLifecycleHelper opened the saved token on the main thread since the
				// check: the action runs now if open, or when the open it started ends.
				session.addCallback(statusCallback);
				handlePendingAction();
			}
		} else if(session.isClosed()){
			Session.openActiveSession(mContext, true, statusCallback);
		}
	}
	
	public void requestGraphQuery(String query, ResponseCallback callback){
		facebookGraphQuery = query;
		// Cleared so a bundle left by an earlier requestGraphQueryWithParameter call is not sent
		// when this query runs later through fetchGraphQuery.
		facebookGraphParameters = null;
		responseCallback = callback;
		action = PendingAction.REQUEST_GRAPH;
		Session session = Session.getActiveSession();
		if(session != null && session.isOpened()){
			fetchGraphQuery(session);
		}else{
			initializeSession();
		}
	}
	
	/**
	 * The parameters are stored with the query, so a deferred run after login, through
	 * fetchGraphQuery, sends them too.
	 */
	public void requestGraphQueryWithParameter(String query, Bundle parameters,ResponseCallback callback){
		facebookGraphQuery = query;
		facebookGraphParameters = parameters;
		responseCallback = callback;
		action = PendingAction.REQUEST_GRAPH;
		Session session = Session.getActiveSession();
		if(session != null && session.isOpened()){
			// With an open session this runs fetchGraphQueryWithParameter, which blocks the
			// calling thread and skips both the read_friendlists check and the access token suffix
			// that the deferred path applies.
			fetchGraphQueryWithParameter(session, parameters);
		}else{
			initializeSession();
		}
	}
	
	public void requestUserProfile(ResponseCallback callback){
		action = PendingAction.USER_PROFILE;
		responseProfileCallback = callback;
		Session session = Session.getActiveSession();
		if(session != null && session.isOpened()){
			fetchUserInfo(session);
		}else{
			initializeSession();
		}
	}
	
	/**
	 * The callback fires when a user or an error came back. When neither did, neither the callback
	 * nor the reset of action happens.
	 */
	protected void fetchUserInfo(Session session) {
		Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				if (user != null || response.getError() != null) {
					action = PendingAction.NONE;
					responseProfileCallback.onResult(user,response.getError());
				}
			}
		});
		Request.executeBatchAsync(request);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// There must be an active session, and the Activity has to call this from its own
		// onActivityResult so login and permission requests can complete.
		Session.getActiveSession().onActivityResult(mContext, requestCode, resultCode, data);
	}
	
	public void postMessage(String title, String message, String link,ResponseCallback callback){
		action = PendingAction.POST_STATUS_UPDATE;
		postMessageCallback = callback;
		facebookMessage = message;
		facebookTitle = title;
		facebooklink = link;
		
		Session session = Session.getActiveSession();

		// Unlike the other requests, a closed or missing session is opened for publishing with
		// publish_actions, and statusCallback then runs POST_STATUS_UPDATE through
		// handlePendingAction.
		if (session != null && session.isOpened()) {
			performPublish();
		} else {
			if (session == null) {
				session = new Session.Builder(mContext).setApplicationId(facebookApplicationId).build();
				Session.setActiveSession(session);
			}
			session.openForPublish(new Session.OpenRequest(mContext).setPermissions(PUBLISH_PERMISSIONS).setCallback(statusCallback));
		}
	}
	
	/**
	 * Called only from postMessage when the session is already open; after a permission request
	 * the action is run from the status callback, because action still holds POST_STATUS_UPDATE.
	 */
	protected void performPublish() {
		Session session = Session.getActiveSession();
		if (session != null) {
			if (hasPublishPermission()) {
				// We can do the action right away.
				handlePendingAction();
			} else {
				// We need to get new permissions, then complete the action when we get called back.
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mContext, PUBLISH_PERMISSIONS);
				session.requestNewPublishPermissions(newPermissionsRequest);
			}
		}
	}
	
	/**
	 * Without publish_actions this only records POST_PHOTO again and asks for nothing, so it runs
	 * after a later state change brings the permission.
	 */
	private void postPhoto(Session session) {
		if (hasPublishPermission()) {
			Bitmap image = BitmapFactory.decodeFile(facebookImage);
			Request request = Request.newUploadPhotoRequest(session, image, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					// The upload outcome is shown in an alert through showPublishResult rather
					// than passed to a ResponseCallback.
					showPublishResult(mContext.getString(R.string.com_facebook_dialogloginactivity_ok_button), response.getGraphObject(), response.getError());
				}
			});
			request.executeAsync();
		} else {
			action =  PendingAction.POST_PHOTO;
		}
	}
	
	/**
	 * Shows the feed dialog filled with the link, message and title stored by postMessage; the
	 * outcome goes to postMessageCallback, and an SDK exception is wrapped as a
	 * FacebookRequestError carrying its message.
	 */
	private void sendRequestDialog(Session session) {
		Bundle params = new Bundle();
		params.putString("link", facebooklink);
	    params.putString("description", facebookMessage);
	    params.putString("name", facebookTitle);
	    
	    WebDialog requestsDialog = (new WebDialog.FeedDialogBuilder(mContext,
	            session, params))
	            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

	                @Override
	                public void onComplete(Bundle values,
	                		FacebookException error) {
	                	if (error != null) {
	                		postMessageCallback.onResult(values,new FacebookRequestError(0, "", error.getMessage()));
	                    } else {
	                    	postMessageCallback.onResult(values,null);
	                    }
	                }
	            })
	            .build();
	    requestsDialog.show();
	}
	
	protected void fetchGraphQuery(Session session){
		// Assumes the query already has a query string: "me/friends?fields=name" becomes
		// "me/friends?fields=name&access_token=" plus the token.
		if(includeAccessToken){
			facebookGraphQuery += "&access_token=" + session.getAccessToken();
		}
		// Without read_friendlists the action is recorded again and the permission is requested;
		// when the session reports the change, handlePendingAction calls this method again.
		if(hasReadFriendsPermission()){
			final Request request = Request.newGraphPathRequest(session, facebookGraphQuery, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					GraphObject graphObject = response.getGraphObject();
					FacebookRequestError error = response.getError();
					responseCallback.onResult(graphObject,error);
				}
			});
			if (facebookGraphParameters != null) {
				request.setParameters(facebookGraphParameters);
			}
			
		    (new AsyncTask<Void, Void, Void>() {
		        @Override
		        protected Void doInBackground(Void... voids) {
		            Request.executeAndWait(request);
		            return null;
		        }
		    }).execute();
		}else{
			action = PendingAction.REQUEST_GRAPH;
			session.requestNewPublishPermissions(new Session.NewPermissionsRequest(mContext, READ_FRIENDS_PERMISSIONS));
		}
	}
	
	/**
	 * Builds a GET request for the stored query with the given parameters and no permission check;
	 * executeAndWait blocks the calling thread until the response and callback have run.
	 */
	protected void fetchGraphQueryWithParameter(Session session, Bundle parameters) {
	    Request request = new Request();
	    request.setParameters(parameters);
	    request.setSession(session);
	    request.setHttpMethod(HttpMethod.GET);
	    request.setGraphPath(facebookGraphQuery);
	    
	    request.setCallback(new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject graphObject = response.getGraphObject();
				FacebookRequestError error = response.getError();
				responseCallback.onResult(graphObject,error);
			}
		});
	    
	    Request.executeAndWait(request);
	}
	
	protected void fetchAuthentication(Session session) {
				
	}
	
	/**
	 * Dispatches the recorded action only while the session is open. Otherwise action stays set,
	 * so a later state change can run it. action is reset to NONE before a dispatch, so an action
	 * that first asks for a permission can set itself again to run when the permission arrives.
	 */
	private void handlePendingAction() {
		PendingAction previouslyPendingAction = action;
		Session session = Session.getActiveSession();
	    if(session.isOpened()){
	    	action = PendingAction.NONE;
	    	switch (previouslyPendingAction) {
			case AUTHENTICATION:
				fetchAuthentication(session);
				break;
			case USER_PROFILE:
				fetchUserInfo(session);
				break;
			case REQUEST_GRAPH:
				fetchGraphQuery(session);
				break;
			case POST_STATUS_UPDATE:
				sendRequestDialog(session);
				break;
			case POST_PHOTO:
				postPhoto(session);
				break;
			default:
				break;
			}
	    }
	}

	/**
	 * Forwards every session state change to onSessionStateChange.
	 */
	private class SessionStatusCallback implements Session.StatusCallback{
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
    }
	
	/**
	 * False when there is no active session as well as when the permission was not granted.
	 */
	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		return session != null && session.getPermissions().contains("publish_actions");
	}
	
	private boolean hasReadFriendsPermission() {
		Session session = Session.getActiveSession();
		return session != null && session.getPermissions().contains("read_friendlists");
	}
	
	private void onSessionStateChange(Session session, SessionState state,Exception exception) {
	    // Only cancel and authorization failures with an action pending are treated as a refusal;
	    // every other change goes to handlePendingAction, which does nothing unless the session is
	    // open.
	    if (action != PendingAction.NONE &&(exception instanceof FacebookOperationCanceledException ||exception instanceof FacebookAuthorizationException)) {
	        new AlertDialog.Builder(mContext)
	            .setTitle(R.string.com_facebook_loginview_cancel_action)
	            .setMessage(R.string.com_facebook_dialogloginactivity_ok_button)
	            .setPositiveButton(R.string.com_facebook_dialogloginactivity_ok_button, null)
	            .show();
	        action = PendingAction.NONE;
	    } else {
	        handlePendingAction();
	    }
	}
	
	/**
	 * Must be set before a request, and it affects only queries run through fetchGraphQuery.
	 */
	public void setIncludeAccessToken(boolean includeAccessToken) {
		this.includeAccessToken = includeAccessToken;
	}
	
	/**
	 * response is a GraphObject for graph queries, a GraphUser for the profile and a Bundle for
	 * the feed dialog; error is null when the call succeeded.
	 */
	public interface ResponseCallback{
		public void onResult(Object response, FacebookRequestError error);
	}
	
	/**
	 * On success the returned object is read through GraphObjectWithId to get the new post's id,
	 * which is formatted into the message with the given text.
	 */
	private void showPublishResult(String message, GraphObject result, FacebookRequestError error) {
		String title = null;
		String alertMessage = null;
		if (error == null) {
			title = mContext.getString(R.string.com_facebook_dialogloginactivity_ok_button);
			String id = result.cast(GraphObjectWithId.class).getId();
			alertMessage = mContext.getString(R.string.com_facebook_dialogloginactivity_ok_button, message, id);
		} else {
			title = mContext.getString(R.string.com_facebook_dialogloginactivity_ok_button);
			alertMessage = error.getErrorMessage();
		}

		new AlertDialog.Builder(mContext)
		    .setTitle(title)
		    .setMessage(alertMessage)
		    .setPositiveButton(R.string.com_facebook_dialogloginactivity_ok_button, null)
		    .show();
	}
	
	/**
	 * Typed view used with GraphObject.cast so the upload response's id property can be read
	 * through getId.
	 */
	private interface GraphObjectWithId extends GraphObject {
		String getId();
	}
	
}
