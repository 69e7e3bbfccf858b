/*
 * Holds the identifying values sent along with service calls, as one lazily created shared
 * instance plus independent copies of it. The constructor presets the application code and the
 * "pt_BR" language.
 */
package br.com.brivavio.mobilesolution.foundation.domain.core.valueobjects;

import br.com.brivavio.mobilesolution.foundation.Constants;

public class WhoisVO {
	static private WhoisVO instance = null;

	public Long accountId;
	public Long contentId;
	public String applicationCode;
	public String componentCode;
	public String languageCode;
	public String deviceUniqueIdentifier;
	
	public Integer appLocalVersion;

	private WhoisVO() {
		applicationCode = Constants.APPLICATION_CODE;
		languageCode = "pt_BR";
	}

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards, so
	 * changes to its public fields are seen by every caller.
	 */
	public static WhoisVO getInstance() {
		if(instance == null)
			instance = new WhoisVO();
		
		return instance;
	}
	
	/**
	 * Returns a fresh object holding the shared instance's field values, or only the constructor
	 * defaults if getInstance has not run yet. Every copied field is a Long, String or Integer, so
	 * later edits to either object do not reach the other.
	 */
	public static WhoisVO getNewInstance() {
		WhoisVO whoisVOCopy = new WhoisVO();
		if(instance != null){
			whoisVOCopy.accountId = instance.accountId;
			whoisVOCopy.applicationCode = instance.applicationCode;
			whoisVOCopy.componentCode = instance.componentCode;
			whoisVOCopy.contentId = instance.contentId;
			whoisVOCopy.deviceUniqueIdentifier = instance.deviceUniqueIdentifier;
			whoisVOCopy.languageCode = instance.languageCode;
			whoisVOCopy.appLocalVersion = instance.appLocalVersion;
		}
		
		return whoisVOCopy;
	}
	
	public String getAccountId(){
		// Null and zero both give "0"; for example, 42 gives "42".
		return accountId!=null && accountId!=0? accountId+"" : "0";
	}
	
	public boolean hasAccountId(){
		return accountId != null && accountId != 0;
	}
}
