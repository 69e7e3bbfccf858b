/*
 * Loads the component items of a portal content from a remote AMF service, stores them in a local
 * table through CoreDataDAO, and answers local queries on that table. Each synchronize call fills
 * the WhoisVO instance with the content and account ids and sends it to the service. The reply
 * arrives later in serviceDidFinishLoading, which sorts the list, writes it scoped to a contentId
 * and hands it to the UpdateUIDelegate. serviceDidFinishWithError turns network failures into
 * NetwordFailException. Each query opens its own DAO and closes it before returning.
 */
package br.com.brivavio.mobilesolution.component;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import br.com.brivavio.mobilesolution.amf.AMFService;
import br.com.brivavio.mobilesolution.amf.AMFServiceDelegate;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.ComponentItemPortalVO;
import br.com.brivavio.mobilesolution.core.CoreDataDAO;
import br.com.brivavio.mobilesolution.core.DataSynchDelegate;
import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;
import br.com.brivavio.mobilesolution.core.NetwordFailException;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.foundation.UserDefaults;
import br.com.brivavio.mobilesolution.foundation.domain.core.valueobjects.WhoisVO;

import flex.messaging.io.amf.client.AMFConnection;
import flex.messaging.io.amf.client.exceptions.ClientStatusException;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ComponentItemPortalManagement implements AMFServiceDelegate, DataSynchDelegate {

	public static final String TAG = "ComponentManagement";
	
	private Context context;
	/**
	 * This comes from WhoisVO.getInstance(), so any other holder of that instance shares its ids.
	 * The reply handler reads contentId back from it when the response arrives, not when the call
	 * was made.
	 */
	private WhoisVO whois = WhoisVO.getInstance();
	private UserDefaults userDefaults = UserDefaults.getInstance();
	private UpdateUIDelegate updateUIDelegate;
	
	public ComponentItemPortalManagement(Context context) {
		this.context = context;
		
		Locale locale = this.context.getResources().getConfiguration().locale;
		// Locale.toString() yields forms such as "pt_BR", and every later service call sends that
		// value.
		whois.languageCode = locale.toString();
		
		// Maps the local VO class name to the server-side class name, so AMF deserialization
		// yields ComponentItemPortalVO objects. Both constructors repeat this step.
		AMFConnection.registerAlias("br.com.brivavio.mobilesolution.component.domain.core.valueobjects.ComponentItemPortalVO", "br.com.brivavio.mobilesolution.domain.core.valueobjects.ComponentItemPortalVO");
		
	}
	
	public ComponentItemPortalManagement(Context context, UpdateUIDelegate updateUIDelegate) {
		this.context = context;
		
		Locale locale = this.context.getResources().getConfiguration().locale;
		whois.languageCode = locale.toString();
		
		this.updateUIDelegate = updateUIDelegate;
		
		AMFConnection.registerAlias("br.com.brivavio.mobilesolution.component.domain.core.valueobjects.ComponentItemPortalVO", "br.com.brivavio.mobilesolution.domain.core.valueobjects.ComponentItemPortalVO");
		
	}
	

	private CoreDataDAO<ComponentItemPortalVO> getComponentItemPortalDAO() {
		// A new DAO on every call, bound to the current user, and each caller must close it.
		return new CoreDataDAO<ComponentItemPortalVO>(context,this,new ComponentItemPortalVO(),userDefaults.getCurrentUser(),"COMPONENT",1);
	}
	
	public void synchronize(long contentId) {
		whois.contentId = contentId;
		// The helper sets contentId again and takes the account id from the logged-in user.
		getComponentsForPortalFromContentAndAcount(contentId);
		
	}
	
	
	private void getComponentsForPortalFromContentAndAcount(long contentId) {
		
		whois.contentId = contentId;
		whois.accountId = UserDefaults.getInstance().getLongCurrentUser();
		AMFService service = new AMFService(this);
		service.call("contentServiceMobile.getComponentsPlatformInfoForPortalFromContentAndAcount",whois);
		
	}
	
	/**
	 * Same service call as above, but with a caller-chosen account id instead of the current
	 * user's.
	 */
	public void synchronize(long contentId, long accountId) {
		
		whois.contentId = contentId;
		whois.accountId = accountId;
		
		AMFService service = new AMFService(this);
		service.call("contentServiceMobile.getComponentsPlatformInfoForPortalFromContentAndAcount",whois);
		
	}

	@Override
	public void synchDidFinishWithVersion(long version) {
	}
	
	@Override
	public void serviceDidFinishLoading(String serviceName, Object result, Object... parameters) {
		// A non-list result is dropped without notifying the delegate.
		if (result instanceof List) {
			List<? extends DataSynchRemoteData> list = (List<? extends DataSynchRemoteData>)result;
			if(list!=null && list.size()>0){
				// Sorts by the elements' natural order before storing.
				Collections.sort((List)result);
				list = (List<ComponentItemPortalVO>)result;
				CoreDataDAO<ComponentItemPortalVO> dd = getComponentItemPortalDAO();
				// Writes rows limited to the contentId currently held in whois, matching existing
				// rows by contentComponentId.
				dd.asynchInsertedUpdated((List<DataSynchRemoteData>) list," WHERE contentId=" + whois.contentId + " ", false, "contentComponentId");
				dd.close();
			}
			// Called for an empty list too, so the UI can leave its loading state.
			if(updateUIDelegate!=null){
				updateUIDelegate.done(list);
			}
		}
	}

	/**
	 * Obtem a lista de componentes de um determinado conteudo
	 */
	public List<ComponentItemPortalVO> findByContentId(long contentId) {
		CoreDataDAO<ComponentItemPortalVO> dd = getComponentItemPortalDAO();
		// Rows with versionAndroid equal to -1 are left out, and the rest are ordered by orderBy,
		// then label.
		List<ComponentItemPortalVO> comp = dd.findFromWhereClause("contentId=? AND versionAndroid <> -1", new String[] {contentId + "" }, "orderBy,label");
		dd.close();
		return comp;
	}
	
	public ComponentItemPortalVO findByContentIdAndComponentDefinitionCode(long contentId, String componentDefinitionCode) {
		CoreDataDAO<ComponentItemPortalVO> cd = null;
		try {
			cd = getComponentItemPortalDAO();
			List<ComponentItemPortalVO> list = cd.findFromWhereClause("contentId=? AND componentDefinitionCode=?", new String[] {contentId + "", componentDefinitionCode }, "orderBy, label" );
			ComponentItemPortalVO c = null;
			if(list!=null && list.size()>0){
				// Takes the first row by orderBy and label. The method returns null when nothing
				// matches or when the query throws, which it logs.
				c = list.get(0);
			}
			return c;
		} catch (Exception e) {
			Log.e(TAG, "[findByContentIdAndComponentDefinitionCode] Erro ao obter o component params [ contentId: " + contentId + " componentDefinitionCode: " + componentDefinitionCode + " ]", e);
		} finally {
			if (cd != null)
				cd.close();
		}
		return null; 
	}
	
	/**
	 * Obtem componente por ContentComponentId
	 */
	public ComponentItemPortalVO findByContentComponentId(long contentComponentId) {
		ComponentItemPortalVO itemPortal = null;
		CoreDataDAO<ComponentItemPortalVO> cd = getComponentItemPortalDAO();
		List<ComponentItemPortalVO> list = cd.findFromWhereClause("contentComponentId=?", new String[] {contentComponentId + ""}, "contentComponentId");
		// Returns null when no row has this contentComponentId.
		if(list!=null && !list.isEmpty()){
			itemPortal = list.get(0);
		}
		cd.close();
		return itemPortal;
	}
	

	/**
	 * Subtrai o ackNeeded de um componente de acordo com o parametro 'valor'. 
	 */
	public ComponentItemPortalVO decreaseBadgeByContentIdAndComponentDefinitionCode(long contentId, String componentDefinitionCode, int valor) {
		CoreDataDAO<ComponentItemPortalVO> cd = null;
		ComponentItemPortalVO c = null;
		try {
			cd = getComponentItemPortalDAO();
			List<ComponentItemPortalVO> list = cd.findFromWhereClause("contentId=? AND componentDefinitionCode=?", new String[] {contentId + "", componentDefinitionCode }, "orderBy, label" );
			if(list!=null && list.size()>0){
				c = list.get(0);
			}
			
			ContentValues args = new ContentValues();
			// Subtracts only when the result stays non-negative. With ackNeeded 5 and valor 3 it
			// stores 2; with valor 7 it keeps 5.
			args.put("ackNeeded", valor <= c.getAckNeeded() ? c.getAckNeeded() - valor : c.getAckNeeded());
			// Updates the row by its id. The returned object still holds the ackNeeded value read
			// before the update.
			cd.update(args, c.getIdValue());
			
			return c;
		} catch (Exception e) {
			Log.e(TAG, "[findByContentIdAndComponentDefinitionCode] Erro ao obter o component params [ contentId: " + contentId + " componentDefinitionCode: " + componentDefinitionCode + " ]", e);
		} finally {
			if (cd != null)
				cd.close();
		}
		return c; 
	}
	
	@Override
	public void serviceDidFinishWithError(String serviceName, Object parameters, Exception ex) {
		Log.e(TAG, "ERROR " + serviceName + " " +parameters , ex);
		if(updateUIDelegate != null){
			// Any IOException, including the listed subclasses, and ClientStatusException are
			// wrapped as a network failure. Other exceptions reach the delegate unchanged.
			if(ex instanceof ClientStatusException || ex instanceof UnknownHostException || ex instanceof SocketTimeoutException 
					|| ex instanceof ConnectException || ex instanceof EOFException || ex instanceof IOException ){
				updateUIDelegate.error(new NetwordFailException(context, ex));
			} else {
				updateUIDelegate.error(ex);
			}
		}
	}
	
	/**
	 * Lets a manager built with the one-argument constructor report results later.
	 */
	public void setUpdateUIDelegate(UpdateUIDelegate updateUIDelegate) {
		this.updateUIDelegate = updateUIDelegate;
	}
	
}
