/*
 * ScheduleComponent fetches schedule items from a remote AMF service into a per-user local table
 * and answers queries over that table. synchronize starts an asynchronous service call, and the
 * reply reaches serviceDidFinishLoading, which upserts the rows and then calls
 * updateUIDelegate.done with the service name. Each query opens its own DAO and closes it before
 * returning. Most queries drop items whose trackId belongs to a filter that
 * ScheduleFilterComponent has stored as not activated. Favorite changes go to the server through
 * the service and are also written to the local row by the separate *FavoriteLocal methods.
 */
package br.com.brivavio.mobilesolution.component.schedule;

import android.content.Context;
import android.database.Cursor;

import br.com.brivavio.mobilesolution.amf.AMFService;
import br.com.brivavio.mobilesolution.amf.AMFServiceDelegate;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.Component;
import br.com.brivavio.mobilesolution.core.CoreDataDAO;
import br.com.brivavio.mobilesolution.core.DataSynchDelegate;
import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;
import br.com.brivavio.mobilesolution.domain.schedule.valueobjects.ScheduleFilterVO;
import br.com.brivavio.mobilesolution.domain.schedule.valueobjects.ScheduleItemVO;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;

import java.util.ArrayList;
import java.util.List;

public class ScheduleComponent extends Component
	implements  AMFServiceDelegate, DataSynchDelegate {

	public static final String TAG = "ScheduleComponent";
	public static final String DEFINITION_CODE = "SCHEDULE";
	/**
	 * ScheduleFilterComponent opens its DAO with this same version, so both components agree on
	 * the database version.
	 */
	public static final int SCHEDULE_DATABASE_VERSION = 2;
	public static final int SCHEDULE_BUILD_VERSION = 3;
	
	/**
	 * Each call builds a new DAO bound to the current user and this component's definition code,
	 * so every caller must close what it gets.
	 */
	private CoreDataDAO<ScheduleItemVO> getScheduleDAO(){
		return new CoreDataDAO<ScheduleItemVO>(context, this, new ScheduleItemVO(), userDefaults.getCurrentUser(), super.getDefinitionCode(),SCHEDULE_DATABASE_VERSION);
	}
	
	public ScheduleComponent(Context context, String definitionCode, long contentComponentId, long contentId, UpdateUIDelegate updateUIDelegate) {
		super( context, definitionCode, contentComponentId,contentId, updateUIDelegate);
	}

	@Override
	public void synchronize(long referenceVersionNumber, String componentDefinitionCode) {
		// The reference version goes through the base class's getForceNeedSinchonizeVersion before
		// it is sent with the request.
		getAllAvailableScheduleItemsFromContentByReferenceVersion(super.getForceNeedSinchonizeVersion(referenceVersionNumber), componentDefinitionCode);
	}

	private void getAllAvailableScheduleItemsFromContentByReferenceVersion(long referenceVersionNumber, String componentDefinitionCode) {
		AMFService service = new AMFService(this);
		// whois is an inherited field. componentCode is set here before the call so the request
		// carries it, and the favorite calls below reuse whois with whatever code was last set.
		whois.componentCode=componentDefinitionCode;
		service.call("scheduleItemServiceMobile.getAllAvailableScheduleItemsFromContentByReferenceVersion", whois, referenceVersionNumber);
	}
	
	/**
	 * Only the server is called here. The local row is changed separately by setFavoriteLocal, and
	 * the reply comes back through serviceDidFinishLoading.
	 */
	public void setScheduleItemAsFavoriteForUser(long scheduleItemId) {
		
		AMFService service = new AMFService(this);
		service.call("scheduleItemServiceCommon.setScheduleItemAsFavoriteForUser", whois, scheduleItemId);
	}

	public void unsetScheduleItemAsFavoriteForUser(long scheduleItemId) {
		
		AMFService service = new AMFService(this);
		service.call("scheduleItemServiceCommon.unsetScheduleItemAsFavoriteForUser", whois, scheduleItemId);
	}
	
	@Override
	public void serviceDidFinishLoading(String serviceName, Object result, Object... parameters) {
		// Every service reply lands here, favorite calls included. A null or empty list writes
		// nothing, but the delegate is still told which service name finished.
		@SuppressWarnings("unchecked")
		List<DataSynchRemoteData> remoteComponents = (List<DataSynchRemoteData>) result;
		
		if (remoteComponents != null && remoteComponents.size()>0){
			CoreDataDAO<ScheduleItemVO> dao = getScheduleDAO();
			// Incoming rows are inserted or updated by matching on the scheduleItemId column.
			dao.asynchInsertedUpdated(remoteComponents, null, true, "scheduleItemId");
			dao.close();
		}
		
		updateUIDelegate.done( serviceName);
	}
	
	@Override
	public List<ScheduleItemVO> findByContentId(long contentId, String filter) {
		CoreDataDAO<ScheduleItemVO> dao = getScheduleDAO();
		
		// findNotActivated returns deactivated trackIds joined by ", ". For "3, 7" the clause
		// becomes " and trackId not in(3, 7)". An empty string means no track is excluded and
		// nothing is appended.
		String filtersNotActivated = new ScheduleFilterComponent(context, getDefinitionCode(), 0, contentId, null).findNotActivated();
		
		if (!filtersNotActivated.equals("")){
			filtersNotActivated = " and trackId not in("+filtersNotActivated+")";
		}
		
		List<ScheduleItemVO> result = null;
		if (filter!=null){
			// Rows come back ordered by startDate, and a null result is replaced by an empty list
			// so callers never get null.
			result = dao.findFromWhereClause("contentId=? and filter=?"+filtersNotActivated, new String[]{contentId+"",filter}, "startDate");
		}else{
			result = dao.findFromWhereClause("contentId=?"+filtersNotActivated, new String[]{contentId+""}, "startDate");
		}
		
		dao.close();
		
		if (result == null) result = new ArrayList<ScheduleItemVO>();
	
		return result;
	}
	
	/**
	 * This matches the two-argument variant, except that the deactivated-track exclusion applies
	 * only when isShowFilter is true. With false, items of every track are returned.
	 */
	public List<ScheduleItemVO> findByContentId(long contentId, String filter, boolean isShowFilter) {
		CoreDataDAO<ScheduleItemVO> dao = getScheduleDAO();
		String filtersNotActivated = ""; 
		if (isShowFilter) {
			filtersNotActivated = new ScheduleFilterComponent(context, getDefinitionCode(), 0, contentId, null).findNotActivated();
			
			if (!filtersNotActivated.equals("")){
				filtersNotActivated = " and trackId not in("+filtersNotActivated+")";
			}
		}
		
		List<ScheduleItemVO> result = null;
		if (filter!=null){
			result = dao.findFromWhereClause("contentId=? and filter=?"+filtersNotActivated, new String[]{contentId+"",filter}, "startDate");
		}else{
			result = dao.findFromWhereClause("contentId=?"+filtersNotActivated, new String[]{contentId+""}, "startDate");
		}
		
		dao.close();
		
		if (result == null) result = new ArrayList<ScheduleItemVO>();
	
		return result;
	}
	
	/**
	 * The favorite column is compared as 0 or 1. With flagFavorite true and no filter, the clause
	 * is "contentId=? and favorite=?" with arguments {contentId, "1"}.
	 */
	public List<ScheduleItemVO> findByContentId(long contentId, boolean flagFavorite, String filter) {
		int favorite = 0;
		if (flagFavorite) favorite=1;
		
		CoreDataDAO<ScheduleItemVO> dao = getScheduleDAO();
		
		String filtersNotActivated = new ScheduleFilterComponent(context, getDefinitionCode(), 0, contentId, null).findNotActivated();
		
		if (!filtersNotActivated.equals("")){
			filtersNotActivated = " and trackId not in("+filtersNotActivated+")";
		}
		
		List<ScheduleItemVO> result = null;
		if (filter!=null){
			result = dao.findFromWhereClause("contentId=? and favorite=? and filter=?"+filtersNotActivated, new String[]{contentId+"",favorite+"",filter}, "startDate");
		}else{
			result = dao.findFromWhereClause("contentId=? and favorite=?"+filtersNotActivated, new String[]{contentId+"",favorite+""}, "startDate");
		}
		
		dao.close();
		
		if (result == null) result = new ArrayList<ScheduleItemVO>();
				
		return result;
	}
	
	public List<ScheduleFilterVO> findDistinctFilters(){
		CoreDataDAO<ScheduleItemVO> dao = getScheduleDAO();
		
		List<ScheduleFilterVO> result = new ArrayList<ScheduleFilterVO>();
		Cursor cursor=null;
		try {
			// This is a distinct query on (trackId, trackTitle) over the whole table, with no
			// contentId limit, sorted by title.
			cursor = dao.getReadableDatabase().query(true, ScheduleItemVO.TABLE, new String[]{"trackId","trackTitle"}, null, null, null, null, "trackTitle ASC", null);
			
			if (cursor!=null && cursor.getCount()>0){
				// moveToFirst is required because the do-while reads the current row before it
				// advances.
				cursor.moveToFirst();
				do{
					ScheduleFilterVO vo = new ScheduleFilterVO(cursor);
					// Pairs with a null or empty title, or with a trackId of 0 or less, are
					// skipped.
					if (vo.getTrackTitle()!=null && !vo.getTrackTitle().equals("") && vo.getTrackId()>0)
						result.add(vo);
				}while(cursor.moveToNext());
			}
		}finally{
			// The cursor and the DAO are both closed in finally, even when the query throws.
			if (cursor!=null) cursor.close();
			dao.close();
		}
		
		return result; 
	}

	/**
	 * The passed VO is changed in place and written back. No server call is made.
	 */
	public void setFavoriteLocal(ScheduleItemVO scheduleItemVO) {
		CoreDataDAO<ScheduleItemVO> dao = getScheduleDAO();
		scheduleItemVO.setFavorite(true);
		dao.update(scheduleItemVO);
		dao.close();
	}

	public void unSetFavoriteLocal(ScheduleItemVO scheduleItemVO) {
		CoreDataDAO<ScheduleItemVO> dao = getScheduleDAO();
		scheduleItemVO.setFavorite(false);
		dao.update(scheduleItemVO);
		dao.close();
	}

	/**
	 * @param updateUIDelegate
	 */
	public void setUpdateUIDelegate(UpdateUIDelegate updateUIDelegate) {
		this.updateUIDelegate = updateUIDelegate;
	}

	@Override
	public void synchDidFinishWithVersion(long version) {
		// The base class records the version once data synchronization reports it has finished.
		super.saveLastVersionSynchronized(version);
		
	}
}
