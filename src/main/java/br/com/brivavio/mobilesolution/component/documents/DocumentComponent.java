/*
 * Synchronizes the document items of one content with a remote AMF service, stores them in a local
 * database and answers queries for the stored list. synchronize sends the request; the answer
 * arrives in serviceDidFinishLoading, which writes the rows through a CoreDataDAO and then calls
 * done on the UI delegate, which in DocumentActivity starts a reload that ends in findByContentId.
 * Each DAO use creates its own instance and closes it afterwards.
 */
package br.com.brivavio.mobilesolution.component.documents;

import android.content.Context;

import br.com.brivavio.mobilesolution.amf.AMFService;
import br.com.brivavio.mobilesolution.amf.AMFServiceDelegate;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.Component;
import br.com.brivavio.mobilesolution.core.CoreDataDAO;
import br.com.brivavio.mobilesolution.core.DataSynchDelegate;
import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;
import br.com.brivavio.mobilesolution.domain.gallery.valueobjects.DocumentItemVO;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;

import flex.messaging.io.amf.client.AMFConnection;

import java.util.List;

public class DocumentComponent extends Component implements AMFServiceDelegate, DataSynchDelegate {
	
	public static final String TAG = "DocumentComponent";
	
	public static final String DEFINITION_CODE = "DOCUMENTS";
	
	public static final int DOCUMENTS_BUILD_VERSION = 1;
	
	public static final int DOCUMENTS_DATABASE_VERSION = 1;
	
	public DocumentComponent(Context context, String definitionCode, long contentComponentId, long contentId, UpdateUIDelegate updateUIDelegate) {
		super(context, definitionCode, contentComponentId, contentId, updateUIDelegate);
	}	
	
	/**
	 * Builds a new DAO on every call, scoped to the current user and the definition code, with
	 * this component as its sync delegate; the caller must close it.
	 */
	private CoreDataDAO<DocumentItemVO> getDocumentdDAO() {
		return new CoreDataDAO<DocumentItemVO>(context, this, new DocumentItemVO(), super.userDefaults.getCurrentUser(), super.getDefinitionCode(), DOCUMENTS_DATABASE_VERSION);
	}
	
	@Override
	public void synchronize(long referenceVersionNumber, String componentDefinitionCode) {
		
		/*
		 * Force need synchronize version
		 */
		referenceVersionNumber = super.getForceNeedSinchonizeVersion(referenceVersionNumber); 
		
		// The version sent is the one returned by the superclass just above, not necessarily the
		// one passed in.
		getAllAvailableInfoItemsFromContentByReferenceVersion(referenceVersionNumber, componentDefinitionCode);
	}
	
	private void getAllAvailableInfoItemsFromContentByReferenceVersion(long referenceVersionNumber, String componentDefinitionCode) {
		
		// Pairs the DocumentItemVO and GalleryItemVO class names in AMFConnection's alias registry
		// before the call, since the service called is the gallery item service.
		AMFConnection.registerAlias("br.com.brivavio.mobilesolution.domain.gallery.valueobjects.DocumentItemVO",
				"br.com.brivavio.mobilesolution.domain.gallery.valueobjects.GalleryItemVO");
		
    	AMFService amfService = new AMFService(this);
    	// whois is a shared superclass object; its component code is overwritten before each call.
    	whois.componentCode = componentDefinitionCode;
    	// The result comes back through serviceDidFinishLoading, since this component is the
    	// service's delegate.
    	amfService.call("galleryItemServiceMobile.getAllAvailableGalleryItemsFromContentByReferenceVersion", whois, referenceVersionNumber);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void serviceDidFinishLoading(String serviceName, Object results,	Object... richContext) {
		
		List<DataSynchRemoteData> galleries = (List<DataSynchRemoteData>) results;
		
		// A null or empty result skips the database, but done is still called below, so the screen
		// reloads either way.
		if(galleries != null && galleries.size() > 0) {
			
			CoreDataDAO<DocumentItemVO> documentCoreDataDAO  = getDocumentdDAO();
			// Rows are matched on "galleryItemId" to decide between insert and update.
			documentCoreDataDAO.asynchInsertedUpdated(galleries, null, true, "galleryItemId");
			documentCoreDataDAO.close();
		}
		
		super.updateUIDelegate.done(null);
	}
	
	@Override
	public List<DocumentItemVO> findByContentId(long contentId) {
		
		List<DocumentItemVO> documents = findDocumentByContentAndDataTypeDocument(contentId);
	     
	     return documents;
	}
	
	public List<DocumentItemVO> findDocumentByContentAndDataTypeDocument(long contentId) {
		/*
		 * Obtem o DAO
		 */
		CoreDataDAO<DocumentItemVO> documentCoreDataDAO  = getDocumentdDAO();
		
		// Only rows of this content whose data type is the file type are returned, sorted by
		// title; contentId is bound as a string.
		List<DocumentItemVO> documents = documentCoreDataDAO.findFromWhereClause("contentId=? AND dataType=?", 
																					new String[] { ""+contentId, DocumentItemVO.GALLERY_DATA_TYPE_FILE }, 
																					"title");
	        
        documentCoreDataDAO.close();
        
        return documents;
	}
	
	@Override
	public void synchDidFinishWithVersion(long versionNumber) {
		// The finished version is stored through the superclass.
		super.saveLastVersionSynchronized(versionNumber);
	}
}
