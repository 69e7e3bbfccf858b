/*
 * Keeps a local store of speaker records in step with a remote AMF service and answers queries
 * against it. synchronize asks the service for the items after a version; the reply arrives in
 * serviceDidFinishLoading, which hands the rows to the DAO and then tells the update delegate it
 * is done. Each query method opens its own DAO through getSpeakerDAO, closes it in a finally
 * block, and on any exception logs it and returns null. synchDidFinishWithVersion records the
 * version the store has reached.
 */
package br.com.brivavio.mobilesolution.component.speaker;

import android.content.Context;
import android.util.Log;

import br.com.brivavio.mobilesolution.amf.AMFService;
import br.com.brivavio.mobilesolution.amf.AMFServiceDelegate;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.Component;
import br.com.brivavio.mobilesolution.core.CoreDataDAO;
import br.com.brivavio.mobilesolution.core.DataSynchDelegate;
import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;
import br.com.brivavio.mobilesolution.domain.speaker.valueobjects.SpeakerItemVO;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;

import java.util.List;

public  class SpeakerComponent extends Component implements AMFServiceDelegate, DataSynchDelegate{

    public static final String TAG = "SpeakerComponent";
    public static final String DEFINITION_CODE = "SPEAKER";
    /**
     * Schema version handed to every DAO this component opens.
     */
    public static final int SPEAKER_DATABASE_VERSION = 3;
    public static final int SPEAKER_BUILD_VERSION= 2;

    public SpeakerComponent(Context context, String definitionCode, long contentComponentId, long contentId, UpdateUIDelegate delegate){
        super(context, definitionCode, contentComponentId, contentId, delegate);
    }

    /**
     * carrega o SpeakerDAO do componente
     */

    private CoreDataDAO<SpeakerItemVO> getSpeakerDAO(){
        // Builds a new DAO on every call, bound to the current user and this component's
        // definition code; each caller closes it when done.
        return new CoreDataDAO<SpeakerItemVO>(this.context, this, new SpeakerItemVO(), userDefaults.getCurrentUser(), super.getDefinitionCode(), SPEAKER_DATABASE_VERSION);
    }

    @Override
    public void synchronize(long lastVersionSynchronized, String componentCode) {
        this.getAllAvailableInfoItemsFromContentByReferenceVersion(getForceNeedSinchonizeVersion(lastVersionSynchronized), componentCode);
    }

    private void getAllAvailableInfoItemsFromContentByReferenceVersion(long lastVersionSynchronized, String  componentCode){
        // whois is a shared field, so the component code set here travels with this call and stays
        // for later ones.
        this.whois.componentCode = componentCode;
        AMFService service = new AMFService(this);
        // This object is the service delegate, so the reply comes back in serviceDidFinishLoading
        // with this service name.
        service.call("speakerItemServiceMobile.getAllAvailableSpeakerItemsFromContentByReferenceVersion", whois, lastVersionSynchronized);
    }

    @Override
    public void serviceDidFinishLoading(String serviceName, Object result, Object... args) {
        List<DataSynchRemoteData> remoteObjects = (List<DataSynchRemoteData>) result;

        // A null or empty reply skips the store but still reaches the done call below.
        if(remoteObjects != null && remoteObjects.size() > 0){

            CoreDataDAO<SpeakerItemVO> speakerDAO = null;

            try{

                speakerDAO = this.getSpeakerDAO();
                // Hands the remote rows to the DAO together with the speakerItemId column name.
                speakerDAO.asynchInsertedUpdated(remoteObjects, null, true , "speakerItemId");

            }catch (Exception e){
                Log.e(TAG,"Erro no metodo [serviceDidFinishLoading]", e);
            }finally {
                if(speakerDAO != null){
                    speakerDAO.close();
                }
            }

        }
        // Reached even when storing failed, since the exception is caught above, so the UI reloads
        // in every case.
        updateUIDelegate.done(serviceName);
    }

    @Override
    public void synchDidFinishWithVersion(long lastVersionSynchronized) {
        saveLastVersionSynchronized(lastVersionSynchronized);
    }


    @Override
    public List<SpeakerItemVO> findByContentId(long contentId, String filter){

        CoreDataDAO<SpeakerItemVO> speakerDAO = null;
        List<SpeakerItemVO> speakers = null;

        try{

            speakerDAO = this.getSpeakerDAO();
            if(filter != null)
                speakers = speakerDAO.findFromWhereClause("contentId=? and filter=?", new String[]{""+contentId,filter}, "speakerItemId");
            else
                speakers = speakerDAO.findFromWhereClause("contentId=?", new String[]{""+contentId}, "speakerItemId");
        }catch (Exception e){
            Log.e(TAG,"Erro no metodo [findByContentId]", e);
        }finally {
            if(speakerDAO != null){
                speakerDAO.close();
            }
        }

        return speakers;
    }
    
    @Override
    public List<SpeakerItemVO> findByContentId(long contentId){

        CoreDataDAO<SpeakerItemVO> speakerDAO = null;
        List<SpeakerItemVO> speakers = null;

        try{

            speakerDAO = this.getSpeakerDAO();
            speakers = speakerDAO.findFromWhereClause("contentId=?", new String[]{""+contentId}, "speakerItemId");

        }catch (Exception e){
            Log.e(TAG,"Erro no metodo [findByContentId]", e);
        }finally {
            if(speakerDAO != null){
                speakerDAO.close();
            }
        }

        return speakers;
    }

    /**
     * Sorts by the orderBy column first and by name within equal orderBy values.
     */
    public List<SpeakerItemVO> getSpeakerOrdenedByName(long contentId, String filter){

        CoreDataDAO<SpeakerItemVO> speakerDAO = null;
        List<SpeakerItemVO> speakers = null;

        try{

            speakerDAO = this.getSpeakerDAO();
            if(filter != null)
                speakers = speakerDAO.findFromWhereClause("contentId=? and filter=?", new String[]{""+contentId,filter}, "orderBy,name");
            else
                speakers = speakerDAO.findFromWhereClause("contentId=?", new String[]{""+contentId}, "orderBy,name");

        }catch (Exception e){
            Log.e(TAG,"Erro no metodo [getSpeakerOrdenedByName]", e);
        }finally {
            if(speakerDAO != null){
                speakerDAO.close();
            }
        }

        return speakers;
    }

    /**
     * The lookup is scoped to this component's own contentId, and it returns the first match or
     * null when nothing matched or the query failed.
     */
    public SpeakerItemVO findById(long speakerId){
    	
        CoreDataDAO<SpeakerItemVO> speakerDAO = null;
        List<SpeakerItemVO> list = null;
        
        try{
        	
        	speakerDAO = this.getSpeakerDAO();

        	list = speakerDAO.findFromWhereClause("contentId=? AND speakerItemId=?", new String[]{""+this.contentId, ""+speakerId}, "speakerItemId");

        }catch (Exception e){
            Log.e(TAG,"Erro no metodo [findById]", e);
        }finally {
            if(speakerDAO != null){
            	speakerDAO.close();
            }
        }

        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Builds the IN list by joining the ids: {7, 12} gives "7,12," and trimming the last comma
     * gives speakerItemId IN (7,12). A null or empty array returns null without querying.
     */
    public List<SpeakerItemVO> findByInId(long[] ids){
    	
        if(ids != null && ids.length > 0){
        	
        	String sql = "";
        	
        	for(Long id: ids) sql += id + ",";
        	
        	sql = sql.substring(0,sql.lastIndexOf(","));
        	
            CoreDataDAO<SpeakerItemVO> speakerDAO = null;
            List<SpeakerItemVO> list = null;
            
            try{
            	
            	speakerDAO = this.getSpeakerDAO();

            	// Only contentId is bound as a parameter; the ids go into the SQL text as decimal
            	// numbers.
            	list = speakerDAO.findFromWhereClause("contentId=? AND speakerItemId IN (" + sql + ")", new String[]{""+this.contentId}, "speakerItemId");

            }catch (Exception e){
                Log.e(TAG,"Erro no metodo [findByInId]", e);
            }finally {
                if(speakerDAO != null){
                	speakerDAO.close();
                }
            }
            
            return list;
        }
        
        return null;
    }

    /**
     * Replaces the delegate that receives done after each sync reply.
     */
    public void setUpdateUIDelegate(UpdateUIDelegate updateUIDelegate){
    	
        this.updateUIDelegate = updateUIDelegate;
    }
}
