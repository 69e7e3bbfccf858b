/*
 * Signs the user in with Facebook using the application id from the launching intent, then opens a
 * stream.publish dialog with a fixed message. The activity is its own listener for both steps, so
 * onComplete runs after authorization and again after the post dialog.
 */
package old.com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class FacebookPostDialogActivity extends Activity implements Facebook.DialogListener {
	static String FACEBOOK_ID = "";

	private Facebook facebookClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras, and the id goes into a static field shared by
		// every instance, so each onCreate overwrites it.
		FACEBOOK_ID = extras.getString("facebookApplicationId");
		facebookClient = new Facebook(FACEBOOK_ID);
		facebookClient.authorize(this, new String[] { "publish_stream",
				"read_stream", "offline_access" }, -1,
				this);
	}

	@Override
	public void onComplete(Bundle values) {
		values.isEmpty();
		// A finished post dialog returns post_id, so its absence marks the authorization step;
		// only then is the dialog opened, which keeps it from reopening after a post.
		if (!values.containsKey("post_id")) {
			try {
				Bundle params = new Bundle();
				params.putString("message", "YOUR TEXT TO SHARE GOES HERE");
				facebookClient.dialog(this, "stream.publish", params, this);
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}

	@Override
	public void onFacebookError(FacebookError e) {
	}

	@Override
	public void onError(DialogError e) {
	}

	@Override
	public void onCancel() {
	}
}
