/*
 * Syncs exhibitor items for one content from a remote AMF service into a local CoreDataDAO, and
 * serves local queries and favourite toggles. synchronize sends the remote request.
 * serviceDidFinishLoading receives the responses to the AMF calls made here, routes them by remote
 * method name, writes synced items to the DAO and reports completion through the UI delegate's
 * done. A favourite toggle is sent to the service first, and the local row is updated only when
 * that service answers. Each DAO use opens a fresh CoreDataDAO and closes it afterwards.
 */
package br.com.brivavio.mobilesolution.component.exhibitor;

import android.content.Context;

import br.com.brivavio.mobilesolution.amf.AMFService;
import br.com.brivavio.mobilesolution.amf.AMFServiceDelegate;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.Component;
import br.com.brivavio.mobilesolution.core.CoreDataDAO;
import br.com.brivavio.mobilesolution.core.DataSynchDelegate;
import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;
import br.com.brivavio.mobilesolution.domain.exhibitor.valueobjects.ExhibitorItemVO;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;

import java.util.List;

public class ExhibitorComponent extends Component implements AMFServiceDelegate, DataSynchDelegate {
    
    public final static String TAG = "ExhibitorComponent";
    public final static String DEFINITION_CODE = "EXHIBITOR";
    /**
     * Passed to every DAO this class creates.
     */
    public final static int EXHIBITOR_BUILD_VERSION = 1;
    public final static int EXHIBITOR_DATABASE_VERSION = 1;
    
    public ExhibitorComponent(Context context, String definitionCode, long componentId, long contentId, UpdateUIDelegate updateUIDelegate) {
        super(context, definitionCode, componentId, contentId, updateUIDelegate);
    }
    
    /**
     * Creates a new DAO for each call, bound to the current user and this component's definition
     * code; the caller must close it.
     */
    private CoreDataDAO<ExhibitorItemVO> getExhibitorDAO() {
        CoreDataDAO<ExhibitorItemVO> exhibitorDAO = new CoreDataDAO<ExhibitorItemVO>(this.context, this, new ExhibitorItemVO(), 
                this.userDefaults.getCurrentUser(), super.getDefinitionCode(), EXHIBITOR_BUILD_VERSION);
        return exhibitorDAO;
    }
    
    @Override
    public void synchronize(long referenceVersionNumber, String componentDefinitionCode) {
        // The superclass may replace the reference version before the request is sent.
        referenceVersionNumber = super.getForceNeedSinchonizeVersion(referenceVersionNumber);
        this.getAllAvailableInfoItemsFromContentByReferenceVersion(referenceVersionNumber, componentDefinitionCode);
    }
    
    /**
     * Call web service  
     */
    private void getAllAvailableInfoItemsFromContentByReferenceVersion(long referenceVersionNumber, String componentDefinitionCode) {
        // Set on the shared whois field, so later calls from this instance also send this
        // component code.
        this.whois.componentCode = componentDefinitionCode;
        
        AMFService amfService = new AMFService(this);
        // The response comes back through serviceDidFinishLoading under this same method name.
        amfService.call("exhibitorItemServiceMobile.getAllAvailableExhibitorItemsFromContentByReferenceVersion", this.whois, referenceVersionNumber);
    }
    
    @Override
    public void serviceDidFinishLoading(String remoteMethodName, Object result, Object... parameters) {
        List<DataSynchRemoteData> exhibitorItems = (List<DataSynchRemoteData>)result;
       
        if ("exhibitorItemServiceMobile.getAllAvailableExhibitorItemsFromContentByReferenceVersion".equals(remoteMethodName)) {
            // A null or empty result skips the DAO, but done still runs below, so the UI reloads
            // anyway.
            if (exhibitorItems != null && exhibitorItems.size() > 0) {
                CoreDataDAO<ExhibitorItemVO> exhibitorDAO = this.getExhibitorDAO();
                // Passes exhibitorItemId as the key column name for the insert-or-update of the
                // synced rows.
                exhibitorDAO.asynchInsertedUpdated(exhibitorItems, null, true, "exhibitorItemId");
                exhibitorDAO.close();
            }
            
            // The remote method name is the result handed to the delegate; ExhibitorActivity.done
            // answers by reloading its list.
            this.updateUIDelegate.done(remoteMethodName);
        
        } else if ("exhibitorItemServiceCommon.setExhibitorItemAsFavoriteForUser".equals(remoteMethodName)) {
            // Reads index 1 as the item id, matching the argument order (whois, exhibitorItemId)
            // used by the call below; index 0 is whois.
            long exhibitorItemId = (Long)parameters[1];
            this.setExhibitorItemAsFavoriteForUserLocal(exhibitorItemId);
            
        } else if ("exhibitorItemServiceCommon.unsetExhibitorItemAsFavoriteForUser".equals(remoteMethodName)) {
            long exhibitorItemId = (Long)parameters[1];
            this.unsetExhibitorItemAsFavoriteForUserLocal(exhibitorItemId);
        }
    }
    
    @Override
    public void synchDidFinishWithVersion(long version) {
        // Stores the version this sync reached, so the next synchronize can start from it.
        this.saveLastVersionSynchronized(version);  
    }
    
    /** Local Tasks */
    
    private void setExhibitorItemAsFavoriteForUserLocal(long exhibitorItemId) {
        // Looks the item up by primary key and updates the first row. When the id is unknown
        // nothing changes, and the DAO is still closed.
        CoreDataDAO<ExhibitorItemVO> exhibitorDAO = this.getExhibitorDAO();
        List<ExhibitorItemVO> exhibitors = exhibitorDAO.findByPrimaryKey(exhibitorItemId);
        
        if (exhibitors != null && exhibitors.size() > 0) {
            ExhibitorItemVO exhibitor = exhibitors.get(0);
            exhibitor.setFavorite(true);
            exhibitorDAO.update(exhibitor);
        }
        
        exhibitorDAO.close();
    }
    
    private void unsetExhibitorItemAsFavoriteForUserLocal(long exhibitorItemId) {
        // The same steps as the set variant, but it clears the favourite flag.
        CoreDataDAO<ExhibitorItemVO> exhibitorDAO = this.getExhibitorDAO();
        List<ExhibitorItemVO> exhibitors = exhibitorDAO.findByPrimaryKey(exhibitorItemId);
        
        if (exhibitors != null && exhibitors.size() > 0) {
            ExhibitorItemVO exhibitor = exhibitors.get(0);
            exhibitor.setFavorite(false);
            exhibitorDAO.update(exhibitor);
        }
        
        exhibitorDAO.close();
    }
    
    /** Web services */
    
    public void setExhibitorItemAsFavoriteForUser(long exhibitorItemId) {
        AMFService amfService = new AMFService(this);
        // The local flag changes only when the service answers in serviceDidFinishLoading.
        amfService.call("exhibitorItemServiceCommon.setExhibitorItemAsFavoriteForUser", this.whois, exhibitorItemId);
    }
    
    public void unsetExhibitorItemAsFavoriteForUser(long exhibitorItemId) {
        AMFService amfService = new AMFService(this);
        amfService.call("exhibitorItemServiceCommon.unsetExhibitorItemAsFavoriteForUser", this.whois, exhibitorItemId);
    }
    
    public List<ExhibitorItemVO> findByContentId(long contentId, boolean onlyFav) {
    	// Favourites-only rows match contentId and favorite=1, ordered by name; otherwise this
    	// delegates to the unfiltered query.
    	if(onlyFav){
    		CoreDataDAO<ExhibitorItemVO> exhibitorDAO = this.getExhibitorDAO();	
            // The finally block closes the DAO even when the query throws.
            try {
                List<ExhibitorItemVO> exhibitors = exhibitorDAO.findFromWhereClause("contentId=? AND favorite=1", 
                		new String[] { String.valueOf(contentId) }, "name");
                return exhibitors;
            } finally {
                if (exhibitorDAO != null) {
                    exhibitorDAO.close();
                }
            }
    	}else{
    		return findByContentId(contentId);
    	}
	}
    
    @Override
    public List<ExhibitorItemVO> findByContentId(long contentId) {
        CoreDataDAO<ExhibitorItemVO> exhibitorDAO = this.getExhibitorDAO();
        try {
            // Returns every row for the content, ordered by the name column.
            List<ExhibitorItemVO> exhibitors = exhibitorDAO.findFromWhereClause("contentId=?", new String[] { String.valueOf(contentId) }, "name");
            return exhibitors;
        } finally {
            if (exhibitorDAO != null) {
                exhibitorDAO.close();
            }
        }
    }
    
    
}
