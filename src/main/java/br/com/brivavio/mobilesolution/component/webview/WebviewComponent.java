/*
 * Synchronizes webview items with a remote AMF service, stores them per user through CoreDataDAO
 * and reads them back by content id. synchronize sends an asynchronous call whose answer arrives
 * in serviceDidFinishLoading. That method writes non-empty results and then passes the raw result
 * to the UI delegate's done. getWebviewItemVO instead fetches one item with a blocking call and
 * needs no instance.
 */
package br.com.brivavio.mobilesolution.component.webview;

import android.content.Context;

import br.com.brivavio.mobilesolution.amf.AMFService;
import br.com.brivavio.mobilesolution.amf.AMFServiceDelegate;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.Component;
import br.com.brivavio.mobilesolution.core.CoreDataDAO;
import br.com.brivavio.mobilesolution.core.DataSynchDelegate;
import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;
import br.com.brivavio.mobilesolution.domain.webview.valueobjects.WebviewItemVO;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.foundation.domain.core.valueobjects.WhoisVO;

import java.util.List;

public class WebviewComponent extends Component implements AMFServiceDelegate, DataSynchDelegate {
	
	public static final int WEBVIEW_BUILD_VERSION = 1;
	public static final int WEBVIEW_DATABASE_VERSION = 1;
	public static final String TAG = "WebviewComponent";
	public static final String DEFINITION_CODE = "WEBVIEW";
	
	public WebviewComponent(Context context, String definitionCode, long contentComponentId, long contentId, UpdateUIDelegate updateUIDelegate) {
		super(context, definitionCode, contentComponentId, contentId, updateUIDelegate);
	}
	
	/**
	 * Built with the WEBVIEW definition code, zero ids and no UI delegate; setUpdateUIDelegate
	 * supplies one when needed.
	 */
	public WebviewComponent(Context context) {
        super(context, DEFINITION_CODE, 0L, 0L, null);
    }

	/**
	 * Builds a new DAO on each call, tied to the current user and definition code; each caller
	 * closes it.
	 */
	private CoreDataDAO<WebviewItemVO> getWebviewDAO() {
		return new CoreDataDAO<WebviewItemVO>(
				context, 
				this, 
				new WebviewItemVO(), 
				userDefaults.getCurrentUser(),  
				super.getDefinitionCode(), 
				WEBVIEW_BUILD_VERSION
		);
	}

	/* (non-Javadoc)
	 * @see br.com.brivavio.mobilesolution.component.domain.core.valueobjects.Component#synchronize(long, java.lang.String)
	 */
	@Override
	public void synchronize(long referenceVersionNumber, String componentDefinitionCode) {
		// The server receives the version returned by getForceNeedSinchonizeVersion, not the raw
		// reference number.
		this.getAllAvailableInfoItemsFromContentByReferenceVersion(getForceNeedSinchonizeVersion(referenceVersionNumber), componentDefinitionCode);
	}
	
	/**
	 * Get all available info items from content by reference version.
	 * 
	 * @param referenceVersionNumber
	 * @param componentDefinitionCode
	 */
	private void getAllAvailableInfoItemsFromContentByReferenceVersion(long referenceVersionNumber, String componentDefinitionCode) {
		AMFService service = new AMFService(this);
		
		// whois is shared state; componentCode is set just before the call so the request carries
		// this code.
		whois.componentCode = componentDefinitionCode;
		service.call("webviewItemServiceMobile.getAllAvailableWebviewItemsFromContentByReferenceVersion", 
				whois, 
				referenceVersionNumber);
	}	
	
	/**
	 * Fetches a single webview item from the remote service with a blocking call.
	 */
	public static WebviewItemVO getWebviewItemVO(Context context, long webviewItemVOId) {
		// The result is taken from syncCall's return value, so these callbacks do nothing.
		AMFServiceDelegate delegate = new AMFServiceDelegate() {
			
			@Override
			public void serviceDidFinishWithError(String serviceName, Object parameters, Exception exception) {
				
			}
			
			@Override
			public void serviceDidFinishLoading(String serviceName, Object result, Object... parameters) {
			}
		};
		AMFService service = new AMFService(delegate);
		
		// Uses the WhoisVO singleton instead of a component's whois, which lets this static method
		// run without an instance.
		Object obj = service.syncCall("webviewItemServiceMobile.getWebviewItemVO", WhoisVO.getInstance(), webviewItemVOId);
		
		// A null reply returns null; any other reply is cast to WebviewItemVO and throws
		// ClassCastException if it is of another type.
		if (obj != null) {
			WebviewItemVO result = (WebviewItemVO) obj;
			return result;
		} else {
			return null;
		}
		
		
	}

	/* (non-Javadoc)
	 * @see br.com.brivavio.mobilesolution.amf.AMFServiceDelegate#serviceDidFinishLoading(java.lang.String, java.lang.Object, java.lang.Object[])
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void serviceDidFinishLoading(String serviceName, Object result, Object... parameters) {
		
		List<DataSynchRemoteData> remoteComponents = (List<DataSynchRemoteData>) result;
		
		// Null or empty results skip the write, but done is still called.
		if (remoteComponents != null && remoteComponents.size() > 0) {
			
			final CoreDataDAO<WebviewItemVO> dao = getWebviewDAO();
			dao.asynchInsertedUpdated(remoteComponents, null, true, "webviewItemId");
            dao.close();
		}
		
		// The raw result is forwarded to the delegate, even when it is null or empty.
		updateUIDelegate.done(result);
	}

	@Override
	public List<WebviewItemVO> findByContentId(long contentId) {
		CoreDataDAO<WebviewItemVO> dao = this.getWebviewDAO();
		List<WebviewItemVO> list = dao.findFromWhereClause("contentId=?", 
				new String[] { contentId + "" }, "orderBy, name");
		dao.close();
		return list;
	}

	public void setUpdateUIDelegate(UpdateUIDelegate updateUIDelegate) {
		this.updateUIDelegate = updateUIDelegate;
	}

	public void synchDidFinishWithVersion(long version) {
		// Stores the version that the synchronization reached.
		this.saveLastVersionSynchronized(version);
	}


}
