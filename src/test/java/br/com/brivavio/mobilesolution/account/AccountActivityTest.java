/*
 * Drives AccountActivity under Robolectric against the stub server, covering registration by
 * email, device confirmation, the offline error, resend and cancel, Facebook sign-in, profile
 * edits, extra addresses, logout, the profile picture and the about link. Each test calls start(),
 * opens a fresh activity with open(), and acts through click, type and register; click runs the
 * main looper so work posted by the click is done before the next assertion. Results that arrive
 * from other threads are waited for with await, awaitView or awaitCheckMailbox, which poll a
 * condition. The test then reads or edits the server's tables through server.table and
 * StubServer.find to play the account owner's side.
 */
package br.com.brivavio.mobilesolution.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.TestServer;
import br.com.brivavio.mobilesolution.aws.S3;
import br.com.brivavio.mobilesolution.component.ComponentScreens;
import br.com.brivavio.mobilesolution.content.ContentFragment;
import br.com.brivavio.mobilesolution.content.ContentScreens;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.foundation.UserDefaults;
import br.com.brivavio.mobilesolution.foundation.domain.core.valueobjects.WhoisVO;
import br.com.brivavio.mobilesolution.uikit.BrowserActivity;
import br.com.brivavio.mobilesolution.uikit.utils.LocalPersistence;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

	@Test
	public void registersANewAddressAndShowsTheProfileOnceItIsConfirmed() throws Exception {
		// Starts the server and points the app at it, with the device identifier the server later
		// records for this account.
		StubServer server = start();
		final AccountActivity activity = open().get();
		click(activity, R.id.accountEmailLoginButton);
		// This address is rejected on the screen, so the field shows the email_wrong error.
		type(activity, "novo@diabetes");
		click(activity, R.id.accountEmailRegisterButton);
		assertEquals(activity.getString(R.string.email_wrong), ((EditText) activity.findViewById(R.id.accountEmailToRegisterEditText)).getError());
		// The rejection happens before any request: the server has counted no registerNewAccount
		// call.
		assertEquals(0, ComponentScreens.calls(server, "accountServiceMobile.registerNewAccount"));

		// A well-formed address now goes to the server, which creates the account and records a
		// mail of kind "account".
		type(activity, "novo@diabetes.example");
		click(activity, R.id.accountEmailRegisterButton);
		awaitCheckMailbox(activity);
		// The account row the registration created; its first email entry is edited below to mark
		// it confirmed.
		Map<String, Object> account = StubServer.find(server.table("accounts"), "masterEmailAddress", "novo@diabetes.example");
		assertEquals("account", StubServer.find(server.table("sentEmails"), "emailAddress", "novo@diabetes.example").get("kind"));
		// the owner follows the link in the message; the screen's next lookup finds it confirmed
		((List<Map<String, Object>>) account.get("emails")).get(0).put("userAuthorizationResponseDate", "2013-11-14T09:00");
		// Polls until the profile shows, which happens once the screen's next lookup sees the
		// confirmation set on the server row.
		awaitView(activity, R.id.accountProfileEmailButton);
		assertEquals("novo@diabetes.example", text(activity, R.id.accountProfileEmailButton));
		// The signed-in user becomes the new account's id, stored as a string.
		assertEquals("" + account.get("id"), UserDefaults.getInstance().getCurrentUser());
		// no details yet: the placeholder picture shows
		assertEquals(View.VISIBLE, ((AsyncImageViewGroup) activity.findViewById(R.id.accountProfilePicture)).getImageView().getVisibility());
	}

	@Test
	public void aKnownAddressOnANewDeviceWaitsForTheOwnerToConfirmTheDevice() throws Exception {
		// Address of an account the stub data already holds (id 502), registered here from a
		// device it does not know.
		StubServer server = start();
		AccountActivity activity = open().get();
		register(activity, "bia@diabetes.example");
		awaitCheckMailbox(activity);
		Map<String, Object> account = StubServer.find(server.table("accounts"), "id", 502);
		// The device identifier set in start() is listed as pending for the account rather than as
		// one of its devices.
		assertEquals(Arrays.asList("test-device"), account.get("_pendingDevices"));
		// For a known address on a new device, the mail sent is of kind "device".
		assertEquals("device", StubServer.find(server.table("sentEmails"), "emailAddress", "bia@diabetes.example").get("kind"));
		((List<Object>) account.get("_pendingDevices")).clear();
		((List<Object>) account.get("_devices")).add("test-device");
		// Once the device is moved from _pendingDevices into _devices, the screen's next lookup
		// shows the profile with the stored full name.
		awaitView(activity, R.id.accountProfileFullNameText);
		assertEquals("Bia Lima", text(activity, R.id.accountProfileFullNameText));
	}

	@Test
	public void withoutTheServerTheFormStaysAndSaysSo() throws Exception {
		start();
		AccountActivity activity = open().get();
		// Replaces the AMF endpoint after the activity is open, so the registration request below
		// cannot reach a server.
		TestServer.pointAt(activity, TestServer.DEAD_ENDPOINT);
		register(activity, "novo@diabetes.example");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		// The failure is shown as the network_error toast, and the register button stays on screen
		// so the user can try again.
		assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.accountEmailRegisterButton).isShown());
	}

	@Test
	public void resendsTheConfirmationAndCancelsBackToTheFirstScreen() throws Exception {
		StubServer server = start();
		AccountActivity activity = open().get();
		register(activity, "novo@diabetes.example");
		awaitCheckMailbox(activity);
		// Resending sends a second mail to the same address; the toast names that address.
		click(activity, R.id.accountEmailResendButton);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "Enviado um novo email para novo@diabetes.example".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// One row for the first mail and one for the resent mail.
		assertEquals(2, StubServer.where(server.table("sentEmails"), "emailAddress", "novo@diabetes.example").size());

		// Cancel returns to the first screen and clears both cached files, so a later start does
		// not resume the pending registration.
		click(activity, R.id.accountEmailCancelButton);
		assertTrue(activity.findViewById(R.id.accountEmailLoginButton).isShown());
		assertNull(LocalPersistence.readObjectFromFile(activity, "emailInserted"));
		assertNull(LocalPersistence.readObjectFromFile(activity, "accountResponseVO"));
	}

	@Test
	public void afterAFacebookSignInMyContentsAreTheAccounts() throws Exception {
		start();
		AccountActivity activity = open().get();
		// the details Facebook gives once its login is done
		GraphUser user = GraphObject.Factory.create(new JSONObject("{\"id\": \"9001\", \"email\": \"ana@diabetes.example\"}"), GraphUser.class);
		((LoginButton) activity.findViewById(R.id.accountFacebookLoginButton)).getUserInfoChangedCallback().onUserInfoFetched(user);
		awaitView(activity, R.id.accountProfileEmailButton);
		// The Facebook email matches the account with id 501, which becomes the current user.
		assertEquals("501", UserDefaults.getInstance().getCurrentUser(activity));

		// my contents, opened next in the same run
		ContentFragment contents = ContentScreens.show(ContentFragment.createInstance(0, "1", "UA-1"), new Intent());
		final ListView list = (ListView) contents.getView().findViewById(android.R.id.list);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ContentScreens.names(list).equals(Arrays.asList("Simposio de Insulina"));
			}
		});
	}

	@Test
	public void profileEditsAreSavedOnPauseAndComeBackOnTheNextLoad() throws Exception {
		StubServer server = start();
		ActivityController<AccountActivity> controller = open();
		// signIn returns once the profile is shown, so the fields below already hold the server's
		// details.
		final AccountActivity activity = signIn(controller.get(), "ana@diabetes.example");
		assertEquals("Ana Souza", text(activity, R.id.accountProfileFullNameText));
		((EditText) activity.findViewById(R.id.accountProfileFullNameText)).setText("Ana S. Lima");
		((EditText) activity.findViewById(R.id.accountProfileCompanyText)).setText("Hospital Central");
		((EditText) activity.findViewById(R.id.accountProfileLocationText)).setText("Olinda");
		// the screen takes its copy again once the server has the details
		final Object copy = activity.accountResponseVO;
		// Pausing is what sends the edits to the server; stop and destroy finish the activity's
		// life.
		controller.pause().stop().destroy();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Compared by reference: the screen replaces its object with a new one when the
				// server's reply arrives.
				return activity.accountResponseVO != copy;
			}
		});
		// The server row holds the edited full name.
		Map<String, Object> details = (Map<String, Object>) StubServer.find(server.table("accounts"), "id", 501).get("accountDetails");
		assertEquals("Ana S. Lima", details.get("fullName"));

		// a new screen without the cached copy: the load brings the details back
		LocalPersistence.witeObjectToFile(activity, null, "accountResponseVO");
		AccountActivity again = open().get();
		awaitView(again, R.id.accountProfileFullNameText);
		assertEquals("Ana S. Lima", text(again, R.id.accountProfileFullNameText));
		assertEquals("Hospital Central", text(again, R.id.accountProfileCompanyText));
		assertEquals("Olinda", text(again, R.id.accountProfileLocationText));
	}

	@Test
	public void addsAValidEmailAndRemovesAnother() throws Exception {
		StubServer server = start();
		final AccountActivity activity = signIn(open().get(), "ana@diabetes.example");
		// Starts with one row in the profile's email list.
		assertEquals(1, emailRows(activity).getChildCount());
		click(activity, R.id.accountProfileAddEmailButton);
		// "ana@casa" is refused on the device: a toast with email_wrong and no
		// addNewEmailToUserAccount call reach the server.
		AlertDialog dialog = addEmail("ana@casa");
		assertEquals(activity.getString(R.string.email_wrong), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ComponentScreens.calls(server, "accountServiceMobile.addNewEmailToUserAccount"));
		// After the refusal, the latest dialog is no longer the one just used; the next addEmail
		// types into that latest one.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);

		// A valid address reaches the server and the list grows to two rows.
		addEmail("ana@casa.example");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return emailRows(activity).getChildCount() == 2;
			}
		});
		Map<String, Object> account = StubServer.find(server.table("accounts"), "id", 501);
		List<Map<String, Object>> emails = (List<Map<String, Object>>) account.get("emails");
		// The server appends the new address at index 2 of the account's emails list.
		assertEquals("ana@casa.example", emails.get(2).get("emailAddress"));

		View row = emailRows(activity).getChildAt(0);
		assertEquals("ana.souza@clinica.example", ((TextView) row.findViewById(R.id.accountProfileEmailItemText)).getText().toString());
		// Removes the first row's address through its remove button.
		row.findViewById(R.id.accountProfileEmailItemRemoveButton).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return emailRows(activity).getChildCount() == 1;
			}
		});
		// emails was taken before the removal; finding nothing in it shows the server removed the
		// entry from that same list.
		assertNull(StubServer.find(emails, "emailAddress", "ana.souza@clinica.example"));
		// The remaining row is the address added above.
		assertEquals("ana@casa.example", ((TextView) emailRows(activity).getChildAt(0).findViewById(R.id.accountProfileEmailItemText)).getText().toString());
	}

	@Test
	public void logoutTakesTheDeviceOutOfTheAccountAfterConfirming() throws Exception {
		StubServer server = start();
		final AccountActivity activity = signIn(open().get(), "ana@diabetes.example");
		click(activity, R.id.accountProfileLogoutButton);
		// Logout asks first, naming the signed-in address.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Deseja sair da conta ana@diabetes.example neste aparelho?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitView(activity, R.id.accountEmailLoginButton);
		// Confirming takes the test device out of the account's devices on the server.
		assertFalse(((List<?>) StubServer.find(server.table("accounts"), "id", 501).get("_devices")).contains("test-device"));
		// The current user goes back to "0" and the cached account is cleared.
		assertEquals("0", UserDefaults.getInstance().getCurrentUser());
		assertNull(LocalPersistence.readObjectFromFile(activity, "accountResponseVO"));
	}

	@Test
	public void takenPictureGoesToS3AndBecomesTheProfilePicture() throws Exception {
		StubServer server = start();
		final AccountActivity activity = signIn(open().get(), "ana@diabetes.example");
		activity.findViewById(R.id.accountProfileTakePictureButton).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivity();
		// The take-picture button starts the camera with the image-capture action.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap thumbnail = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// Answers the camera request with a 40 by 30 bitmap in the "data" extra.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
		// Polls the server's count of updateAccountDetails calls for up to 15 seconds; on timeout
		// the loop just ends and the assertions below decide.
		for (long end = System.currentTimeMillis() + 15000; ComponentScreens.calls(server, "accountServiceMobile.updateAccountDetails") == 0 && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		Map<String, Object> details = (Map<String, Object>) StubServer.find(server.table("accounts"), "id", 501).get("accountDetails");
		final String photo = (String) details.get("userPhotoURL");
		// The stored picture address lies under the account's folder, 501, in the mobapp-test
		// bucket.
		assertTrue(photo, photo.startsWith("http://s3.amazonaws.com/mobapp-test/accounts/501/pictureProfile"));
		// the redrawn profile shows the picture fetched back from S3
		await(new Callable<Boolean>() {
			public Boolean call() {
				AsyncImageViewGroup picture = (AsyncImageViewGroup) activity.findViewById(R.id.accountProfilePicture);
				// Checks the view's URL, that a drawable was loaded and that it is on screen.
				return photo.equals(picture.getUrl()) && picture.getImageView().getDrawable() != null && picture.getImageView().isShown();
			}
		});
	}

	@Test
	public void aboutOpensTheAboutPage() throws Exception {
		start();
		AccountActivity activity = open().get();
		// The about entry is found by its "about" tag anywhere in the window.
		activity.getWindow().getDecorView().findViewWithTag("about").performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
		// The browser gets the page address in "actionUrl" and the banner drawable in
		// "bannerResource".
		assertEquals("http://templates.example/infoApp/info_android.html", intent.getStringExtra("actionUrl"));
		assertEquals(R.drawable.ic_eventweek, intent.getIntExtra("bannerResource", 0));
	}

	@Test
	public void facebookButtonsHandTheSignInToTheSdk() throws Exception {
		start();
		AccountActivity activity = open().get();
		click(activity, R.id.accountFacebookLoginButton);
		// Without a session, the first screen's Facebook button starts the SDK's LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Clears the session again before reopening, so the profile's button also starts from no
		// session.
		Session.setActiveSession(null);
		activity = signIn(open().get(), "ana@diabetes.example");
		View button = activity.findViewById(R.id.accountProfileFacebookLoginButton);
		// The profile's Facebook button is drawn from the facebook_login_border drawable.
		assertEquals(R.drawable.facebook_login_border, shadowOf(button.getBackground()).getCreatedFromResId());
		click(activity, R.id.accountProfileFacebookLoginButton);
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Shared start for every test: ComponentScreens.start, then the device and session state set
	 * below.
	 */
	static StubServer start() throws Exception {
		StubServer server = ComponentScreens.start();
		// as the start's device registration leaves it, in a new run without a Facebook session
		WhoisVO.getInstance().deviceUniqueIdentifier = "test-device";
		Session.setActiveSession(null);
		return server;
	}

	/** As NoCreateAccountFragment starts it. */
	static ActivityController<AccountActivity> open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class);
		intent.putExtra("facebookApplicationId", Constants.FACEBOOK_APPLICATION_ID);
		return Robolectric.buildActivity(AccountActivity.class, intent).setup();
	}

	/**
	 * Returns only after the profile's email button is shown, so it suits addresses that lead
	 * straight to the profile with no mail step.
	 */
	static AccountActivity signIn(AccountActivity activity, String email) throws Exception {
		register(activity, email);
		awaitView(activity, R.id.accountProfileEmailButton);
		return activity;
	}

	/**
	 * Opens the email form, types the address and submits it.
	 */
	static void register(AccountActivity activity, String email) {
		click(activity, R.id.accountEmailLoginButton);
		type(activity, email);
		click(activity, R.id.accountEmailRegisterButton);
	}

	/**
	 * Waits until the resend button is visible, then checks that the notification asks the user to
	 * check the mailbox.
	 */
	static void awaitCheckMailbox(final AccountActivity activity) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				View resend = activity.findViewById(R.id.accountEmailResendButton);
				return resend != null && resend.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(activity.getString(R.string.check_mail_box), text(activity, R.id.accountEmailNotificationText));
	}

	/**
	 * isShown also needs every parent visible, so a view on a hidden page does not count.
	 */
	static void awaitView(final AccountActivity activity, final int id) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(id) != null && activity.findViewById(id).isShown();
			}
		});
	}

	/**
	 * Delegates to ComponentScreens.await.
	 */
	static void await(Callable<Boolean> condition) throws Exception {
		ComponentScreens.await(condition);
	}

	static void click(AccountActivity activity, int id) {
		// Idles the main looper after the click so the work it posts is done on return.
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Always types into the registration address field, whatever screen is showing.
	 */
	static void type(AccountActivity activity, String text) {
		((EditText) activity.findViewById(R.id.accountEmailToRegisterEditText)).setText(text);
	}

	static String text(AccountActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static LinearLayout emailRows(AccountActivity activity) {
		return (LinearLayout) activity.findViewById(R.id.accountProfileEmailsContainer);
	}

	/**
	 * Works on the latest alert dialog, so the caller must have just opened the add-email dialog;
	 * it types, confirms and idles the main looper, then returns the dialog it used.
	 */
	static AlertDialog addEmail(String email) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.accountProfileDialogEmailEditText)).setText(email);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return dialog;
	}
}
