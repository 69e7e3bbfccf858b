/*
 * Drives the client's account workflow over AMF remoting. Each public request method sends a named
 * accountServiceMobile call with the shared whois object as its first argument. The AMFService
 * created for that call reports back to this same instance through serviceDidFinishLoading or
 * serviceDidFinishWithError. Success is dispatched by comparing service name strings: a non-null
 * AccountResponseVO is cached under the key "accountResponseVO" and turned into AccountDelegate
 * callbacks, while failures go to the UpdateUIDelegate. Some responses chain further calls: a
 * finished registerNewAccount triggers loadAccount, and a loaded account with status code 3
 * triggers addNewDeviceToUserAccount.
 */
package br.com.brivavio.mobilesolution.account;

import android.content.Context;
import android.util.Log;

import br.com.brivavio.mobilesolution.account.domain.core.valueobjects.AccountResponseVO;
import br.com.brivavio.mobilesolution.amf.AMFService;
import br.com.brivavio.mobilesolution.amf.AMFServiceDelegate;
import br.com.brivavio.mobilesolution.core.NetwordFailException;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.foundation.UserDefaults;
import br.com.brivavio.mobilesolution.foundation.domain.core.valueobjects.WhoisVO;
import br.com.brivavio.mobilesolution.uikit.utils.LocalPersistence;

import flex.messaging.io.amf.client.AMFConnection;
import flex.messaging.io.amf.client.exceptions.ClientStatusException;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class AccountManagement implements AMFServiceDelegate {
	
	/**
	 * Sent as the first argument of every call below. Its accountId is set by updateAccountDetails
	 * and by status code 2, and cleared after removeDevice, so later calls carry that value.
	 */
	private WhoisVO whois = WhoisVO.getInstance();		
	/**
	 * Receives the current user id as text when a loaded account reports status code 2.
	 */
	private UserDefaults userDefaults = UserDefaults.getInstance();
	private Context mContext;
	
	private UpdateUIDelegate updateUIDelegate;
	/**
	 * Set only by the three-argument constructor, yet every success branch of
	 * serviceDidFinishLoading and proccessAccountVOStatus calls it.
	 */
	private AccountDelegate accountDelegate;
	
	public static final String TAG = "AccountManagement";
	
	
	/*
	 * =======================================================================================================
	 * Account API Delegate Methods 
	 * =======================================================================================================
	 */
	
	public interface AccountDelegate {
		/**
		 * Called with the loaded response for status code 2.
		 */
		void accountDidRegister(AccountResponseVO accountVO);
		void accountDeviceNotRegistered(AccountResponseVO accountVO);
		void accountDidSynchronize();
		void accountDidRemoveDevice();
		void accountDidRegisterByFacebook(AccountResponseVO accountVO);
		/**
		 * Called when addNewDeviceToUserAccount or its WithoutConfirmation variant finishes with a
		 * null result.
		 */
		void accountAddedDevice();
		void accountDidSwitchAccount();
		void accountNotRegistered(AccountResponseVO accountVO);		
		/**
		 * Called for both status codes 1 and 4, which this class does not tell apart.
		 */
		void accountWaitingConfirmation(AccountResponseVO accountVO);
		/**
		 * Receives obj[1], the address that was passed to addNewEmailToUserAccount.
		 */
		void accountDidAddNewEmailToUserAccount(String emailAddress);
		void accountDidRemoveEmailFromUserAccount(String emailAddress);
		void accountDidAddNewDeviceToUserAccountWithoutConfirmation();
		void accountServiceConnectionIsNotAvailable();
		void accountDidResendEmail();
		void accountEmailWaitingConfirmation(AccountResponseVO vo);
		void accountServiceDidFinishWithError(Exception e);
	}
	
	/*
	 * =======================================================================================================
	 * Constructors Methods 
	 * =======================================================================================================
	 */
	
	public AccountManagement(Context context, UpdateUIDelegate delegate) {		
		this.mContext = context;
		this.updateUIDelegate = delegate;
		
		// Registers alias pairs that link the account-package names of the four value types to the
		// names without the account segment, so AMF can map these objects between the two.
		// registerAlias is static, so every new instance repeats the same registrations.
		AMFConnection.registerAlias("br.com.brivavio.mobilesolution.account.domain.core.valueobjects.AccountResponseVO", 
									"br.com.brivavio.mobilesolution.domain.core.valueobjects.AccountResponseVO");
		
		AMFConnection.registerAlias("br.com.brivavio.mobilesolution.account.domain.core.entity.Account", 
									"br.com.brivavio.mobilesolution.domain.core.entity.Account");
		
		AMFConnection.registerAlias("br.com.brivavio.mobilesolution.account.domain.core.entity.AccountDetails", 
									"br.com.brivavio.mobilesolution.domain.core.entity.AccountDetails");
		
		AMFConnection.registerAlias("br.com.brivavio.mobilesolution.account.domain.core.entity.AccountEmail", 
									"br.com.brivavio.mobilesolution.domain.core.entity.AccountEmail");
	}
	
	
	/**
	 * Same as the two-argument form, but also sets the AccountDelegate that success responses are
	 * dispatched to.
	 */
	public AccountManagement(Context context, UpdateUIDelegate delegate, AccountDelegate accountDelegate) {		
		this.mContext = context;
		this.updateUIDelegate = delegate;
		this.accountDelegate = accountDelegate;
		
		AMFConnection.registerAlias("br.com.brivavio.mobilesolution.account.domain.core.valueobjects.AccountResponseVO", 
									"br.com.brivavio.mobilesolution.domain.core.valueobjects.AccountResponseVO");
		
		AMFConnection.registerAlias("br.com.brivavio.mobilesolution.account.domain.core.entity.Account", 
									"br.com.brivavio.mobilesolution.domain.core.entity.Account");
		
		AMFConnection.registerAlias("br.com.brivavio.mobilesolution.account.domain.core.entity.AccountDetails", 
									"br.com.brivavio.mobilesolution.domain.core.entity.AccountDetails");
		
		AMFConnection.registerAlias("br.com.brivavio.mobilesolution.account.domain.core.entity.AccountEmail", 
									"br.com.brivavio.mobilesolution.domain.core.entity.AccountEmail");
	}
	
	

	/*
	 * =======================================================================================================
	 * AMF Management Methods 
	 * =======================================================================================================
	 */	
	
	public void registerNewAccount(String masterEmailAddress) {		
		// A fresh AMFService is created per request with this instance as its delegate; the reply
		// arrives in serviceDidFinishLoading under the same service name string.
		AMFService amfService = new AMFService(this);
		// When this call finishes with a null result, serviceDidFinishLoading reloads the account
		// using obj[1], which is masterEmailAddress here.
		amfService.call("accountServiceMobile.registerNewAccount", whois, masterEmailAddress);
	}
	
			
	public void registerNewAccountFromFacebook(String masterEmailAddress, String facebookUID, String facebookAccessToken) {		
		AMFService amfService = new AMFService(this);
		amfService.call("accountServiceMobile.registerNewAccountFromFacebook", whois, masterEmailAddress, facebookUID, facebookAccessToken);
	}	
		

	public void loadAccount(String masterEmail) {		
		// A null email sends nothing, and no callback follows.
		if(masterEmail != null) {
			AMFService amf = new AMFService(this);
			amf.call("accountServiceMobile.loadAccount", whois, masterEmail);
		}		
	}
	
	
	public void updateAccountDetails(long accountId, String userPhoto, String fullName, String nickname, String company, String position, String location, String phoneNumber, String password, String facebookUID, String facebookAccessToken) {
		AMFService amf = new AMFService(this);
		// Stored on the shared whois before the call so the server receives it; it stays set for
		// later requests.
		whois.accountId = accountId;		
		// Argument order matters: on success, obj[1], obj[2], obj[4] and obj[6] (photo, full name,
		// company, location) are copied into the cached account.
		amf.call("accountServiceMobile.updateAccountDetails", whois, userPhoto, fullName, nickname, company, position, location, phoneNumber, password, facebookUID, facebookAccessToken);
	}
	
	
	public void addNewDeviceToUserAccount(String emailTarget) {
		AMFService amf = new AMFService(this);
		// Also invoked automatically with the master email when a loaded account has status code
		// 3.
		amf.call("accountServiceMobile.addNewDeviceToUserAccount", whois, emailTarget);	
	}
	
	
	public void addNewEmailToUserAccount(String email) {
		AMFService amf = new AMFService(this);
		amf.call("accountServiceMobile.addNewEmailToUserAccount", whois, email);	
	}


	public void remEmailFromUserAccount(String masterEmail) {
		AMFService amf = new AMFService(this);
		amf.call("accountServiceMobile.remEmailFromUserAccount", whois, masterEmail);	
		
	}
	
	
	public void resendNewAccountConfirmation(String email) {
		AMFService amf = new AMFService(this);
		amf.call("accountServiceMobile.resendNewAccountConfirmation", whois, email);	
	}
	
	
	public void resendNewEmailConfirmation(String email) {
		AMFService amf = new AMFService(this);
		amf.call("accountServiceMobile.resendNewEmailConfirmation", whois, email);	
	}
	
	
	public void removeDevice() {
		AMFService amf = new AMFService(this);
		// Sends only whois; on a null result the cached account is overwritten with null and
		// whois.accountId is cleared.
		amf.call("accountServiceMobile.removeDevice", whois);	
	}	

	
	/**
	 * The code reads obj as the arguments given to call, with whois at index 0, so obj[1] is the
	 * first argument after it.
	 */
	@Override
	public void serviceDidFinishLoading(String serviceName, Object result, Object... obj) {
		// A non-null result is cast to AccountResponseVO and cached whatever the service, and only
		// loadAccount and Facebook registration act on it further. A null result falls to the name
		// chain below, which is how the remaining services report success.
		if(result != null) {
			AccountResponseVO accountVO = null;		
			accountVO = (AccountResponseVO) result;		
			LocalPersistence.witeObjectToFile(this.mContext, result, "accountResponseVO");
						
			if("accountServiceMobile.loadAccount".equals(serviceName)) {
				this.proccessAccountVOStatus(accountVO);				
			} else if("accountServiceMobile.registerNewAccountFromFacebook".equals(serviceName)) {
				accountDelegate.accountDidRegisterByFacebook(accountVO);
			}

		} else if("accountServiceMobile.registerNewAccount".equals(serviceName)) {
			// Aguardando confirmação.	
			this.loadAccount((String)obj[1]);
		} else if("accountServiceMobile.registerNewAccountWithDeviceWithoutConfirmation".equals(serviceName)) {
						
		} else if("accountServiceMobile.resendNewAccountConfirmation".equals(serviceName)) {
			accountDelegate.accountDidResendEmail();
			
		} else if("accountServiceMobile.addNewEmailToUserAccount".equals(serviceName)) {
			accountDelegate.accountDidAddNewEmailToUserAccount((String)obj[1]);			
		}
		
		else if("accountServiceMobile.addNewDeviceToUserAccountWithoutConfirmation".equals(serviceName)) {
			accountDelegate.accountAddedDevice();
		}
				
		else if("accountServiceMobile.addNewDeviceToUserAccount".equals(serviceName)) {
			accountDelegate.accountAddedDevice();			
		}
		
		else if("accountServiceMobile.removeDevice".equals(serviceName)) {
			// Writes null over the cached account before the delegate hears of the removal.
			LocalPersistence.witeObjectToFile(this.mContext, null, "accountResponseVO");
			
			// Forget the account bound to this device.
			whois.accountId = null;
			
			accountDelegate.accountDidRemoveDevice();
		}
		
		else if("accountServiceMobile.remEmailFromUserAccount".equals(serviceName)) {
			accountDelegate.accountDidRemoveEmailFromUserAccount((String)obj[1]);
		}
		
		else if("accountServiceMobile.updateAccountDetails".equals(serviceName)) {			
			// Patches the locally cached account instead of reloading it from the server.
			AccountResponseVO accountResponseVO = (AccountResponseVO) LocalPersistence.readObjectFromFile(mContext, "accountResponseVO");
			
			// If nothing is cached, or the cache holds no user account, the update is not applied
			// locally and accountDidSynchronize is not called.
			if(accountResponseVO != null && accountResponseVO.getUserAccount() != null) {			
				accountResponseVO.getUserAccount().getAccountDetails().setUserPhotoURL((String)obj[1]);
				accountResponseVO.getUserAccount().getAccountDetails().setFullName((String)obj[2]);
				// Index 4 is company because obj[3] is the nickname, which is not copied;
				// position, phone and password at indexes 5, 7 and 8 are skipped as well.
				accountResponseVO.getUserAccount().getAccountDetails().setCompany((String)obj[4]);
				accountResponseVO.getUserAccount().getAccountDetails().setLocation((String)obj[6]);
				LocalPersistence.witeObjectToFile(mContext, accountResponseVO, "accountResponseVO");
				accountDelegate.accountDidSynchronize();
			}
		}
			
	}

	
	/*
	 * Method to process the status of account on the lib framework.
	 */
	private void proccessAccountVOStatus(AccountResponseVO accountVO) {				
		if(accountVO != null) {
			// Codes outside 0 to 5 match no case, so nothing happens; code 3 leads to another
			// server call rather than a callback.
			switch(accountVO.getStatusCode()) {
				case 0:
					accountDelegate.accountNotRegistered(accountVO);
					break;
					
				case 1:
					accountDelegate.accountWaitingConfirmation(accountVO);
					break;
					
				case 2:
					// The delegate runs first, so it still sees the accountId and current user
					// from before this response.
					accountDelegate.accountDidRegister(accountVO);
					
					whois.accountId = accountVO.getUserAccount().getId();
					// Stored as a decimal string, e.g. id 42L becomes "42".
					userDefaults.setCurrentUser("" + accountVO.getUserAccount().getId());
					break;
					
				case 3:
					// Asks for this device to be added under the account's master email;
					// completion surfaces as accountAddedDevice.
					addNewDeviceToUserAccount(accountVO.getUserAccount().getMasterEmailAddress());
					break;
					
				case 4:
					accountDelegate.accountWaitingConfirmation(accountVO);
					break;
					
				case 5:
					accountDelegate.accountEmailWaitingConfirmation(accountVO);
					break;
			}
		}		
	}
	
	
	@Override
	public void serviceDidFinishWithError(String serviceName, Object result, Exception fault) {
		Log.e(TAG, "Houve um problema", fault);
		
		// The IOException test alone covers the UnknownHostException, SocketTimeoutException,
		// ConnectException and EOFException checks, since all four are its subclasses. These
		// faults and ClientStatusException are wrapped in a NetwordFailException built with the
		// context.
		if(fault instanceof ClientStatusException || fault instanceof UnknownHostException || fault instanceof SocketTimeoutException 
		   || fault instanceof ConnectException || fault instanceof EOFException || fault instanceof IOException) {		
			this.updateUIDelegate.error(new NetwordFailException(mContext, fault));
		} 
		
		else {			
			// Any other fault type reaches the UI delegate unchanged.
			this.updateUIDelegate.error(fault);
		}
	}
	
}
