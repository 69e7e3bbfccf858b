/*
 * Abstract base that gives synchronized value objects the entityName, version and
 * lastModifiedAction fields. It answers the version and last-modified-action queries of
 * DataSynchRemoteData from those fields. Subclasses such as ApplicationDomainEntityVO add the
 * table name, key and cursor mapping.
 */
package br.com.brivavio.mobilesolution.component.domain.core.valueobjects;

import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;

import java.io.Serializable;

public abstract class DomainEntityVersionable implements Serializable, DataSynchRemoteData {

	private static final long serialVersionUID = -6237283443046564625L;
	
	protected String entityName;
	protected long version;
	protected String lastModifiedAction;
	
	public String getEntityName() {
		return entityName;
	}
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
	public long getVersion() {
		return version;
	}
	public void setVersion(long version) {
		this.version = version;
	}
	public String getLastModifiedAction() {
		return lastModifiedAction;
	}
	public void setLastModifiedAction(String lastModifiedAction) {
		this.lastModifiedAction = lastModifiedAction;
	}
	@Override
	public long getVersionValue() {
		return this.version;
	}
	@Override
	public String lastModifiedActionCodeValue() {
		return this.lastModifiedAction;
	}
	
	
}
