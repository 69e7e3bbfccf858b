/*
 * Holds a versioned entity's name, separate local and server version numbers, and an Android
 * Context for whoever uses it. It extends none of the other value objects here. The four-argument
 * constructor delegates to the two-argument one and then sets both versions. Through the shorter
 * constructor both versions stay 0.
 */
package br.com.brivavio.mobilesolution.component.domain.core.valueobjects;

import android.content.Context;

public class ComponentDomainEntityVersionable {

	protected Context context;
	
	public ComponentDomainEntityVersionable(Context context, String entityName) {
		super();
		
		this.context = context;
		this.entityName = entityName;
	}
	
	public ComponentDomainEntityVersionable(String entityName,
			long versionLocal, long versionServer,
			Context context) {
		this(context, entityName);
		this.versionLocal = versionLocal;
		this.versionServer = versionServer;
	}

	protected String entityName;
	
	protected long versionLocal;
	protected long versionServer;

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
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

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}	
}
