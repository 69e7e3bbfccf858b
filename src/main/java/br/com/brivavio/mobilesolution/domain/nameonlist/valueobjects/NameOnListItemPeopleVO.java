/*
 * Holds one person attached to a list item: a display name, a social-network id and photo link,
 * and the id of the account that submitted them. The four-argument constructor fills everything
 * except nameOnListItemId, which is set afterwards through its setter. Equality and hashing both
 * rest on facebookId alone, so two entries with the same id collapse into one in hash-based
 * collections even when their names or photos differ.
 */
package br.com.brivavio.mobilesolution.domain.nameonlist.valueobjects;

import java.io.Serializable;

public class NameOnListItemPeopleVO implements Serializable {

	private static final long serialVersionUID = 4091162594841278384L;
	private Long nameOnListItemId;
	private String fullName;
	private String facebookId;
	private String facebookPhotoUrl;
	private long submitAccountId;
	
	public NameOnListItemPeopleVO() {
	}
	
	public NameOnListItemPeopleVO(String facebookId, String fullName, String facebookPhotoUrl, long submitAccountId) {
		super();
		this.facebookId = facebookId;
		this.fullName = fullName;
		this.facebookPhotoUrl = facebookPhotoUrl;
		this.submitAccountId = submitAccountId;
	}

	public Long getNameOnListItemId() {
		return nameOnListItemId;
	}

	public String getFullName() {
		return fullName;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public String getFacebookPhotoUrl() {
		return facebookPhotoUrl;
	}

	public long getSubmitAccountId() {
		return submitAccountId;
	}

	public void setNameOnListItemId(Long nameOnListItemId) {
		this.nameOnListItemId = nameOnListItemId;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public void setFacebookPhotoUrl(String facebookPhotoUrl) {
		this.facebookPhotoUrl = facebookPhotoUrl;
	}

	public void setSubmitAccountId(long submitAccountId) {
		this.submitAccountId = submitAccountId;
	}
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	    public boolean equals(Object o) {
	        // Any non-null instance of this class or a subclass passes this check; the result then
	        // depends only on facebookId, and a null facebookId on this side gives false.
	        if (o == null || !(o instanceof NameOnListItemPeopleVO)) {
	            return false;
	        }
	        return (this.getFacebookId() == null) ? false : 
	        	(this.getFacebookId().equals(((NameOnListItemPeopleVO) o).getFacebookId()));
	    }

	@Override
	    public int hashCode() {
	        // Kept in step with equals: the same facebookId gives the same hash, and a null id
	        // maps to 0.
	        return (this.getFacebookId() == null) ? 0 : this.getFacebookId().hashCode();
	    }
}
