/*
 * Fetches service items from a remote AMF service, stores them locally and reads them back for the
 * screens. synchronize sends a request carrying a data version, and serviceDidFinishLoading writes
 * the returned rows through a CoreDataDAO before calling updateUIDelegate.done. findByContentId
 * and findByCategoryName query that local store, ordered by title. Every operation opens its own
 * DAO and closes it when finished.
 */
package br.com.brivavio.mobilesolution.component.service;

import android.content.Context;

import br.com.brivavio.mobilesolution.amf.AMFService;
import br.com.brivavio.mobilesolution.amf.AMFServiceDelegate;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.Component;
import br.com.brivavio.mobilesolution.core.CoreDataDAO;
import br.com.brivavio.mobilesolution.core.DataSynchDelegate;
import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;
import br.com.brivavio.mobilesolution.domain.service.valueobjects.ServiceItemVO;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;

import java.util.List;

public class ServiceComponent extends Component implements AMFServiceDelegate, DataSynchDelegate{	
	
	public ServiceComponent(Context context,String componentDefinitionCode,long contentComponentId,long contentId, UpdateUIDelegate updateUIDelegate){
		super(context, componentDefinitionCode, contentComponentId, contentId, updateUIDelegate);		
	}
	
	private CoreDataDAO<ServiceItemVO> getServiceDAO(){
		// A new DAO is created on each call, tied to the current user, this component's definition
		// code and SERVICE_DATABASE_VERSION; callers must close it.
		return new CoreDataDAO<ServiceItemVO>(this.context, this, new ServiceItemVO(), this.userDefaults.getCurrentUser(), super.getDefinitionCode(), ServiceComponent.SERVICE_DATABASE_VERSION);
	}
		
	@Override
	public void synchronize(long dataVersionInMobileDevice, String componentDefinitionCode){				
		// The device's version is first passed through getForceNeedSinchonizeVersion, and the
		// adjusted value is what gets sent to the server.
		this.getAllAvailableInfoItemsFromContentByReferenceVersion(this.getForceNeedSinchonizeVersion(dataVersionInMobileDevice),componentDefinitionCode);
	}
	
	private void getAllAvailableInfoItemsFromContentByReferenceVersion(long dataVersionInMobileDevice, String componentDefinitionCode){
		AMFService amfService=new AMFService(this);
		// The shared whois object is given this component code before it is sent with the call.
		this.whois.componentCode=componentDefinitionCode;
		amfService.call("serviceItemServiceMobile.getAllAvailableServiceItemsFromContentByReferenceVersion", this.whois, dataVersionInMobileDevice);
	}
	
	@Override
	public void serviceDidFinishLoading(String serviceName, Object result, Object... args) {
		synchronized(this){
			List<DataSynchRemoteData> remoteComponents =(List<DataSynchRemoteData>) result;
	        // A null or empty result skips the database write, but done is still called, so the
	        // screen reloads either way.
	        if(remoteComponents!=null && remoteComponents.size()>0){            
	        	CoreDataDAO<ServiceItemVO> 	dao=this.getServiceDAO();
	        	synchronized (this){	        		
	        		// Rows are inserted or updated with serviceItemId named as the identifying
	        		// field.
	        		dao.asynchInsertedUpdated(remoteComponents, null, true, "serviceItemId");
	        	}
	        	dao.close();
	        }
	        this.updateUIDelegate.done(null);
		}
	}
	
	@Override
	public List<ServiceItemVO> findByContentId(long contentId) {
		List<ServiceItemVO> data=null;
    	CoreDataDAO<ServiceItemVO> dao=this.getServiceDAO();
    	// The numeric id is bound as a string query argument, and results are sorted by title.
    	data=dao.findFromWhereClause("contentId=?", new String[]{contentId+""}, "title");
        dao.close();
		return data;
	}
	
	public List<ServiceItemVO> findByCategoryName(long contentId, String categoryName) {
		List<ServiceItemVO> data=null;
    	CoreDataDAO<ServiceItemVO> dao=this.getServiceDAO();
    	// Same query as findByContentId with an added exact match on the category name.
    	data=dao.findFromWhereClause("contentId=? AND categoryName=?", new String[]{contentId+"",categoryName}, "title");
        dao.close();
		return data;
	}
    
	public void setUpdateUIDelegate(UpdateUIDelegate updateUIDelegate) {
		this.updateUIDelegate = updateUIDelegate;
	}

	public static final String TAG="ServiceComponent";
	public static final String DEFINITION_CODE = "SERVICE";

	public static final int SERVICE_DATABASE_VERSION = 1;
	public static final int SERVICE_BUILD_VERSION = 1;	
	@Override
	public void synchDidFinishWithVersion(long dataVersion) {
		// Records the version reported when a sync finishes, so later syncs can start from it.
		this.saveLastVersionSynchronized(dataVersion);
	}	
}
