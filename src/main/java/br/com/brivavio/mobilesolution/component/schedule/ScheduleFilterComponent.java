/*
 * ScheduleFilterComponent keeps one local row per schedule track, each with an activated flag, in
 * the same per-user database version as the schedule items. findDistinctFilters takes the tracks
 * found in ScheduleComponent's items and stores any it has not seen before. findNotActivated turns
 * the deactivated tracks into the trackId list that ScheduleComponent splices into its queries,
 * and update persists changes to a filter. Its synchronize is empty, so rows arrive through
 * findDistinctFilters or serviceDidFinishLoading.
 */
package br.com.brivavio.mobilesolution.component.schedule;

import android.content.Context;

import br.com.brivavio.mobilesolution.amf.AMFServiceDelegate;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.Component;
import br.com.brivavio.mobilesolution.core.CoreDataDAO;
import br.com.brivavio.mobilesolution.core.DataSynchDelegate;
import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;
import br.com.brivavio.mobilesolution.domain.schedule.valueobjects.ScheduleFilterVO;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;

import java.util.ArrayList;
import java.util.List;

public class ScheduleFilterComponent extends Component
	implements AMFServiceDelegate, DataSynchDelegate {

	public static final String TAG = "ScheduleFilterComponent";
	
	private CoreDataDAO<ScheduleFilterVO> getScheduleDAO(){
		// The version constant is borrowed from ScheduleComponent so both DAOs open the database
		// alike.
		return new CoreDataDAO<ScheduleFilterVO>(context, this, new ScheduleFilterVO(), userDefaults.getCurrentUser(), super.getDefinitionCode(),ScheduleComponent.SCHEDULE_DATABASE_VERSION);
	}
	
	public ScheduleFilterComponent(Context context, String definitionCode, long contentComponentId, long contentId, UpdateUIDelegate updateUIDelegate) {
		super( context, definitionCode, contentComponentId,contentId, updateUIDelegate);
	}

	@Override
	public void synchronize(long referenceVersionNumber, String componentDefinitionCode) {
	}
	
	@Override
	public void serviceDidFinishLoading(String serviceName, Object result, Object... parameters) {
		@SuppressWarnings("unchecked")
		List<DataSynchRemoteData> remoteComponents = (List<DataSynchRemoteData>) result;
		
		if (remoteComponents != null && remoteComponents.size()>0){
			CoreDataDAO<ScheduleFilterVO> dao = getScheduleDAO();
			// Remote filter rows are upserted by matching on scheduleFilterId, and the delegate is
			// notified whether or not any rows came.
			dao.asynchInsertedUpdated(remoteComponents, null, true, "scheduleFilterId");
			dao.close();
		}
		
		updateUIDelegate.done( serviceName);
	}
	
	@Override
	public List<ScheduleFilterVO> findByContentId(long contentId, String filter) {
		return null;
	}
	
	public List<ScheduleFilterVO> getScheduleFilterVOs() {
		// The DAO is closed in finally even if findAll throws, and a null result becomes an empty
		// list.
		CoreDataDAO<ScheduleFilterVO> dao = getScheduleDAO();
		List<ScheduleFilterVO> result = null;
		try {
			result = dao.findAll();
			
		} finally {
			dao.close();
		}
		
		if (result == null)
			result = new ArrayList<ScheduleFilterVO>();
		
		return result;
	}

	public List<ScheduleFilterVO> findDistinctFilters(){
		// A temporary ScheduleComponent with no UI delegate reads the distinct tracks for this
		// definition code.
		List<ScheduleFilterVO> filtersRemote = new ScheduleComponent(context, getDefinitionCode(), 0, contentId, null).findDistinctFilters();
		
		List<ScheduleFilterVO> result = new ArrayList<ScheduleFilterVO>();
		if (filtersRemote!=null){
			CoreDataDAO<ScheduleFilterVO> dao = getScheduleDAO();
			
			try{
				for (ScheduleFilterVO vo:filtersRemote){
					// The trackId serves as the primary key. An existing row is kept as stored,
					// with its activated state intact, so re-running this never overwrites a
					// user's choice.
					List<ScheduleFilterVO> list = dao.findByPrimaryKey(vo.getTrackId());
					
					ScheduleFilterVO voLocal = null;
					if (list==null || list.isEmpty()){
						// insert returns the new row id, which is set on the remote VO so the list
						// holds a VO matching the stored row.
						long id = dao.insert(vo);
						voLocal = vo;
						voLocal.setId(id);
					}else{
						voLocal = list.get(0);
					}
					
					result.add(voLocal);
				}
			}catch(Exception e){
				e.printStackTrace();
				// A failed lookup or insert gives no list rather than a partial one.
				result = null;
			}finally{
				dao.close();
			}
		}
		
		return result; 
	}
	
	public String findNotActivated(){
		CoreDataDAO<ScheduleFilterVO> dao = getScheduleDAO();
		
		List<ScheduleFilterVO> result = new ArrayList<ScheduleFilterVO>();
		String scheduleFilterId = "";
		try {
			// Only rows with activated equal to 0 are read, ordered by trackId.
			List<ScheduleFilterVO> list = dao.findFromWhereClause("activated=?", new String[]{0+""}, "trackId");
		
			if (list!=null && !list.isEmpty()){
				for (ScheduleFilterVO vo:list){
					// The separator is added only before the second and later ids. Deactivated
					// tracks 4 and 9 give "4, 9", and none gives "".
					scheduleFilterId+=(scheduleFilterId.equals("") ? "" : ", ")+vo.getTrackId();
				}
			}
		}finally{
			dao.close();
		}
		
		return scheduleFilterId;
	}
	

	/**
	 * The whole VO is written, for example after its activated flag has been toggled.
	 */
	public void update(ScheduleFilterVO scheduleFilterVO){
		CoreDataDAO<ScheduleFilterVO> dao = getScheduleDAO();
		dao.update(scheduleFilterVO);
		dao.close();
	}

	@Override
	public void synchDidFinishWithVersion(long version) {
		super.saveLastVersionSynchronized(version);
		
	}
}
