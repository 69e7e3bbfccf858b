/*
 * Syncs a content's information items from a remote AMF service into a per-user local store and
 * reads them back. synchronize passes an adjusted version to the remote call, with this component
 * as delegate. serviceDidFinishLoading upserts any rows returned and then notifies
 * updateUIDelegate, which setUpdateUIDelegate can replace. findByContentId reads the stored items
 * with a fresh DAO, and synchDidFinishWithVersion records the version reached.
 */
package br.com.brivavio.mobilesolution.component.information;

import android.content.Context;

import br.com.brivavio.mobilesolution.amf.AMFService;
import br.com.brivavio.mobilesolution.amf.AMFServiceDelegate;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.Component;
import br.com.brivavio.mobilesolution.core.CoreDataDAO;
import br.com.brivavio.mobilesolution.core.DataSynchDelegate;
import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;
import br.com.brivavio.mobilesolution.domain.valueobjects.InfoItemVO;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;

import java.util.List;

public class InformationComponent extends Component implements AMFServiceDelegate, DataSynchDelegate
{

	public static final String TAG = "InformationComponent";
	
	///
	// CONSTANTS
	///
	
	public static final String DEFINITION_CODE = "INFORMATION";
	public static final int INFORMATION_DATABASE_VERSION = 1;
	public static final int INFORMATION_BUILD_VERSION = 1;
	
	
	/**
	 * @param context
	 * @param componentDefinitionCode
	 * @param contentComponentId
	 * @param contentId
	 * @param updateUIDelegate
	 */
	public InformationComponent(Context context, String componentDefinitionCode, long contentComponentId, long contentId, UpdateUIDelegate updateUIDelegate)
	{
		super(context, componentDefinitionCode, contentComponentId, contentId, updateUIDelegate);

	}
	
	/**
	 * Recover the Information Data Access Object
	 *
	 * @return
	 */
	public CoreDataDAO<InfoItemVO> getInformationDAO()
	{
		// Builds a new DAO on each call, tied to the current user, this definition code and schema
		// version 1; callers must close it.
		CoreDataDAO<InfoItemVO> informationDAO = new CoreDataDAO<InfoItemVO>(context, this, new InfoItemVO(),
				userDefaults.getCurrentUser(), super.getDefinitionCode(), InformationComponent.INFORMATION_DATABASE_VERSION);

		return informationDAO;
	}

	public void synchronize(long lastSyncVersion, String componentDefinitionCode)
	{
		// The request carries the version from getForceNeedSinchonizeVersion, not lastSyncVersion
		// as given.
		long updatedLastSyncVersion = getForceNeedSinchonizeVersion(lastSyncVersion);

		this.getAllAvailableInfoItemsFromContentByReferenceVersion(updatedLastSyncVersion, componentDefinitionCode);
	}

	private void getAllAvailableInfoItemsFromContentByReferenceVersion(long lastSyncVersion, String componentDefinitionCode)
	{
		// remote service call
		AMFService amfService = new AMFService(this);
		
		// componentCode on the shared whois object is overwritten before each request.
		this.whois.componentCode = componentDefinitionCode;

		amfService.call("infoItemServiceMobile.getAllAvailableInfoItemsFromContentByReferenceVersion", this.whois, lastSyncVersion);
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void serviceDidFinishLoading(String serviceName, Object result, Object... args)
	{		

		List<DataSynchRemoteData> databaseSynchRemoteData = (List<DataSynchRemoteData>) result;

		// A null or empty result writes nothing, yet done(null) is still sent afterwards.
		if (databaseSynchRemoteData != null && databaseSynchRemoteData.size() > 0)
		{			
			
			// Rows are upserted on infoItemId, with a where clause limited to whois.contentId; for
			// content 7 it reads " WHERE contentId=7 ".
			CoreDataDAO<InfoItemVO> informationDAO = this.getInformationDAO();			

			// save data on the local db before notify
			informationDAO.asynchInsertedUpdated(databaseSynchRemoteData, " WHERE contentId=" + whois.contentId + " ", true, "infoItemId");			
			
			informationDAO.close();
		}
		updateUIDelegate.done(null);
	}

	/** {@inheritDoc} */
	@Override
	public List<InfoItemVO> findByContentId(long contentId)
	{
		
		CoreDataDAO<InfoItemVO> informationDAO = this.getInformationDAO();		
		
		// Items come back in ascending infoItemId order, and a query exception propagates to the
		// caller.
		List<InfoItemVO> infoList = informationDAO.findFromWhereClause("contentId=?", new String[] { contentId + "" }, "infoItemId");
    
		informationDAO.close();
		
		return infoList;
	}

	public void setUpdateUIDelegate(UpdateUIDelegate updateUIDelegate)
	{
		// Replaces the delegate that serviceDidFinishLoading notifies.
		this.updateUIDelegate = updateUIDelegate;
	}

	@Override
	public void synchDidFinishWithVersion(long currentVersion) {
		
		// Persists the version the sync reached through saveLastVersionSynchronized.
		this.saveLastVersionSynchronized(currentVersion);
		
	}
	
}
