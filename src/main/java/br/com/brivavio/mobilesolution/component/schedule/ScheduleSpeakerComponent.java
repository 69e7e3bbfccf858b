/*
 * Keeps a local database of links between schedule items and speakers in step with a remote
 * service, and turns those links into speaker records. synchronize sends an AMF call, and
 * serviceDidFinishLoading receives the rows, writes them through a CoreDataDAO and then signals
 * the UI delegate. Each read opens a new DAO, queries it and closes it before resolving every
 * speaker id through the SpeakerComponent this component owns. The list adapters call
 * findSpeakersBySchedule from their background threads.
 */
package br.com.brivavio.mobilesolution.component.schedule;

import android.content.Context;

import br.com.brivavio.mobilesolution.amf.AMFService;
import br.com.brivavio.mobilesolution.amf.AMFServiceDelegate;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.Component;
import br.com.brivavio.mobilesolution.component.speaker.SpeakerComponent;
import br.com.brivavio.mobilesolution.core.CoreDataDAO;
import br.com.brivavio.mobilesolution.core.DataSynchDelegate;
import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;
import br.com.brivavio.mobilesolution.domain.schedule.valueobjects.ScheduleSpeakerItemVO;
import br.com.brivavio.mobilesolution.domain.speaker.valueobjects.SpeakerItemVO;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;

import java.util.ArrayList;
import java.util.List;

public class ScheduleSpeakerComponent extends Component implements AMFServiceDelegate, DataSynchDelegate {

	public static final int SCHEDULE_SPEAKER_DATABASE_VERSION = 2;	
	public static final String TAG = "ScheduleSpeakerComponent";		
	public static final String DEFINITION_CODE = "SCHEDULE";
	/**
	 * This is the base name, SCHEDULE_SPEAKER; getScheduleSpeakerDAO extends it with the
	 * definition version.
	 */
	private static final String DATABASE_NAME = ScheduleSpeakerComponent.DEFINITION_CODE + "_SPEAKER";
	private SpeakerComponent speakerComponent;

	public ScheduleSpeakerComponent(Context context, String definitionCode,
			String speakerDefinitionCode, long contentComponentId, long contentId,
			UpdateUIDelegate updateUIDelegate) {
		super(context, definitionCode, contentComponentId, contentId, updateUIDelegate);
		speakerComponent = new SpeakerComponent(context, speakerDefinitionCode, contentComponentId, contentId, updateUIDelegate);
	}
	
	public ScheduleSpeakerComponent(Context context, String definitionCode,
			long contentComponentId, long contentId,
			UpdateUIDelegate updateUIDelegate) {
		super(context, definitionCode, contentComponentId, contentId, updateUIDelegate);
		// Same as the constructor above, but with the speaker definition code fixed to "SPEAKER".
		speakerComponent = new SpeakerComponent(context, "SPEAKER", contentComponentId, contentId, updateUIDelegate);
	}

	
	/**
	 * Builds a new DAO on each call, and callers close it after use. A definition version of "3"
	 * gives the database name "SCHEDULE_SPEAKER_3", and with no version the suffix is left off;
	 * the schema version passed is SCHEDULE_SPEAKER_DATABASE_VERSION.
	 */
	private CoreDataDAO<ScheduleSpeakerItemVO> getScheduleSpeakerDAO() {
		String version = Component.getComponentDefinitionStringVersion(super.getDefinitionCode());
		String databaseName = DATABASE_NAME + (!version.equals("") ? "_" + version : "");
		return new CoreDataDAO<ScheduleSpeakerItemVO>(context, this, new ScheduleSpeakerItemVO(), userDefaults.getCurrentUser(), databaseName, SCHEDULE_SPEAKER_DATABASE_VERSION);
	}
	
	@Override
	public void synchronize(long referenceVersionNumber, String componentDefinitionCode) {
		this.getAllAvailableScheduleSpeakerItemsFromContentByReferenceVersion(referenceVersionNumber, componentDefinitionCode);
	}

	private void getAllAvailableScheduleSpeakerItemsFromContentByReferenceVersion(long referenceVersionNumber, String componentDefinitionCode) {
	   	// Stores the component code on the inherited whois object, which is sent as the first call
	   	// argument, followed by the reference version.
	   	whois.componentCode = componentDefinitionCode;
	   	AMFService service = new AMFService(this);
	   	service.call("scheduleItemServiceMobile.getAllAvailableScheduleSpeakerItemsFromContentByReferenceVersion", whois, referenceVersionNumber);
	}

	@Override
	public void serviceDidFinishLoading(String serviceName, Object result, Object... parameters) {		
		// The result is taken to be a list of DataSynchRemoteData; the cast is unchecked.
		List<DataSynchRemoteData> remoteComponents = (List<DataSynchRemoteData>) result;
		
		if (remoteComponents != null && remoteComponents.size() > 0) {
			CoreDataDAO<ScheduleSpeakerItemVO> dao = getScheduleSpeakerDAO();
			// Rows are inserted or updated by matching on scheduleSpeakerItemId, and the DAO is
			// closed right after the call.
			dao.asynchInsertedUpdated(remoteComponents, null, false, "scheduleSpeakerItemId");
			dao.close();
		}
		// The delegate is told the call finished even when no rows arrived.
		this.updateUIDelegate.done(serviceName);
	}

	@Override
	public void synchDidFinishWithVersion(long version) {}
	
	@Override
	public List<ScheduleSpeakerItemVO> findByContentId(long contentId) {
		CoreDataDAO<ScheduleSpeakerItemVO> dao = getScheduleSpeakerDAO();		
		// Returns the rows for the given content id, ordered by scheduleSpeakerItemId.
		List<ScheduleSpeakerItemVO> list = dao.findFromWhereClause("contentId=?", new String[] { contentId + "" }, "scheduleSpeakerItemId");		
		dao.close();
		return list;
	}

	public List<SpeakerItemVO> findSpeakersBySchedule(long contentId, long scheduleItemId) {
		List<SpeakerItemVO> speakers = null;
		SpeakerItemVO speaker;
		CoreDataDAO<ScheduleSpeakerItemVO> dao = getScheduleSpeakerDAO();		
		// Fetches the link rows for one schedule item ordered by speakerItemId, so the speakers
		// come back in that order.
		List<ScheduleSpeakerItemVO> list = dao.findFromWhereClause("contentId=? AND scheduleItemId=?", new String[] { contentId + "", scheduleItemId + "" }, "speakerItemId");		
		dao.close();
		// Returns null rather than an empty list when the item has no linked speakers; each found
		// id is resolved with speakerComponent.findById and added as returned.
		if (list != null && list.size() > 0) {
			for (ScheduleSpeakerItemVO scheduleSpeakerItemVO : list) {
				if (speakers == null) {
					speakers = new ArrayList<SpeakerItemVO>();
				}
				speaker = speakerComponent.findById(scheduleSpeakerItemVO.getSpeakerItemId());
				speakers.add(speaker);				
			}
			return speakers;
		}
		return speakers;
	}
	
	public List<SpeakerItemVO> findSpeakersByContentId() {
		List<SpeakerItemVO> speakers = null;
		SpeakerItemVO speaker;
		CoreDataDAO<ScheduleSpeakerItemVO> dao = getScheduleSpeakerDAO();		
		// Uses the content id this component was built with, not a parameter, so it collects the
		// speakers of every schedule item in that content; a speaker linked to several items
		// appears once per link.
		List<ScheduleSpeakerItemVO> list = dao.findFromWhereClause("contentId=?", new String[] { getContentId() + "" }, "speakerItemId");		
		dao.close();
		if (list != null && list.size() > 0) {
			for (ScheduleSpeakerItemVO scheduleSpeakerItemVO : list) {
				if (speakers == null) {
					speakers = new ArrayList<SpeakerItemVO>();
				}
				speaker = speakerComponent.findById(scheduleSpeakerItemVO.getSpeakerItemId());				
				speakers.add(speaker);
			}
			return speakers;
		}
		return speakers;
	}	

	public void setUpdateUIDelegate(UpdateUIDelegate updateUIDelegate) {
		this.updateUIDelegate = updateUIDelegate;
	}
}
