/*
 * Fetches the application record and the client version with its menu items from an AMF service,
 * keeps local file copies of both, and reports results through delegates. Async replies return
 * through serviceDidFinishLoading or serviceDidFinishWithError, which route by the remote method
 * name. The async getApplication first delivers the cached copy on a background thread, and a lock
 * on this object plus a flag keep that copy from being sent after the server answer has been
 * cached. Every call sends the WhoisVO, whose local version the constructor sets from the
 * installed application code.
 */
package br.com.brivavio.mobilesolution.uikit.manager;

import android.content.Context;
import android.util.Log;

import br.com.brivavio.mobilesolution.amf.AMFService;
import br.com.brivavio.mobilesolution.amf.AMFServiceDelegate;
import br.com.brivavio.mobilesolution.core.NetwordFailException;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.foundation.domain.core.valueobjects.WhoisVO;
import br.com.brivavio.mobilesolution.uikit.utils.DeviceUtils;
import br.com.brivavio.mobilesolution.uikit.utils.LocalPersistence;
import br.com.brivavio.mobilesolution.uikit.valueobjects.AppMenuItemVO;
import br.com.brivavio.mobilesolution.uikit.valueobjects.ApplicationClientVersionVO;
import br.com.brivavio.mobilesolution.uikit.valueobjects.ApplicationVO;

import flex.messaging.io.amf.client.AMFConnection;
import flex.messaging.io.amf.client.exceptions.ClientStatusException;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Comparator;

public class ApplicationClientVersionManagement implements AMFServiceDelegate {

	public static final String TAG = "ApplicationClientVersionManagement";

	/**
	 * Created with this object as its delegate, so async results arrive in the two
	 * serviceDidFinish methods.
	 */
	private AMFService mAMFService;
	private Context mContext;
	private UpdateUIDelegate mUpdateUIDelegate;
	private ApplicationResultDelegate applicationResultDelegate;
	private ApplicationClientVersionDelegate mApplicationClientVersionDelegate;
	/**
	 * Obtained from WhoisVO.getInstance(); the constructor writes appLocalVersion into that
	 * instance and every remote call sends it.
	 */
	private WhoisVO whois = WhoisVO.getInstance();
	// Guarded by this. Set once the server result for getApplication has been written to the cache.
	private boolean applicationRemoteLoaded;
	
	public ApplicationClientVersionManagement( Context context ) {
		this.mContext = context;
		this.mAMFService = new AMFService(this, Constants.ENDPOINT_AMF);
		whois.appLocalVersion = DeviceUtils.getApplicationCode(this.mContext);
	}
	
	public ApplicationClientVersionManagement( Context context, ApplicationClientVersionDelegate applicationClientVersionDelegate ) {
		this( context );
		this.mApplicationClientVersionDelegate = applicationClientVersionDelegate;
	}
	
	public ApplicationClientVersionManagement( Context context, ApplicationClientVersionDelegate applicationClientVersionDelegate, UpdateUIDelegate updateUIDelegate ) {
		this( context, applicationClientVersionDelegate );
		this.mUpdateUIDelegate = updateUIDelegate;
	}
	
	public ApplicationVO getApplication() {
		// Maps the server's class name to the local ApplicationVO so the AMF reply deserializes
		// into it; the async overload registers the same alias.
		AMFConnection.registerAlias("br.com.brivavio.mobilesolution.domain.core.valueobjects.ApplicationVO", ApplicationVO.class.getName());
		ApplicationVO applicationVO = null;		
		
		try {
			// Blocks the calling thread; any exception is swallowed and the cached copy is read
			// instead.
			applicationVO = (ApplicationVO) this.mAMFService.syncCall("applicationService.getApplication", whois);
		} catch (Exception e) {
		}
		if (applicationVO==null) {
			applicationVO = (ApplicationVO) LocalPersistence.readObjectFromFile( this.mContext, ApplicationVO.NAME );
		}
		// The cache is rewritten with whatever was obtained, so a server result replaces the old
		// copy.
		LocalPersistence.witeObjectToFile(this.mContext, applicationVO, ApplicationVO.NAME);
		
		return applicationVO;
	}
	
	/**
	 * The delegate may get onResult twice. The first result is the cached copy from a background
	 * thread, skipped when the server has already answered, and the second comes from the server
	 * through serviceDidFinishLoading.
	 */
	public void getApplication(final ApplicationResultDelegate applicationResultDelegate) {
		// Overwrites the previous delegate, so a server answer to an earlier call goes to the
		// latest delegate.
		this.applicationResultDelegate = applicationResultDelegate;
		if (applicationResultDelegate != null ) {
			// Reset before the thread starts and the call is sent, so a true left by an earlier
			// request cannot suppress this request's cached result.
			synchronized (this) {
				applicationRemoteLoaded = false;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Reading the cache and calling the delegate under the same lock
					// serviceDidFinishLoading takes means the server result is cached and flagged
					// either wholly before or wholly after this delivery.
					synchronized (ApplicationClientVersionManagement.this) {
						if (!applicationRemoteLoaded) {
							ApplicationVO applicationVO = (ApplicationVO) LocalPersistence.readObjectFromFile( ApplicationClientVersionManagement.this.mContext, ApplicationVO.NAME );
							applicationResultDelegate.onResult("applicationService.getApplication", applicationVO);
						}
					}
				}
			}).start();
		}		
		
		AMFConnection.registerAlias("br.com.brivavio.mobilesolution.domain.core.valueobjects.ApplicationVO", ApplicationVO.class.getName());
		// With a null delegate only this call is made and no cached copy is delivered.
		this.mAMFService.call("applicationService.getApplication", whois);
	}
	
	public void loadApplicationClientVersion() {
		// Both aliases are registered because the version object carries a list of menu items; the
		// reply arrives in serviceDidFinishLoading.
		AMFConnection.registerAlias("br.com.brivavio.mobilesolution.domain.core.valueobjects.ApplicationClientVersionVO", "br.com.brivavio.mobilesolution.uikit.valueobjects.ApplicationClientVersionVO");
		AMFConnection.registerAlias("br.com.brivavio.mobilesolution.domain.core.valueobjects.AppMenuItemVO", "br.com.brivavio.mobilesolution.uikit.valueobjects.AppMenuItemVO");
		this.mAMFService.call("applicationClientVersionServiceMobile.loadApplicationClientVersion", whois, DeviceUtils.getApplicationCode(this.mContext));
	}
	
	/**
	 * Blocking variant: returns the server object directly without sorting or caching it, and
	 * exceptions from syncCall are not caught here.
	 */
	public ApplicationClientVersionVO syncLoadApplicationClientVersion() {
		AMFConnection.registerAlias("br.com.brivavio.mobilesolution.domain.core.valueobjects.ApplicationClientVersionVO", "br.com.brivavio.mobilesolution.uikit.valueobjects.ApplicationClientVersionVO");
		AMFConnection.registerAlias("br.com.brivavio.mobilesolution.domain.core.valueobjects.AppMenuItemVO", "br.com.brivavio.mobilesolution.uikit.valueobjects.AppMenuItemVO");
		ApplicationClientVersionVO applicationClientVersionVO = (ApplicationClientVersionVO) this.mAMFService.syncCall("applicationClientVersionServiceMobile.loadApplicationClientVersion", whois, DeviceUtils.getApplicationCode(this.mContext));			
		
		return applicationClientVersionVO;
	}
	
	@Override
	public void serviceDidFinishLoading(String metodo, Object resultado,
			Object... argumentos) {
		if ("applicationClientVersionServiceMobile.loadApplicationClientVersion".equals(metodo)) {
			saveLocalApplicationClientVersionVO(metodo, (ApplicationClientVersionVO) resultado);
		} else if ("applicationService.getApplication".equals(metodo)) {
			// The cache write and flag set share the lock with the cached-copy thread; the
			// delegate is called only after the lock is released.
			ApplicationVO applicationVO = (ApplicationVO) resultado;
			synchronized (this) {
				LocalPersistence.witeObjectToFile(this.mContext, applicationVO, ApplicationVO.NAME);
				applicationRemoteLoaded = true;
			}
			if (this.applicationResultDelegate != null) {
				this.applicationResultDelegate.onResult(metodo, applicationVO);
			}
		}
		
		// Called for every success. For client versions it can run before the background save has
		// finished.
		if (mUpdateUIDelegate != null) {
			mUpdateUIDelegate.done( resultado );
		}
	}
	
	/**
	 * Sorts the menu list in place by orderBy on the calling thread, then saves it and notifies the
	 * delegate on a new thread. The delegate therefore runs off the UI thread, and a null orderBy
	 * throws inside compareTo.
	 */
	private void saveLocalApplicationClientVersionVO( final String metodo, final ApplicationClientVersionVO applicationClientVersionVO ) {
		// ordena
		Collections.sort(applicationClientVersionVO.getAppMenuItemVOList(), new Comparator<AppMenuItemVO>() {
			@Override
			public int compare(AppMenuItemVO item1, AppMenuItemVO item2) {		       
				// Ascending by the natural order of orderBy, so values 3, 1, 2 become 1, 2, 3.
				return item1.getOrderBy().compareTo(item2.getOrderBy());
			}

		});
		new Thread(new Runnable() {			
			@Override
			public void run() {
				// This file key must match the one read by getLocalApplicationClientVersionVO.
				LocalPersistence.witeObjectToFile(ApplicationClientVersionManagement.this.mContext, applicationClientVersionVO, "applicationClientVersionVO");
				if( mApplicationClientVersionDelegate != null ) {
					ApplicationClientVersionManagement.this.mApplicationClientVersionDelegate.onResult(metodo, applicationClientVersionVO);
				}
			}
		}).start();
	}
	
	/**
	 * Returns the copy saved after the last successful loadApplicationClientVersion, read from the
	 * same file key.
	 */
	public ApplicationClientVersionVO getLocalApplicationClientVersionVO() {
		return (ApplicationClientVersionVO) LocalPersistence.readObjectFromFile( this.mContext, "applicationClientVersionVO" );
	}

	@Override
	public void serviceDidFinishWithError(String metodo, Object argumentos,
			Exception exception) {
		Log.e(TAG, "Houve um problema",exception);
		// The IOException test also matches the listed IOException subclasses, while
		// ClientStatusException is checked separately. Network failures are wrapped in
		// NetwordFailException; other exceptions are passed on as they are.
		if ( exception instanceof ClientStatusException || 
			 exception instanceof UnknownHostException || 
			 exception instanceof SocketTimeoutException || 
			 exception instanceof ConnectException || 
			 exception instanceof EOFException ||
			 exception instanceof IOException ) {
			
			// Only mUpdateUIDelegate hears about errors; the other two delegates get no call, and
			// without an update delegate the error is only logged.
			if (mUpdateUIDelegate != null) {
				mUpdateUIDelegate.error( new NetwordFailException(mContext, exception) );
			}
		} else {
			if (mUpdateUIDelegate != null) {
				mUpdateUIDelegate.error( exception );
			}
		}
	}

	public void setUpdateUIDelegate( UpdateUIDelegate updateUIDelegate ) {
		mUpdateUIDelegate = updateUIDelegate;
	}

	public void setApplicationClientVersionDelegate(
			ApplicationClientVersionDelegate applicationClientVersionDelegate) {
		this.mApplicationClientVersionDelegate = applicationClientVersionDelegate;
	}
	
	/**
	 * Receives both the cached and the server application from
	 * getApplication(ApplicationResultDelegate); the cached call comes on a background thread.
	 */
	public interface ApplicationResultDelegate {
		void onResult(String metodo, Object resultado);
	}
	
	/**
	 * Called on a background thread after the sorted client version has been written to the cache.
	 */
	public interface ApplicationClientVersionDelegate {
		void onResult(String metodo, Object resultado);
	}

}
