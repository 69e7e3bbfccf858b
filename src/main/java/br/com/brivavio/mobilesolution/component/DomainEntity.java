/*
 * Keeps the local and server sync versions of one named entity under a parent id, read from the
 * local "ApplicationDomainEntity" table through CoreDataDAO when the object is built and written
 * back after a sync. mustToBeSynchronize compares the two versions to decide whether content must
 * be fetched again. Static helpers build or split entity names around their first underscore. As
 * an AMF service delegate, it logs service errors and passes them to the UI delegate, wrapping
 * network-type errors in NetwordFailException.
 */
package br.com.brivavio.mobilesolution.component;

import android.content.Context;
import android.util.Log;

import br.com.brivavio.mobilesolution.amf.AMFServiceDelegate;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.ApplicationDomainEntityVO;
import br.com.brivavio.mobilesolution.core.CoreDataDAO;
import br.com.brivavio.mobilesolution.core.NetwordFailException;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.foundation.UserDefaults;
import br.com.brivavio.mobilesolution.foundation.domain.core.valueobjects.WhoisVO;

import flex.messaging.io.amf.client.exceptions.ClientStatusException;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Essa classe assume o conceito de uma entidade de dominio.
 */
public class DomainEntity implements AMFServiceDelegate{
	
	/**
	 * Used as the Log tag by every log call in this class.
	 */
	public final static String TAG = "DomainEntity";
	
	/**
	 * Versao vinda do servidor
	 */
	private long versionServer;
	
	/**
	 * Versao local
	 */
	private long versionLocal;
	
	/**
	 * Valor Padrao
	 */
	public final static long PARENT_ID = 0;
	
	/**
	 * Component Parent
	 */
	private long parentId;

	/**
	 * Entidade
	 */
	private String entityName;
	
	/**
	 * Whois Domain
	 */
	public WhoisVO whois;
	
	/**
	 * Versao do banco de dados da Entity
	 */
	public final static int DOMAIN_ENTITY_DATABASE_VERSION = 1;
	
	/**
	 * User Defaults
	 */
	public UserDefaults userDefaults;
	
	/**
	 * Context
	 */
	public Context context;
	
	/**
	 * ReentrantReadWriteLock
	 */
	private final ReentrantReadWriteLock dbLock = new ReentrantReadWriteLock();
	
	/**
	 * Locks de leitura e escrita
	 */
	public final Lock readLock = dbLock.readLock();
	/**
	 * Both locks are views of the one dbLock, so readers can share it while a writer excludes
	 * everyone. Nothing in this class acquires them, so callers lock and unlock them themselves.
	 */
	public final Lock writeLock = dbLock.writeLock();
	
	/**
	 * Update UI Delegate
	 */
	public UpdateUIDelegate updateUIDelegate;
	
	/**
	 * Field order matters: context must be set before the locale read, and parentId and
	 * userDefaults before loadVersion, which queries with this.parentId and the current user.
	 */
	public DomainEntity(Context context, String entityName, long parentId, UpdateUIDelegate updateUIDelegate){
		whois = WhoisVO.getInstance();
		userDefaults = UserDefaults.getInstance();
		this.context = context;
		this.entityName = entityName;
		this.parentId = parentId;
		
		// WhoisVO is a shared instance, so each construction overwrites its languageCode for every
		// holder, e.g. with a Locale.toString value like "pt_BR".
		this.whois.languageCode = this.context.getResources().getConfiguration().locale.toString();
		
		this.updateUIDelegate = updateUIDelegate;
		
		// If no stored row matches, both versions keep their default 0, so mustToBeSynchronize
		// returns true.
		loadVersion(entityName);
	}
	
	public long getVersionLocal() {
		return versionLocal;
	}

	public void setVersionLocal(long versionLocal) {
		this.versionLocal = versionLocal;
	}

	public long getVersionServer() {
		return versionServer;
	}

	public void setVersionServer(long versionServer) {
		this.versionServer = versionServer;
	}

	public String getEntityName() {
		return entityName;
	}

	/**
	 * Verifica se o usuario precisa fazer a atualizacao do conteudo, baseado na versao do servidor e a versao local
	 */
	public boolean mustToBeSynchronize(){
		// A local version of 0 always forces a sync. For example, local 3 and server 5 gives true,
		// 5 and 5 gives false, and 0 and 0 gives true.
		return (this.versionLocal != this.versionServer) || (this.versionLocal == 0);
	}
	
	/**
	 * Carrega as versoes local e do servidor
	 * @param entityName
	 */
	public void loadVersion(String entityName){
		// Uses the given entityName but this object's parentId. A null result leaves both version
		// fields unchanged.
		ApplicationDomainEntityVO applicationDomainEntityVO = findByParentIdAndEntityName(this.parentId, entityName); 
		if(applicationDomainEntityVO != null){
			versionLocal = applicationDomainEntityVO.getVersionLocal();
			versionServer = applicationDomainEntityVO.getVersion();
		}
	}
	
	/**
	 * Obtem a entidade de dominio usando o identificador do pai e o nome da entidade
	 * @param parentId 
	 * @param entityName
	 */
	public ApplicationDomainEntityVO findByParentIdAndEntityName(long parentId, String entityName) {
		ApplicationDomainEntityVO whereObject = new ApplicationDomainEntityVO();
		ApplicationDomainEntityVO returnObject = null;
		CoreDataDAO<ApplicationDomainEntityVO> coreDataDAO = null;
		try {
			// A new DAO is opened for each call and closed in finally. Any exception is logged and
			// yields null, the same result as finding no row.
			coreDataDAO = new CoreDataDAO<ApplicationDomainEntityVO>(context, null, whereObject, this.userDefaults.getCurrentUser(), "ApplicationDomainEntity", DOMAIN_ENTITY_DATABASE_VERSION);
			// Both bind values are passed as strings, with "id" as the third argument. Only the
			// first element of the result is returned, so any further matching rows are ignored.
			List<ApplicationDomainEntityVO> list = coreDataDAO.findFromWhereClause("entityName=? AND parentId=?", new String[]{entityName + "", parentId + ""}, "id");
			
			if(list != null && list.size() > 0){
				returnObject = list.get(0);
			}
		} catch (Exception e) {
			Log.e(TAG, "[findByContentIdAndComponentEntityName] Erro ao obter o component params [ entityName:  "+entityName +" ]", e);
		} finally {
			if(coreDataDAO != null){				
				coreDataDAO.close();
			}
		}
		
		return returnObject;
	}
	
	/**
	 * Obtem a entidade de dominio usando o pai padrao e o nome da entidade
	 * @param entityName
	 */
	public ApplicationDomainEntityVO findByParentIdAndEntityName(String entityName) {
		ApplicationDomainEntityVO whereObject = new ApplicationDomainEntityVO();
		ApplicationDomainEntityVO returnObject = null;
		CoreDataDAO<ApplicationDomainEntityVO> coreDataDAO = null;
		try {
			coreDataDAO = new CoreDataDAO<ApplicationDomainEntityVO>(context, null, whereObject, this.userDefaults.getCurrentUser(), "ApplicationDomainEntity", DOMAIN_ENTITY_DATABASE_VERSION);
			// Same lookup as the overload above, but parentId is fixed to PARENT_ID (0) rather
			// than this object's parentId.
			List<ApplicationDomainEntityVO> list = coreDataDAO.findFromWhereClause("entityName=? AND parentId=?", new String[]{entityName + "", "" + DomainEntity.PARENT_ID}, "id");
			
			if(list != null && list.size() > 0){
				returnObject = list.get(0);
			}
		} catch (Exception e) {
			Log.e(TAG, "[findByContentIdAndComponentEntityName] Erro ao obter o component params [ entityName:  "+entityName +" ]", e);
		} finally {
			if(coreDataDAO != null){				
				coreDataDAO.close();
			}
		}
		
		return returnObject;
	}
	
	/**
	 * Salva a versao do component
	 * @param version
	 */
	public void saveLastVersionSynchronized(long version){
		// The in-memory versions are set before any database work. So even if the write fails or
		// no row exists, mustToBeSynchronize sees equal versions, unless version is 0.
		this.versionLocal = version;
		this.versionServer = version;
		
		CoreDataDAO<ApplicationDomainEntityVO> coreDataDAO = null;
		try {
			ApplicationDomainEntityVO whereObject = new ApplicationDomainEntityVO();
			coreDataDAO = new CoreDataDAO<ApplicationDomainEntityVO>(context, null, whereObject, this.userDefaults.getCurrentUser(), "ApplicationDomainEntity", DOMAIN_ENTITY_DATABASE_VERSION);
			
			// The lookup opens and closes its own DAO while this one stays open. Only an existing
			// row is updated; no row is inserted when none matches.
			ApplicationDomainEntityVO applicationDomainEntityVO = findByParentIdAndEntityName(parentId, entityName);
			if(applicationDomainEntityVO != null){
				applicationDomainEntityVO.setVersion(version);
				applicationDomainEntityVO.setVersionLocal(version);
				applicationDomainEntityVO.setUpdateDate(new Date());
				coreDataDAO.update(applicationDomainEntityVO);
			}
		} catch (Exception e) {
			Log.e(TAG, "[saveLastVersionSynchronized] Erro ao salvar a ultima versao do component [  entityName: "+ entityName + " ]", e);
		} finally {
			if(coreDataDAO != null){
				coreDataDAO.close();
			}
		}
	}
	
	/**
	 * Salva a versao do component
	 * @param version
	 * @param entityName
	 */
	public void saveLastVersionSynchronized(long version, String entityName){
		// The lookup uses the entityName argument, but this object's own version fields are set
		// regardless of which entity was named.
		this.versionLocal = version;
		this.versionServer = version;
		
		CoreDataDAO<ApplicationDomainEntityVO> coreDataDAO = null;
		try {
			ApplicationDomainEntityVO whereObject = new ApplicationDomainEntityVO();
			coreDataDAO = new CoreDataDAO<ApplicationDomainEntityVO>(context, null, whereObject, this.userDefaults.getCurrentUser(), "ApplicationDomainEntity", DOMAIN_ENTITY_DATABASE_VERSION);
			
			ApplicationDomainEntityVO applicationDomainEntityVO = findByParentIdAndEntityName(parentId, entityName);
			// There is no null check here. A missing row throws a NullPointerException, which the
			// catch below logs, so nothing is written.
			applicationDomainEntityVO.setVersion(version);
			applicationDomainEntityVO.setVersionLocal(version);
			applicationDomainEntityVO.setUpdateDate(new Date());
			coreDataDAO.update(applicationDomainEntityVO);
			
		} catch (Exception e) {
			Log.e(TAG, "[saveLastVersionSynchronized] Erro ao salvar a ultima versao do component [ entityName: "+ entityName + " ]", e);
		} finally {
			if(coreDataDAO != null){
				coreDataDAO.close();
			}
		}
	}
	
	/**
	 * Realiza a sincronizado dos dados com o servidor
	 * @param referenceVersionNumber
	 */
	public void synchronize(long referenceVersionNumber){
		
	}
	
	public void synchronize(long referenceVersionNumber, String entityName){
		
	}
	
	public long getForceNeedSinchonizeVersion(long referenceVersionNumber){
		return 0L;	
	}
	
	/**
	 * Obtem os dados associados ao componentPai
	 * @param parentId
	 */
	public List<?> findByParentId(long parentId){
		return null;
	}
	
	/**
	 * Retorna o nome da entidade ate o primeiro "_"
	 */
	public String getComponentEntityNameBase(){
		// Cuts at the first underscore. For example, "news_2" gives "news", "news" stays "news",
		// and a null entityName gives null.
		String base = null;
		if(this.entityName != null){
			int indexUnderscore = this.entityName.indexOf("_");
			base = indexUnderscore == -1 ? this.entityName : this.entityName.substring(0, indexUnderscore);
		}
		return base;
	}
	
	/**
	 * Concatena ao nome da entidade o sufixo (a partir do primeiro "_") do valor informado
	 * @param componentDefinitionValue
	 * @param entityName
	 */
	public static String getComponentEntityNameParentReference(String componentDefinitionValue, String entityName){
		// Takes the part of componentDefinitionValue from its first underscore and appends it to
		// entityName. For example, "list_3" with "item" gives "item_3", "list" with "item" gives
		// "item", and a null or empty value gives null.
		String entityNameParentReference = null;
		if(componentDefinitionValue != null && !"".equals(componentDefinitionValue)){
			int indexComponentEntityname = componentDefinitionValue.indexOf("_");
			if(indexComponentEntityname == -1){
				entityNameParentReference = entityName;
			} else {
				entityNameParentReference = entityName + componentDefinitionValue.substring(indexComponentEntityname, componentDefinitionValue.length());	
			}
		}
		
		return entityNameParentReference;
	}
	
	/**
	 * Retorna o sufixo (a partir do primeiro "_") do valor informado
	 * @param componentDefinitionValue
	 */
	public static String getComponentDefinitionStringVersion(String componentDefinitionValue){
		// The suffix keeps its leading underscore. For example, "list_3" gives "_3", "list" gives
		// "", and a null or empty value gives null.
		String version = null;
		if(componentDefinitionValue != null && !"".equals(componentDefinitionValue)){
			int indexComponentEntityname = componentDefinitionValue.indexOf("_");
			if(indexComponentEntityname == -1){
				version = "";
			} else {
				version = componentDefinitionValue.substring(indexComponentEntityname, componentDefinitionValue.length());	
			}
		}
		
		return version;
	}
	
	/**
	 * Returns a string equal to entityName when some list entry has that name, otherwise null, so
	 * in effect it is a membership test. A list element with a null name throws at equals.
	 */
	public static String getEntityName(String entityName, List<ApplicationDomainEntityVO> list){
		String entityNameReturn = null;
		if(list != null && list.size() > 0){
			for(ApplicationDomainEntityVO applicationDomainEntityVO : list){
				if(applicationDomainEntityVO.getEntityName().equals(entityName)){
					entityNameReturn = applicationDomainEntityVO.getEntityName();
					break;
				}
			}
		}
		
		return entityNameReturn;
	}
	
	/**
	 * Unlike getEntityName, the list is iterated without a null check, so callers must pass a
	 * non-null list. The first entry whose name matches is returned, or null if none does.
	 */
	public static ApplicationDomainEntityVO getComponentByComponentEntityName(String componentEntityName, List<ApplicationDomainEntityVO> list){
		ApplicationDomainEntityVO componentReturn = null;
		for(ApplicationDomainEntityVO componentVO : list){
			if(componentVO.getEntityName().equals(componentEntityName)){
				componentReturn = componentVO;
				break;
			}
		}
		
		return componentReturn;
	}
	
	/**
	 * AMF Delegate
	 */
	@Override
	public void serviceDidFinishLoading(String serviceName, Object uid,
			Object... result) {
		
	}

	/**
	 * Every error is logged first. The listed java.net and java.io types all extend IOException,
	 * so any IOException or ClientStatusException takes the network branch, and other exceptions
	 * are passed on unchanged. With no updateUIDelegate, the error is only logged.
	 */
	@Override
	public void serviceDidFinishWithError(String serviceName, Object uid,
			Exception error) {
		Log.e(TAG, "Houve um problema", error);
		if(	 		error instanceof ClientStatusException 		|| 
					error instanceof UnknownHostException 		|| 
					error instanceof SocketTimeoutException 	|| 
					error instanceof ConnectException			|| 
					error instanceof EOFException				||
					error instanceof IOException
		){
			if(this.updateUIDelegate != null){
				// Wraps the original error together with the context, so the UI receives a
				// NetwordFailException rather than the raw exception.
				this.updateUIDelegate.error(new NetwordFailException(this.context, error));
			}
		} else {
			if(this.updateUIDelegate != null){
				this.updateUIDelegate.error(error);
			}
		}
	}
	
}
