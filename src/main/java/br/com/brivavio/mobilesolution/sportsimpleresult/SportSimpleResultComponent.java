/*
 * Wraps two asynchronous AMF service calls for this component and passes each reply unchanged to
 * the UI delegate given at construction. Each call stamps the definition code on whois before
 * sending it. Replies arrive in serviceDidFinishLoading, which matches them by method name.
 */
package br.com.brivavio.mobilesolution.sportsimpleresult;

import android.content.Context;

import br.com.brivavio.mobilesolution.amf.AMFService;
import br.com.brivavio.mobilesolution.amf.AMFServiceDelegate;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.Component;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;

public class SportSimpleResultComponent extends Component implements AMFServiceDelegate{
	public static final String DEFINITION_CODE = "SPORTSIMPLERESULT";

	public static final int SPORTSIMPLERESULT_BUILD_VERSION = 2;
	public static final int SPORTSIMPLERESULT_DATABASE_VERSION = 1;

	public static final String TAG = "SportSimpleResultComponent";

	public SportSimpleResultComponent(Context context, String definitionCode, long contentComponentId, long contentId, UpdateUIDelegate updateUIDelegate) {
		super(context, definitionCode, contentComponentId, contentId, updateUIDelegate);
	}
	
	/**
	 * Cria o serviço AMF e realiza uma chamada com retorno assincrono 
	 * 
	 * @param name the criteria to find the players components
	 */
	public void getAllAvailableSportSimpleResultItemsFromContentAndComponentCodeDefinition(String name){
		AMFService amfService = new AMFService(this);
		// whois goes out with every call, so its component code is set to this component's
		// definition code each time.
		whois.componentCode = super.getDefinitionCode();
		
		// This method name must match the string checked in serviceDidFinishLoading, or the reply
		// is not passed on.
		amfService.call("sportSimpleResultServiceMobile.getAllAvailableSportSimpleResultItemsFromContentAndComponentCodeDefinition", whois, name);
	}
	
	/**
	 * Cria o serviço AMF e realiza uma chamada com retorno assincrono 
	 */
	public void findTopAtlheticByGender(){
		AMFService amfService = new AMFService(this);
		whois.componentCode = super.getDefinitionCode();
		
		// Only whois is sent; the gender screen's done reads the reply as a male list followed by
		// a female list.
		amfService.call("sportSimpleResultServiceMobile.findTopAtlheticByGender", whois );
	}

	@Override
	public void serviceDidFinishLoading(String methodName, Object resultObject, Object... args) {
		// Both known replies go to the same done method, so each delegate must know which call it
		// made. Replies for any other method name are ignored.
		if("sportSimpleResultServiceMobile.getAllAvailableSportSimpleResultItemsFromContentAndComponentCodeDefinition".equals(methodName)){
			this.updateUIDelegate.done(resultObject);
		} else if("sportSimpleResultServiceMobile.findTopAtlheticByGender".equals(methodName)){
			this.updateUIDelegate.done(resultObject);
		}
	}
}
