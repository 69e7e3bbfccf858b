/*
 * Synchronizes venue items for one content with a remote AMF service and reads them back from a
 * per-user local store through CoreDataDAO. synchronize sends the remote call, and
 * serviceDidFinishLoading receives the list and hands it to the DAO's asynchInsertedUpdated with a
 * where clause on the content id. It then calls done on the UI delegate, which VenueActivity
 * answers by querying findByContentId. Every DAO use opens a fresh instance and closes it
 * afterwards.
 */
package br.com.brivavio.mobilesolution.component.venue;

import android.content.Context;

import br.com.brivavio.mobilesolution.amf.AMFService;
import br.com.brivavio.mobilesolution.amf.AMFServiceDelegate;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.Component;
import br.com.brivavio.mobilesolution.core.CoreDataDAO;
import br.com.brivavio.mobilesolution.core.DataSynchDelegate;
import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;
import br.com.brivavio.mobilesolution.domain.venue.valueobjects.VenueItemVO;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;

import java.util.List;

public class VenueComponent extends Component implements AMFServiceDelegate, DataSynchDelegate {

	
	public static final int VENUE_BUILD_VERSION = 1;
	public static final int VENUE_DATABASE_VERSION = 1;
	public static final String TAG = "VenueComponent";
	public static final String DEFINITION_CODE = "VENUE";
	
	public VenueComponent(Context context, String definitionCode, long contentComponentId, long contentId, UpdateUIDelegate updateUIDelegate) {
		super(context, definitionCode, contentComponentId, contentId, updateUIDelegate);
	}
	
	/**
	 * Builds a new DAO on every call, bound to the current user and this component's definition
	 * code; each caller closes it.
	 */
	private CoreDataDAO<VenueItemVO> getVenueDAO() {
		return new CoreDataDAO<VenueItemVO>(
				context, 
				this, 
				new VenueItemVO(), 
				userDefaults.getCurrentUser(),  
				super.getDefinitionCode(), 
				VENUE_BUILD_VERSION
		);
	}

	/* (non-Javadoc)
	 * @see br.com.brivavio.mobilesolution.component.domain.core.valueobjects.Component#synchronize(long, java.lang.String)
	 */
	@Override
	public void synchronize(long referenceVersionNumber, String componentDefinitionCode) {
		// The reference version is first passed through getForceNeedSinchonizeVersion, and its
		// return value is what the server receives.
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
		
		// whois is shared component state; its componentCode is overwritten just before the call
		// so the request carries the code passed to synchronize.
		whois.componentCode = componentDefinitionCode;
		service.call("venueItemServiceMobile.getAllAvailableVenueItemsFromContentByReferenceVersion", 
				whois, 
				referenceVersionNumber);
	}	
	
	/* (non-Javadoc)
	 * @see br.com.brivavio.mobilesolution.amf.AMFServiceDelegate#serviceDidFinishLoading(java.lang.String, java.lang.Object, java.lang.Object[])
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void serviceDidFinishLoading(String serviceName, Object result, Object... parameters) {
		
		List<DataSynchRemoteData> remoteObjects = (List<DataSynchRemoteData>) result;
		
		// A null or empty result skips the local write but still falls through to done.
		if (remoteObjects != null && remoteObjects.size() > 0) {
			
			final CoreDataDAO<VenueItemVO> dao = getVenueDAO();
			// The where clause is built from the contentId held in whois, for example " WHERE
			// contentId=42 ".
			dao.asynchInsertedUpdated(remoteObjects, " WHERE contentId=" + whois.contentId + " " , true, "venueItemId");
            dao.close();
		}
		
		// done receives null rather than the result; VenueActivity redraws from local data and
		// never reads it.
		updateUIDelegate.done(null);
	}

	@Override
	public List<VenueItemVO> findByContentId(long contentId) {
		CoreDataDAO<VenueItemVO> dao = this.getVenueDAO();
		List<VenueItemVO> list = dao.findFromWhereClause("contentId=?", 
				new String[] { contentId + "" }, "venueItemId");
		dao.close();
		return list;
	}

	/**
	 * Replaces the delegate given to the constructor; VenueActivity passes itself to both.
	 */
	public void setUpdateUIDelegate(UpdateUIDelegate updateUIDelegate) {
		this.updateUIDelegate = updateUIDelegate;
	}

	public void synchDidFinishWithVersion(long version) {
		// Records the version that the synchronization reached.
		this.saveLastVersionSynchronized(version);
	}


}
