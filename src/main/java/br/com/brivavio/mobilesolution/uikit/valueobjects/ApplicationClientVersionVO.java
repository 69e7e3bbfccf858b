package br.com.brivavio.mobilesolution.uikit.valueobjects;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Representa a estrutura da versao da aplicacao.
 */
public class ApplicationClientVersionVO implements Serializable {

	/**
	 * Changing this value breaks deserialization of instances written with the previous value.
	 */
	private static final long serialVersionUID = 4932373886360791911L;

	/**
	 * Primitive fields default to 0 or false when never set, so an unset value cannot be told
	 * apart from a real 0 or false. The boxed Integer fields stay null instead.
	 */
	private long applicationClientVersionId;
	private String description;
	private String version;
	private String messageVersionAvailable;
	private String messageVersionDeprecated;
	private String build;
	/**
	 * Date is mutable and the getter returns the stored instance itself, so changing the returned
	 * Date also changes this object. The same applies to publishedDate.
	 */
	private Date uploadDate;
	private Date publishedDate;
	/**
	 * No ordering or uniqueness is checked here; any long is accepted.
	 */
	private long sequenceVersion;
	private boolean deprecated;
	private boolean availableInStore;
	/**
	 * Stored and returned by reference, so the caller's list and this object share changes. It may
	 * be null. Serialization works only if the list implementation itself is serializable.
	 */
	private List<AppMenuItemVO> appMenuItemVOList;
	/**
	 * Boxed, so a missing menu version is null rather than 0.
	 */
	private Integer appMenuVersion;
	private String urlStoreDownload;
	/**
	 * An Integer flag rather than a boolean. It is null when the source did not send it, so
	 * unboxing it directly can throw NullPointerException.
	 */
	private Integer thereIsNewVersionAvailableOnStore;

	/**
	 * Retorna o campo {@code applicationClientVersionId}.
	 * 
	 * @return the applicationClientVersionId
	 */
	public long getApplicationClientVersionId() {
		return applicationClientVersionId;
	}

	/**
	 * Atribui o valor ao campo {@code applicationClientVersionId}.
	 * 
	 * @param applicationClientVersionId
	 *            the applicationClientVersionId to set
	 */
	public void setApplicationClientVersionId(long applicationClientVersionId) {
		this.applicationClientVersionId = applicationClientVersionId;
	}

	/**
	 * Retorna o campo {@code description}.
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Atribui o valor ao campo {@code description}.
	 * 
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Retorna o campo {@code version}.
	 * 
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Atribui o valor ao campo {@code version}.
	 * 
	 * @param version
	 *            the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Retorna o campo {@code messageVersionAvailable}.
	 * 
	 * @return the messageVersionAvailable
	 */
	public String getMessageVersionAvailable() {
		return messageVersionAvailable;
	}

	/**
	 * Atribui o valor ao campo {@code messageVersionAvailable}.
	 * 
	 * @param messageVersionAvailable
	 *            the messageVersionAvailable to set
	 */
	public void setMessageVersionAvailable(String messageVersionAvailable) {
		this.messageVersionAvailable = messageVersionAvailable;
	}

	/**
	 * Retorna o campo {@code messageVersionDeprecated}.
	 * 
	 * @return the messageVersionDeprecated
	 */
	public String getMessageVersionDeprecated() {
		return messageVersionDeprecated;
	}

	/**
	 * Atribui o valor ao campo {@code messageVersionDeprecated}.
	 * 
	 * @param messageVersionDeprecated
	 *            the messageVersionDeprecated to set
	 */
	public void setMessageVersionDeprecated(String messageVersionDeprecated) {
		this.messageVersionDeprecated = messageVersionDeprecated;
	}

	/**
	 * Retorna o campo {@code build}.
	 * 
	 * @return the build
	 */
	public String getBuild() {
		return build;
	}

	/**
	 * Atribui o valor ao campo {@code build}.
	 * 
	 * @param build
	 *            the build to set
	 */
	public void setBuild(String build) {
		this.build = build;
	}

	/**
	 * Retorna o campo {@code uploadDate}.
	 * 
	 * @return the uploadDate
	 */
	public Date getUploadDate() {
		return uploadDate;
	}

	/**
	 * Atribui o valor ao campo {@code uploadDate}.
	 * 
	 * @param uploadDate
	 *            the uploadDate to set
	 */
	public void setUploadDate(Date uploadDate) {
		this.uploadDate = uploadDate;
	}

	/**
	 * Retorna o campo {@code publishedDate}.
	 * 
	 * @return the publishedDate
	 */
	public Date getPublishedDate() {
		return publishedDate;
	}

	/**
	 * Atribui o valor ao campo {@code publishedDate}.
	 * 
	 * @param publishedDate
	 *            the publishedDate to set
	 */
	public void setPublishedDate(Date publishedDate) {
		this.publishedDate = publishedDate;
	}

	/**
	 * Retorna o campo {@code sequenceVersion}.
	 * 
	 * @return the sequenceVersion
	 */
	public long getSequenceVersion() {
		return sequenceVersion;
	}

	/**
	 * Atribui o valor ao campo {@code sequenceVersion}.
	 * 
	 * @param sequenceVersion
	 *            the sequenceVersion to set
	 */
	public void setSequenceVersion(long sequenceVersion) {
		this.sequenceVersion = sequenceVersion;
	}

	/**
	 * Retorna o campo {@code deprecated}.
	 * 
	 * @return the deprecated
	 */
	public boolean isDeprecated() {
		return deprecated;
	}

	/**
	 * Atribui o valor ao campo {@code deprecated}.
	 * 
	 * @param deprecated
	 *            the deprecated to set
	 */
	public void setDeprecated(boolean deprecated) {
		this.deprecated = deprecated;
	}

	/**
	 * Retorna o campo {@code availableInStore}.
	 * 
	 * @return the availableInStore
	 */
	public boolean isAvailableInStore() {
		return availableInStore;
	}

	/**
	 * Atribui o valor ao campo {@code availableInStore}.
	 * 
	 * @param availableInStore
	 *            the availableInStore to set
	 */
	public void setAvailableInStore(boolean availableInStore) {
		this.availableInStore = availableInStore;
	}

	/**
	 * Retorna o campo {@code appMenuItemVOList}.
	 * 
	 * @return the appMenuItemVOList
	 */
	public List<AppMenuItemVO> getAppMenuItemVOList() {
		return appMenuItemVOList;
	}

	/**
	 * Atribui o valor ao campo {@code appMenuItemVOList}.
	 * 
	 * @param appMenuItemVOList
	 *            the appMenuItemVOList to set
	 */
	public void setAppMenuItemVOList(List<AppMenuItemVO> appMenuItemVOList) {
		this.appMenuItemVOList = appMenuItemVOList;
	}

	/**
	 * Retorna o campo {@code appMenuVersion}.
	 * 
	 * @return the appMenuVersion
	 */
	public Integer getAppMenuVersion() {
		return appMenuVersion;
	}

	/**
	 * Atribui o valor ao campo {@code appMenuVersion}.
	 * 
	 * @param appMenuVersion
	 *            the appMenuVersion to set
	 */
	public void setAppMenuVersion(Integer appMenuVersion) {
		this.appMenuVersion = appMenuVersion;
	}

	/**
	 * Retorna o campo {@code urlStoreDownload}.
	 * 
	 * @return the urlStoreDownload
	 */
	public String getUrlStoreDownload() {
		return urlStoreDownload;
	}

	/**
	 * Atribui o valor ao campo {@code urlStoreDownload}.
	 * 
	 * @param urlStoreDownload
	 *            the urlStoreDownload to set
	 */
	public void setUrlStoreDownload(String urlStoreDownload) {
		this.urlStoreDownload = urlStoreDownload;
	}

	public Integer getThereIsNewVersionAvailableOnStore() {
		return thereIsNewVersionAvailableOnStore;
	}

	public void setThereIsNewVersionAvailableOnStore(
			Integer thereIsNewVersionAvailableOnStore) {
		this.thereIsNewVersionAvailableOnStore = thereIsNewVersionAvailableOnStore;
	}
}
