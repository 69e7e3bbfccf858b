/*
 * Fetches map items and the map image URL from remote AMF services and stores them in local tables
 * through CoreDataDAO. Items go in a table keyed by the definition code, and images go in a second
 * table with "_MapImage" added to that code. serviceDidFinishLoading routes each reply by service
 * name, stores it, and then calls the UI delegate's done with that name; MapActivity uses this to
 * chain the image request after the items. Each DAO getter opens a new DAO, which the caller
 * closes in a finally block.
 */
package br.com.brivavio.mobilesolution.component.map;

import android.content.Context;
import android.util.Log;

import br.com.brivavio.mobilesolution.amf.AMFService;
import br.com.brivavio.mobilesolution.amf.AMFServiceDelegate;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.Component;
import br.com.brivavio.mobilesolution.core.CoreDataDAO;
import br.com.brivavio.mobilesolution.core.DataSynchDelegate;
import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;
import br.com.brivavio.mobilesolution.domain.map.valueobjects.MapImage;
import br.com.brivavio.mobilesolution.domain.map.valueobjects.MapItemVO;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;

import flex.messaging.io.amf.ASObject;

import java.util.ArrayList;
import java.util.List;

public class MapComponent extends Component implements AMFServiceDelegate, DataSynchDelegate {
	
	public static final int MAP_BUILD_VERSION = 1;
	public static final int MAP_DATABASE_VERSION = 1;

	public static final String DEFINITION_CODE = "MAP";
	
	public static final String TAG = "MapComponent";
	
	public MapComponent(Context context, String componentDefinitionCode, long contentComponentId, long ownerContentId, UpdateUIDelegate updateUIDelegate) {
		super (context, componentDefinitionCode, contentComponentId, ownerContentId, updateUIDelegate);
	}
	
	private CoreDataDAO<MapItemVO> getMapDAO() {
		// Returns a new DAO on every call, so every caller must close it.
		return new CoreDataDAO<MapItemVO>(context, this, new MapItemVO(), userDefaults.getCurrentUser(), super.getDefinitionCode(), MAP_DATABASE_VERSION);
	}
	
	private CoreDataDAO<MapImage> getMapImageDAO() {
		return new CoreDataDAO<MapImage>(context, this, new MapImage(), userDefaults.getCurrentUser(), super.getDefinitionCode() + "_MapImage", MAP_DATABASE_VERSION);
	}
	
	public void synchronize(long referenceVersionNumber, String componentDefinitionCode) {
		getAllAvailableMapItemsFromContentByReferenceVersion(referenceVersionNumber);
	}
	
	private void getAllAvailableMapItemsFromContentByReferenceVersion(long referenceVersionNumber) {
		// The version from getForceNeedSinchonizeVersion is the one sent to the service, not the
		// raw argument.
		long forceNeedSinchonizeVersion = getForceNeedSinchonizeVersion(referenceVersionNumber);
		
		AMFService amfService = new AMFService(this);
		// whois is a shared field, so its component code is set again before each call.
		whois.componentCode = this.getDefinitionCode();
		amfService.call("mapItemServiceMobile.getAllAvailableMapItemsFromContentByReferenceVersion", whois, forceNeedSinchonizeVersion);
	}
	
	public void getMapImageUrlFromContent() {
		AMFService amfService = new AMFService(this);
		
		whois.componentCode = this.getDefinitionCode();
		
		amfService.call("mapItemServiceMobile.getMapImageUrlFromContent", whois);
	}
	
	public void serviceDidFinishLoading(String serviceName, Object result, Object... paramsObjects) {
		if ("mapItemServiceMobile.getAllAvailableMapItemsFromContentByReferenceVersion".equals(serviceName)) {
			@SuppressWarnings("unchecked")
			List<DataSynchRemoteData> components = (List<DataSynchRemoteData>) result;
			// An empty or null list skips storage, but the delegate is still notified below.
			if (components!=null && components.size()>0) {
				CoreDataDAO<MapItemVO> mapDAO = null;
				try {
					mapDAO = getMapDAO();
					mapDAO.asynchInsertedUpdated(components, null, true, "mapItemId");
				} catch (Exception exception) {
					Log.e(TAG, "Erro no m\ufffdtodo [asynchInsertedUpdated]", exception);
				} finally {
					if (mapDAO!=null) {
						mapDAO.close();
					}
				}
			}
			
			// The delegate is notified even when storing failed, because the exception above is
			// only logged.
			updateUIDelegate.done(serviceName);
		}
		else if ("mapItemServiceMobile.getMapImageUrlFromContent".equals(serviceName)) {
			CoreDataDAO<MapImage> mapImageDAO = null;
			try {
				mapImageDAO = getMapImageDAO();
				ASObject asMapImage = (ASObject) result;
				// The return skips the done call, so the activity gets no second reload in this
				// case.
				if (asMapImage==null) {
					// nothing to store, the UI is not notified
					return;
				}
				MapImage mapImage = new MapImage();
				// AMF numbers arrive as Double; for example, an id of 12.0 becomes 12. The content
				// id is read from the nested content object.
				mapImage.setMapImageId(Double.valueOf( ((Double) asMapImage.get("id")).longValue() ).longValue());
				mapImage.setContentId(((Double) ((ASObject) asMapImage.get("content")).get("id")).longValue());
				mapImage.setImageUrl((String) asMapImage.get("imageUrl"));
				
				List<DataSynchRemoteData> components = new ArrayList<DataSynchRemoteData>();
				components.add(mapImage);
				
				mapImageDAO.asynchInsertedUpdated(components, null, false, "mapImageId");
			} catch(Exception exception) {
				// failures are ignored, the UI is still notified
			} finally {
				if (mapImageDAO!=null) {
					mapImageDAO.close();
				}
			}
			// Reached after the catch as well, so a malformed reply such as a missing id key still
			// notifies the UI.
			updateUIDelegate.done(serviceName);
		}
	}

	public List<MapItemVO> findByContentId(long contentId) {
		CoreDataDAO<MapItemVO> mapDAO = null;
		try {
			mapDAO = getMapDAO();
			// Any exception from the lookup propagates to the caller; only the DAO close is
			// guaranteed.
			return mapDAO.findFromWhereClause("contentId=?", new String[] { "" + contentId }, "mapItemId");
		} finally {
			if (mapDAO!=null) {
				mapDAO.close();
			}
		}
	}
	
	public List<MapItemVO> findByContentIdAndExhibitorId(long contentId, long exhibitorItemId) {
		CoreDataDAO<MapItemVO> mapDAO = null;
		try {
			mapDAO = getMapDAO();
			return mapDAO.findFromWhereClause("contentId=? and exhibitorItemId=?", new String[] { "" + contentId, "" + exhibitorItemId }, "mapItemId");
		} finally {
			if (mapDAO!=null) {
				mapDAO.close();
			}
		}
	}

	public List<MapImage> findMapImageByContent(long contentId) {
		CoreDataDAO<MapImage> mapImageDAO = null;
		try {
			mapImageDAO = getMapImageDAO();
			// Unlike the item lookups, any failure here is logged and turns into a null return,
			// which loadData treats as having no map.
			return mapImageDAO.findFromWhereClause("contentId=?", new String[] { "" + contentId }, "mapImageId");
		} catch (Exception e) {
			Log.e(TAG, "Erro no m\ufffdtodo [findMapImageByContent]", e);
		} finally {
			if (mapImageDAO!=null) {
				mapImageDAO.close();
			}
		}
		return null;
	}
	
	@Override
	public void synchDidFinishWithVersion(long lastVersion) {
		// the map image, stored without versions, reports 0: only the items move the version
		if (lastVersion > 0) {
			// A value of 0 or less leaves the saved version unchanged.
			saveLastVersionSynchronized(lastVersion);
		}
	}
}
