/*
 * Keeps a per-user local store of gallery items in step with a remote AMF service, and reads those
 * items back by content. synchronize adjusts the last synced version, registers the GalleryItemVO
 * alias and calls the remote service with this component as delegate. serviceDidFinishLoading
 * writes any returned rows through a fresh CoreDataDAO, then calls updateUIDelegate.done(null)
 * even when nothing came back. Queries open their own DAO, filter by contentId and data type, sort
 * newest first and close the DAO in finally; synchDidFinishWithVersion stores the version the sync
 * reached.
 */
package br.com.brivavio.mobilesolution.component.gallery;

import android.content.Context;
import android.util.Log;

import br.com.brivavio.mobilesolution.amf.AMFService;
import br.com.brivavio.mobilesolution.amf.AMFServiceDelegate;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.Component;
import br.com.brivavio.mobilesolution.core.CoreDataDAO;
import br.com.brivavio.mobilesolution.core.DataSynchDelegate;
import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;
import br.com.brivavio.mobilesolution.domain.gallery.valueobjects.GalleryItemVO;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;

import flex.messaging.io.amf.client.AMFConnection;

import java.util.List;

public class GalleryComponent extends Component implements AMFServiceDelegate, DataSynchDelegate
{

	public static final String TAG = "GalleryComponent";
	
	///
	// CONSTANTS
	///
	
	public static final String DEFINITION_CODE = "GALLERY";
	/**
	 * Schema version passed to each CoreDataDAO this component opens.
	 */
	public static final int GALLERY_DATABASE_VERSION = 1;
	public static final int GALLERY_BUILD_VERSION = 1;
	

	/**
	 * @param context
	 * @param componentDefinitionCode
	 * @param contentComponentId
	 * @param contentId
	 * @param updateUIDelegate
	 */
	public GalleryComponent(Context context, String componentDefinitionCode, long contentComponentId, long contentId, UpdateUIDelegate updateUIDelegate)
	{
		super(context, componentDefinitionCode, contentComponentId, contentId, updateUIDelegate);

	}
	
	/**
	 * Creates a data access object for the gallery items of the current user.
	 *
	 * @return
	 */
	private CoreDataDAO<GalleryItemVO> getGalleryDAO()
	{
		// A new DAO is built on each call, scoped to the current user and this component's
		// definition code; the caller owns it and must close it.
		CoreDataDAO<GalleryItemVO> galleryDAO = new CoreDataDAO<GalleryItemVO>(context, this, new GalleryItemVO(),
				userDefaults.getCurrentUser(), super.getDefinitionCode(), GalleryComponent.GALLERY_DATABASE_VERSION);

		return galleryDAO;
	}
	

	// synch methods
	
	public void synchronize(long lastSyncVersion, String componentDefinitionCode)
	{	

		// The version sent is the one returned by getForceNeedSinchonizeVersion, not
		// lastSyncVersion itself.
		long updatedLastSyncVersion = getForceNeedSinchonizeVersion(lastSyncVersion);
		// Maps the remote class name to the local GalleryItemVO class so AMF can deserialize
		// gallery items into it, and does so before the request is made.
		AMFConnection.registerAlias("br.com.brivavio.mobilesolution.domain.gallery.valueobjects.GalleryItemVO", "br.com.brivavio.mobilesolution.domain.gallery.valueobjects.GalleryItemVO");
		
		getAllAvailableInfoItemsFromContentByReferenceVersion(updatedLastSyncVersion,componentDefinitionCode);
		
	}
	
	/**
	 * Requests the gallery items changed since the given version from the remote service.
	 *
	 * @param lastSyncVersion
	 */
	private void getAllAvailableInfoItemsFromContentByReferenceVersion(long lastSyncVersion, String componentDefinitionCode)
	{
		// remote service call
		AMFService amfService = new AMFService(this);
		// whois is the identity object sent with the call; its componentCode is overwritten from
		// the argument before each request.
		whois.componentCode = componentDefinitionCode;
		
		// This component was given to AMFService as its delegate, so serviceDidFinishLoading
		// handles the reply.
		amfService.call("galleryItemServiceMobile.getAllAvailableGalleryItemsFromContentByReferenceVersion", this.whois, lastSyncVersion);
		
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public void serviceDidFinishLoading(String serviceName, Object result, Object... args)
	{	
		List<DataSynchRemoteData> databaseSynchRemoteData = (List<DataSynchRemoteData>) result;

		// A null or empty result skips the database write, but the delegate is still told below
		// that the sync is done.
		if (databaseSynchRemoteData != null && databaseSynchRemoteData.size() > 0)
		{
			// Rows are upserted keyed on galleryItemId with a null where clause, and the DAO is
			// closed before the UI is notified.
			CoreDataDAO<GalleryItemVO>  galleryItemDAO = this.getGalleryDAO();
			
			// save data on the local db before notify
			galleryItemDAO.asynchInsertedUpdated(databaseSynchRemoteData, null, true, "galleryItemId");

			galleryItemDAO.close();

		}
		updateUIDelegate.done(null);
	}
	
	/* ***********************************************************************************************************************************
	 * ===================================================================================================================================
	 *
	 * Local database methods
	 * 
	 * ===================================================================================================================================
	 */
	/** {@inheritDoc} */
	@Override
	public List<GalleryItemVO> findByContentId(long contentId)
	{
		
		// Only image items are returned here; videos are read through
		// findGalleryByContentAndDataTypeVideo.
		return findGalleryByContentAndDataTypeImage(contentId);
	}
	
	/**
	 * Recovery all videos from local database order by creation date DESC
	 *
	 * @param contentId
	 *  
	 * @return List<GalleryItemVO>
	 */
	public List<GalleryItemVO> findGalleryByContentAndDataTypeVideo(long contentId)
	{
		List<GalleryItemVO> galleryItemsList = null;
		CoreDataDAO<GalleryItemVO> gallerytemDAO = null;
		try
		{
			gallerytemDAO = this.getGalleryDAO();

			// Unlike the image query, this read runs under readLock, which the finally block
			// releases.
			readLock.lock();

			galleryItemsList = gallerytemDAO.findFromWhereClause(
					"contentId=? AND dataType=?",
					new String[] { contentId + "", GalleryItemVO.GALLERY_DATA_TYPE_VIDEO }, "creationDate DESC" );
		}
		catch (Exception e)
		{
			// On failure the error is logged and null is returned, so callers must handle a null
			// list.
			Log.e(TAG, "Erro no m\ufffdtodo [findGalleryByContentAndDataTypeImage] ", e);
		}
		finally
		{
			readLock.unlock();
			gallerytemDAO.close();
	
		}

		return galleryItemsList;
	}
	
	/**
	 * Recovery all images from local database order by creation date DESC
	 *
	 * @param contentId
	 *  
	 * @return List<GalleryItemVO>
	 */
	public List<GalleryItemVO> findGalleryByContentAndDataTypeImage(long contentId)
	{
		List<GalleryItemVO> galleryItemsList = null;
		CoreDataDAO<GalleryItemVO> gallerytemDAO = null;
		try
		{
			gallerytemDAO = this.getGalleryDAO();

			// contentId is bound as a string, so 42 becomes "42", alongside the image type; the
			// newest items come first.
			galleryItemsList = gallerytemDAO.findFromWhereClause(
					"contentId=? AND dataType=?",
					new String[] { contentId + "", GalleryItemVO.GALLERY_DATA_TYPE_IMAGE }, "creationDate DESC" );
		}
		catch (Exception e)
		{
			Log.e(TAG, "Erro no m\ufffdtodo [findGalleryByContentAndDataTypeImage] ", e);
		}
		finally
		{
			gallerytemDAO.close();
	
		}

		return galleryItemsList;
	}

	@Override
	public void synchDidFinishWithVersion(long currentVersion) {
		
		// Stores the version the sync reached through saveLastVersionSynchronized.
		saveLastVersionSynchronized(currentVersion);
	}

}
