package br.com.brivavio.mobilesolution.content;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.brivavio.mobilesolution.amf.AMFService;
import br.com.brivavio.mobilesolution.amf.AMFServiceDelegate;
import br.com.brivavio.mobilesolution.content.domain.core.valueobjects.ContentVO;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 
 * Funções:
 * 
 * 1 - Gerenciar os conteúdos (join, unjoin...)
 * 2 - Controlar o UpdateUI - Atualização da activity
 * 3 - Receber as notificações de que foi completada a sincronização
 * 4 - Listar Conteúdos ( Home, notificações, etc.)
 *
 *
 * */
public class ContentManagement implements AMFServiceDelegate, DataSynchDelegate {

	/** Tag for LOG **/
	public static final String TAG = "ContentComponent";
	
	/** Name of the database */
	public static final String CONTENT_DATABASE = "CONTENT";

	/** Current version of content database */
	public static final int CONTENT_DATABASE_VERSION = 2;

	
	/** Indicate is async db operation is proccess **/
	private static boolean isProccessing = false;
	
	
	/**
	 * WhoisVO
	 * Preenchido durante as requisições feitas ao servidor
	 * 
	 */
	private WhoisVO whois = WhoisVO.getInstance();
	
	/**
	 * UserDefaults
	 */
	private UserDefaults userDefaults = UserDefaults.getInstance();
	
	
	/** UI Update **/
	private UpdateUIDelegate updateUIDelegate;
	
	/** Application Context **/
	private Context context;
	
	
	/**
	 * Retorna o DAO utilizado para os Conteúdos (Content)
	 *
	 * @return DAO utilizado para os Conteúdos (Content)
	 **/
	private CoreDataDAO<ContentVO> getDao() {
		/** Where the Local Database will be located **/
		String localDataBaseLocation = userDefaults.getCurrentUser();
		

		// A new DAO is built on every call, stored under the current user's location. Every caller
		// closes it in its finally block.
		CoreDataDAO<ContentVO> dao = new CoreDataDAO<ContentVO>(context,
						this, 	// This Component implement DataSynchDelegate
						new ContentVO(), // VO used to execute the dao operations
						localDataBaseLocation, // Saved in the same folder of user
						CONTENT_DATABASE, // database name
						CONTENT_DATABASE_VERSION); // database version

		return dao;
	}
	
	
	/**
	 * Construtor
	 *
	 * @param context contexto da aplicação
	 */
	public ContentManagement(Context context) {
		this.context = context;
	}

	
	
	/**
	 * Construtor
	 *
	 * @param context contexto da aplicação
	 * @param updateUIDelegate updateUIDelegate
	 */
	public ContentManagement(Context context, UpdateUIDelegate updateUIDelegate) {
		this.context = context;
		this.updateUIDelegate = updateUIDelegate;
		// Registers the pairing of the two ContentVO class names used for AMF (de)serialization.
		// The one-argument constructor skips this, so the call methods register it again before
		// invoking the server.
		AMFConnection.registerAlias(
				"br.com.brivavio.mobilesolution.content.domain.core.valueobjects.ContentVO",
				"br.com.brivavio.mobilesolution.domain.core.valueobjects.ContentVO");
	}
	
	

	/**
	 * Força a sincronização dos conteúdos.
	 *
	 * @param context contexto da aplicação
	 *  
	 */
	public void forceSynchronize(Context context) {
		try {
			// Later callbacks and DAOs use this newest context.
			this.context = context;
			
			// Get the device language
			Locale locale = this.context.getResources().getConfiguration().locale;
			// Sends the full locale string, e.g. "pt_BR" for Portuguese in Brazil.
			whois.languageCode = locale.toString();
			// The server is always asked from reference version 0, regardless of any version saved
			// locally.
			long contentVersionLocal = 0L;
			whois.accountId = userDefaults.getLongCurrentUser(context);
			
			// An accountId of 0 means no current user, and no server call is made.
			if(whois.accountId != 0){
				// Realiza a chamada ao servidor
				getAllAvailableContentsFromApplicationAccountAndLanguageByReferenceVersion(contentVersionLocal);
			}
		} catch (Exception e) {
			Log.e(TAG, "Erro ao executar o m\ufffdtodo [forceSynchronize]", e);
		}
		
	}
	
	
	/**
	 * synchronize
	 *
	 * Sincroniza os dados da tabela de conteúdos com o servidor.
	 * 
	 * @param context	contexto da aplicação
	 * @param contentVersionLocal	control field for synchronize
	 */
	public void synchronize(Context context, long contentVersionLocal) {
		this.context = context;

		// Obtém o idioma atual do sistema
		Locale locale = this.context.getResources().getConfiguration().locale;
		whois.languageCode = locale.toString();
		whois.accountId = userDefaults.getLongCurrentUser(context);
		
		if(whois.accountId != 0){
			// Realiza a chamada ao servidor
			getAllAvailableContentsFromApplicationAccountAndLanguageByReferenceVersion(contentVersionLocal);			
		}
	}	
	

	// Invoca o serviço para encontrar todos os conteudos relacionados ao clientId,
	// tenantId, accountId, e reference version.
	/**
	 * Find all contents in server
	 *  
	 * @param referenceVersion referenceVersion
	 */
	private void getAllAvailableContentsFromApplicationAccountAndLanguageByReferenceVersion(Long referenceVersion) {
		AMFService service = new AMFService(this);
		AMFConnection.registerAlias(
				"br.com.brivavio.mobilesolution.content.domain.core.valueobjects.ContentVO",
				"br.com.brivavio.mobilesolution.domain.core.valueobjects.ContentVO");
		service.call(
				"contentServiceMobile.getAllAvailableContentsFromApplicationAccountAndLanguageByReferenceVersion",
				whois, referenceVersion);
	}
	
	
	@SuppressWarnings("unused")
	private void getAllAvailableContentsFromApplicationAccountLanguageAndCategoryByReferenceVersion(Long referenceVersion, Long categoryId){
		AMFService service = new AMFService(this);
		AMFConnection.registerAlias(
				"br.com.brivavio.mobilesolution.content.domain.core.valueobjects.ContentVO",
				"br.com.brivavio.mobilesolution.domain.core.valueobjects.ContentVO");

		whois.accountId = 0l;
		
		service.call(
				"contentServiceMobile.getAllAvailableContentsFromApplicationAccountLanguageAndCategoryByReferenceVersion",
				whois, referenceVersion, categoryId);		
		
		// Realize invocation for fetch the nameOnList
		service.call(
				"nameonlistItemServiceMobile.getAllAvailableNameOnListItemsFromContentByReferenceVersion",
				whois);		
	}
	
	
	
	// Obtem um conteudo para preview, ou seja, permite a visualização do conteudo mesmo 
	// sem usuário cadastrado.
	/**
	 * loadContentNotAccountRequired
	 * 
	 * @param contentId contentId
	 */
	public void loadContentNotAccountRequired(long contentId) {
		AMFService service = new AMFService(this);
		AMFConnection.registerAlias(
				"br.com.brivavio.mobilesolution.content.domain.core.valueobjects.ContentVO",
				"br.com.brivavio.mobilesolution.domain.core.valueobjects.ContentVO");
		// Writes into the shared WhoisVO singleton, so this contentId stays set for later calls
		// that send the same object.
		whois.contentId = contentId;
		service.call("contentServiceMobile.loadContentNotAccountRequired",
				whois);
	}		
	
	
	/**
	 * Retorna todos os conteúdos armazenados localmente.
	 *
	 * @param context contexto da aplicação
	 * @return Lista dos conteúdos ativos disponíveis localmente.
	 **/
	public List<ContentVO> findAllLocal(Context context) {
		CoreDataDAO<ContentVO> contentDAO = null;
		try {
			contentDAO = getDao();

			// Returns only contents ending today or later, the same as findNextContents. The DAO
			// opened above is only closed.
			return ContentManagement.this.findNextContents(context);
			
		} catch (Exception e) {
			Log.e(ContentManagement.TAG,
					"Erro no m\ufffdtodo [findAllLocal] ", e);
		} finally {
			if (contentDAO != null) {
				contentDAO.close();
			}
		}

		// Null is returned only when an exception was logged.
		return null;
	}
	
	
	/**
	 * findByContentId
	 * 
	 * Returns ContentVO in local DataBase
	 * 
	 * @param context contexto da aplicação
	 * @param contentId
	 * 
	 * @return ContentVO
	 */
	public ContentVO findByContentId(Context context, long contentId) {
		this.context = context;
		ContentVO contentVO = null;
		
		CoreDataDAO<ContentVO> contentDAO = null;
		
		try {
			contentDAO = this.getDao();
			// Takes the first match ordered by contentId. Null is returned when there is no row or
			// an error is logged.
			List<ContentVO> contents = contentDAO.findFromWhereClause("contentId=?", new String[] {""+contentId}, "contentId");
			if(contents != null && contents.size() > 0){
				contentVO = contents.get(0); 
			}
		} catch (Exception e) {
			Log.e(TAG, "Erro ao executar o m\ufffdtodo [findByContentId]", e);
		} finally{
			if (contentDAO != null) {
				contentDAO.close();
			}
		}
		
		return contentVO;
	}	
	

	/**
	 * countContents
	 * 
	 * Return how many contents in the table
	 * 
	 * @return int return
	 * 			how many contents in the table	
	 */
	public int countContents(){
		int result = 0;
		CoreDataDAO<ContentVO> competitorDAO = null;
		
		try {
			competitorDAO = getDao();
			
			SQLiteDatabase database = competitorDAO.getReadableDatabase();
			// Counts rows in the CONTENT table directly. The result stays 0 if the query fails.
			Cursor cursor = database.rawQuery(" SELECT Count(id) from CONTENT ", null);
			if(cursor != null){
				cursor.moveToFirst();
				result = cursor.getInt(0);
				cursor.close();
			}
			
		} catch (Exception e) {
			Log.e(ContentManagement.TAG, "Erro no m\ufffdtodo [countContents] ", e);
		} finally {
			if(competitorDAO != null){
				competitorDAO.close();
			}
		}
		
		return result;
	}
	
	
	/**
	 * findBackContents
	 * 
	 * Return all contents on list of contents that ended before today
	 * 
	 * @param context
	 * @return List<ContenVO> contents
	 */
	@SuppressWarnings("deprecation")
	public List<ContentVO> findBackContents(Context context){
		List<ContentVO> contents = null;
		
		CoreDataDAO<ContentVO> contentDAO = null;
		
		try {
			// End of yesterday (23:59:59)
			Date today = new Date();
			// Day minus one is normalized by Date, so on the 1st it rolls back into the previous
			// month (1 March gives the last day of February). The time is in the device's
			// default time zone.
			Date today23 = new Date(today.getYear(), today.getMonth(), today.getDate()-1, 23,59,59);

			contentDAO = this.getDao();
			
			/**** Compose the where clause ****/
			String whereClause = "endDate <= ?";
			// The bound is passed as epoch milliseconds in text form. Matches are ordered newest
			// start first.
			String[] selectionArgs = new String[] { ""+today23.getTime() };

			contents = contentDAO.findFromWhereClause(whereClause, selectionArgs ,  "startDate DESC");  			
			
		} catch (Exception e) {
			Log.e(TAG, "Erro ao executar o m\ufffdtodo [findBackContents]", e);
		} finally{
			
			if (contentDAO != null) {
				contentDAO.close();
			}
		}
		
		return contents;
	}	
	
	
	/**
	 * findNextContents
	 * 
	 * Return all contents on list of contents that end today or later
	 * 
	 * @param context
	 * @return List<ContenVO> contents
	 */
	@SuppressWarnings("deprecation")
	public List<ContentVO> findNextContents(Context context){
		List<ContentVO> contents = null;
		
		CoreDataDAO<ContentVO> contentDAO = null;
		
		try {
			// Start of today (00:00:00)
			Date today = new Date();
			Date today0 = new Date(today.getYear(), today.getMonth(), today.getDate(), 0,0,0);

			contentDAO = this.getDao();
			
			/**** Compose the where clause ****/
			String whereClause = "endDate >= ?";
			// Includes contents ending at any time from today's midnight on, ordered by earliest
			// start.
			String[] selectionArgs = new String[] { ""+today0.getTime() };

			contents = contentDAO.findFromWhereClause(whereClause, selectionArgs ,  "startDate ASC");  			
			
		} catch (Exception e) {
			Log.e(TAG, "Erro ao executar o m\ufffdtodo [findNextContents]", e);
		} finally{
			
			if (contentDAO != null) {
				contentDAO.close();
			}
		}
		
		return contents;
	}		
	
	
	/**
	 * isJoinedContent
	 * 
	 * Return if user is part of the content
	 * 
	 * @param contentId which one you want to test if user joined
	 * @return boolean
	 */
	public boolean isJoinedContent(long contentId){
		boolean returnValue = false;
		
		CoreDataDAO<ContentVO> contentDAO = null;
		
		try {
				
			contentDAO = this.getDao();
			
			// The content counts as joined only when a local row exists under this primary key.
			// Errors also yield false.
			List<ContentVO> contentVO = contentDAO.findByPrimaryKey(contentId);
			
			returnValue = contentVO == null ? false : true;
			
		} catch (Exception e) {
			Log.e(TAG, "Erro ao executar o m\ufffdtodo [isJoinedContent]", e);
		} finally{
			
			if (contentDAO != null) {
				contentDAO.close();
			}
		}
		
		return returnValue;
	}		
	
	
	
	/**
	 * joinContent
	 * 
	 * Participa do conteudo
	 *
	 */
	public void joinContent(ContentVO contentVO){
		AMFService service = new AMFService(this);
		// A fresh WhoisVO is used, so the shared singleton's fields are left untouched. Only
		// contentId is set here.
		WhoisVO whois = WhoisVO.getNewInstance();
		whois.contentId = contentVO.getContentId();
		AMFConnection
				.registerAlias(
						"br.com.brivavio.mobilesolution.content.domain.core.valueobjects.ContentVO",
						"br.com.brivavio.mobilesolution.domain.core.valueobjects.ContentVO");
		service.call("contentServiceMobile.joinContent", whois);		
	}
	
	
	/**
	 * joinContent
	 * 
	 * Participa do conteudo
	 * 
	 * @param id id do conteúdo
	 */
	public void joinContent(long id){
		AMFService service = new AMFService(this);
		WhoisVO whois = WhoisVO.getNewInstance();
		whois.contentId = id;
		AMFConnection
				.registerAlias(
						"br.com.brivavio.mobilesolution.content.domain.core.valueobjects.ContentVO",
						"br.com.brivavio.mobilesolution.domain.core.valueobjects.ContentVO");
		service.call("contentServiceMobile.joinContent", whois);		
	}	
	
	
	
	/**
	 * popUpContent
	 * 
	 * Participa do conteudo
	 * 
	 * @param contentId id do conteudo
	 * 
	 * @param joinContent true - entra. false - não entra.
	 */
	public void popUpContent(long contentId, boolean joinContent){
		AMFService service = new AMFService(this);
		
		WhoisVO whois = WhoisVO.getNewInstance();
		whois.contentId = contentId;
		AMFConnection
				.registerAlias(
						"br.com.brivavio.mobilesolution.content.domain.core.valueobjects.ContentVO",
						"br.com.brivavio.mobilesolution.domain.core.valueobjects.ContentVO");
		// The boolean travels as 1 or 0, and serviceDidFinishLoading compares args[1] with 1.
		service.call("contentServiceMobile.popUpContent", whois, joinContent ? 1 : 0);
	}
	
	
	
	/**
	 * 
	 * unJoinContent
	 * 
	 * Deixa o conteudo
	 * 
	 * @param contentVO cnote de conteudo do conteudo (objeto)
	 * 
	 */
	public void unJoinContent(ContentVO contentVO){
		AMFService service = new AMFService(this);
		WhoisVO whois = WhoisVO.getNewInstance();
		whois.contentId = contentVO.getContentId();
		service.call("contentServiceMobile.unJoinContent", whois);
	}

	
	/**
	 * joinContentLocal
	 *
	 * Salva o conteúdo que entrou
	 * 
	 * @param contentVO ContentVO
	 *
	 */
	public void joinContentLocal(ContentVO contentVO){
		
		
		// Isn't joined already
		if(findByContentId(context, contentVO.getContentId()) == null){
			// A row is inserted only when no row with this contentId exists, so a repeated join
			// reply adds no duplicate.
			CoreDataDAO<ContentVO> competitorDAO = null;
			
			try {
				competitorDAO = getDao();
				
				// Set version to 0 in contentVO
				contentVO.setVersion(0l);
				competitorDAO.insert(contentVO);
				
			} catch (Exception e) {
				Log.e(ContentManagement.TAG, "Erro ao executar o m\ufffdtodo [joinContentLocal] ", e);
			} finally {
				if(competitorDAO != null){
					competitorDAO.close();
				}
			}
		}
	}	
	
	
	/**
	 * unJoinContentLocal
	 * 
	 * Remove localmente o conteúdo que deixou
	 * 
	 * @param contentVO ContentVO
	 *
	 */
	public void unJoinContentLocal(ContentVO contentVO){
		CoreDataDAO<ContentVO> competitorDAO = null;
		
		try {
			competitorDAO = getDao();
			
			// set version to 0
			contentVO.setVersion(0l);
			competitorDAO.delete(contentVO);
			
		} catch (Exception e) {
			Log.e(ContentManagement.TAG, "Erro ao executar o m\ufffdtodo [unJoinContentLocal] ", e);
		} finally {
			if(competitorDAO != null){
				competitorDAO.close();
			}
		}
	}	
	
	
	
	/**
	 * serviceDidFinishLoading
	 *
	 * Chamado quando finaliza a chamada de um serviço.
	 * Dados retornarão por parâmetro.
	 *
	 * @param serviceName Nome do serviço e método
	 * @param data Dados retornados da invocação do serviço
	 * @param args Outros dados
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void serviceDidFinishLoading(String serviceName, Object data, Object... args) {
		
		
		// Okay, nesse resultado chegará uma ContentVO depois que user entrou na network
		if("contentServiceMobile.joinContent".equals(serviceName)){
			
			// The joinContent reply is expected to be the joined ContentVO.
			ContentVO contentVO = (ContentVO) data;
			
			// Salva o conteúdo em local, uma vez que deu certo a conexão e o join
			joinContentLocal(contentVO);	
			
		}else  if("contentServiceMobile.popUpContent".equals(serviceName)){
			
			// Argument that tells if will join content
			Integer join = (Integer)args[1];
			
			// Expects args in the order given to service.call in popUpContent: args[0] is the
			// WhoisVO and args[1] is the 1/0 join flag.
			if(join == 1){
				// Put user in the content (save locally)
				ContentVO contentVO = (ContentVO)data;
				
				joinContentLocal(contentVO);				
			}
			
		}else if("contentServiceMobile.unJoinContent".equals(serviceName)){
			
			
			WhoisVO whoisVO = (WhoisVO) args[0];
			
			Long contentId = whoisVO.contentId;
			
			// The reply data is replaced by the locally stored row for that contentId. The delete
			// uses this row, and updateUIDelegate.done below receives it rather than the server
			// reply. The row may be null when nothing was stored.
			data = findByContentId(context, contentId);
			
			// Remove o conteúdo localmente, uma vez que deu certo a conexão e o unjoin
			unJoinContentLocal((ContentVO) data);			
			
		}else if("contentServiceMobile.loadContentNotAccountRequired".equals(serviceName)){

			if(data != null){
				ContentVO contentVO = (ContentVO) data;
				List<DataSynchRemoteData> contents = new ArrayList<DataSynchRemoteData>();
				contents.add(contentVO);

				// Operação de onsync asíncrona
				if(!isProccessing){
					isProccessing = true;
					synchronized(this){
						
						CoreDataDAO<ContentVO> userDAO = getDao();
						
						try {
							userDAO.setDeleteLocalAfterSincronize(true);
							// Incoming rows are matched to stored ones by the contentId column.
							userDAO.asynchInsertedUpdated(contents, null, true, "contentId");	
						} finally {
							userDAO.close();
							isProccessing = false;
						}
					}
				}				
			}			
			
		}else{
			
			// Vai chegar uma lista de SynchDataRemote - Então salva localmente
			List<DataSynchRemoteData> contents =  (List<DataSynchRemoteData>) data;
			
			// Operação de onsync asíncrona
			if(contents != null && contents.size()>0 && !isProccessing){
				isProccessing = true;
				synchronized(this){
					
					CoreDataDAO<ContentVO> userDAO = getDao();
					
					try {
						userDAO.setDeleteLocalAfterSincronize(true);
						userDAO.asynchInsertedUpdated(contents, null, true, "contentId");	
					} finally {
						userDAO.close();
						isProccessing = false;
					}
				}
			}
		
		}
		
		// This runs after every service reply, including the unmatched and skipped cases above.
		if (this.updateUIDelegate != null) {
			updateUIDelegate.done(data);
		}
	}

	
	/**
	 * serviceDidFinishWithError
	 *
	 * Chamado quando ocorre algum erro após invocar um serviço.
	 *
	 * @param serviceName Nome do serviço e método
	 * @param args Outros dados
	 * @param error Objeto do erro
	 */
	@Override
	public void serviceDidFinishWithError(String serviceName, Object args, Exception error) {
		Log.e(ContentManagement.TAG, "Houve um problema", error);
		// The last four types are subclasses of IOException. Any I/O failure or
		// ClientStatusException is wrapped in NetwordFailException, and any other error is passed
		// through unchanged.
		if (error instanceof ClientStatusException 
				|| error instanceof UnknownHostException 
				|| error instanceof SocketTimeoutException 
				|| error instanceof ConnectException
				|| error instanceof EOFException 
				|| error instanceof IOException) {
			
			if (updateUIDelegate != null) {
				updateUIDelegate.error(new NetwordFailException(context, error));
			}
			
		} else {
			
			if (updateUIDelegate != null) {
				updateUIDelegate.error(error);
			}
		}
		
	}
	
	
	/**
	 * Salva a versão do conteúdo.
	 *
	 * @param version Versão do conteúdo
	 *
	 */
	@Override
	public void synchDidFinishWithVersion(long version) {
		// Persists the version reported by the DAO after a sync, under the key
		// CONTENT_VERSION_LOCAL.
		userDefaults.setValueForKey(context, "CONTENT_VERSION_LOCAL", version);
	}
	
	
	/**
	 * setUpdateUIDelegate
	 * 
	 * @param updateUIDelegate
	 */
	public void setUpdateUIDelegate(UpdateUIDelegate updateUIDelegate){
		// The delegate is always replaced, also on an instance built with the one-argument
		// constructor.
		this.updateUIDelegate = updateUIDelegate;
	}
}
