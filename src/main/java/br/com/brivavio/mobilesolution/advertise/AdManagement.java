package br.com.brivavio.mobilesolution.advertise;

import android.content.Context;
import android.util.Log;

import br.com.brivavio.mobilesolution.advertise.domain.core.valueobjects.AdvertisingVO;
import br.com.brivavio.mobilesolution.amf.AMFService;
import br.com.brivavio.mobilesolution.amf.AMFServiceDelegate;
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
import java.util.List;

/**
 * Fetches the ads for a content from the server, stores them in the local ADVERTISE database and
 * reports to the UpdateUIDelegate.
 */
public class AdManagement implements AMFServiceDelegate, DataSynchDelegate {

	public static final String TAG = "AdManagement";
	
	private UpdateUIDelegate updateUIDelegate;
	
	private static final int ADVERTISE_DATABASE_VERSION = 1;

	private WhoisVO whois;	
	private Context context;	
	private UserDefaults userDefaults;
	
	/**
	 * Construtor
	 */
	public AdManagement() {
		whois = WhoisVO.getInstance();
		userDefaults = UserDefaults.getInstance();		
		// Links the two AdvertisingVO class names so AMF can map server objects to this class, and
		// those of the QR code action a QR code advertisement carries.
		AMFConnection.registerAlias("br.com.brivavio.mobilesolution.advertise.domain.core.valueobjects.AdvertisingVO", "br.com.brivavio.mobilesolution.domain.core.valueobjects.AdvertisingVO");
		AMFConnection.registerAlias("br.com.brivavio.mobilesolution.component.qrcode.valueobjects.QRCodeActionVO", "br.com.brivavio.mobilesolution.domain.core.valueobjects.QRCodeActionVO");
	}	

	/**
	 * <p> Sincroniza todos os anunciar relacionadas há um determinado Conteudo.
	 * @param context		Contexto da atual tela		
	 * @param contentId		Id do conteúdo que será usado para a sincronização.
	 */
	public void synchronize(Context context, long contentId) {
		// Kept for findAllLocal and for the service callbacks, so synchronize must run before
		// them.
		this.context = context;

		// Locale.toString gives language and country, e.g. "pt_BR" for Portuguese in Brazil.
		String languageCodeISO = this.context.getResources().getConfiguration().locale.toString();
		// These fields are written on the instance from WhoisVO.getInstance(), and the service
		// call sends that object.
		whois.languageCode = languageCodeISO;		
		whois.contentId = contentId;
		
		getAdvertisingsFromContent(contentId);
	}

	/**
	 * <p> Método que faz a chamada do método getAdvertisingsFromContent no servidor
	 * @param contentId		Id do conteudo usado para a recuperação de Anunciar
	 */
	private void getAdvertisingsFromContent(long contentId) {
		whois.contentId = contentId;

		AMFService service = new AMFService(this);
		// Runs asynchronously; the result arrives in serviceDidFinishLoading or
		// serviceDidFinishWithError.
		service.call("contentServiceMobile.getAdvertisingsFromContent", whois);
	}

	/**
	 * Lista todos os anunciar contidos em um conteudo fornecido.
	 * 
	 * @param context		Contexto da atual tela		
	 * 
	 * @return List<AdvertisingVO> anunciar local contidos para um conteudo fornecido.
	 */
	public List<AdvertisingVO> findAllLocal(Context context) {
		// Uses the context and contentId stored by the last synchronize call and sorts by
		// advertisingId.
		CoreDataDAO<AdvertisingVO> coreDAO = new CoreDataDAO<AdvertisingVO>(this.context, this, new AdvertisingVO(), userDefaults.getCurrentUser(), "ADVERTISE", ADVERTISE_DATABASE_VERSION);

		List<AdvertisingVO> advertisisings = coreDAO.findFromWhereClause("contentId=?", new String[] {""+whois.contentId}, "advertisingId");
		coreDAO.close();

		return advertisisings;
	}

	/* ****************************************************************************************************************
	 * 
	 * AMF DELEGATE OVERRIDE 
	 * 
	 **************************************************************************************************************** */

	@Override
	@SuppressWarnings("unchecked")
	public void serviceDidFinishLoading(String serviceName, Object result, Object... parameters) {
		// A null or empty result writes nothing, but the delegate is still told the call is done.
		List<DataSynchRemoteData> remoteContents = (List<DataSynchRemoteData>) result;
		
		//FOI ENCONTRADA PELO MENOS Anunciar PARA O CONTENT LISTADO.
		if (remoteContents != null && remoteContents.size() > 0) {
			//COLOCO NO BANCO LOCAL ...
			CoreDataDAO<AdvertisingVO> coreDAO = new CoreDataDAO<AdvertisingVO>(context, this, new AdvertisingVO(), userDefaults.getCurrentUser(), "ADVERTISE", ADVERTISE_DATABASE_VERSION);
			coreDAO.asynchInsertedUpdated((List<DataSynchRemoteData>)result, null, false, "advertisingId");	
			coreDAO.close();
		}

		// setUpdateUIDelegate must be called before the service answers.
		updateUIDelegate.done(result);
		
	}

	@Override
	public void serviceDidFinishWithError(String serviceName, Object parameters, Exception exception) {
		Log.e(TAG, "Houve um problema", exception);
		// Any IOException, including its subclasses listed here, or a ClientStatusException,
		// counts as a network failure.
		if (exception instanceof ClientStatusException || exception instanceof UnknownHostException
				|| exception instanceof SocketTimeoutException || exception instanceof ConnectException
				|| exception instanceof EOFException || exception instanceof IOException) {
			updateUIDelegate.error(new NetwordFailException(context, exception));
		}else{
			updateUIDelegate.error(exception);
		}
	}

	/*
	 * ******************************************************************************* 
	 * DATASYNCH DELEGATE
	 */

	@Override
	public void synchDidFinishWithVersion(long version) {
	}
	
	/********************* SETS E GETS ************************/
	public void setUpdateUIDelegate(UpdateUIDelegate updateUIDelegate) {
		this.updateUIDelegate = updateUIDelegate;
	}
}
