/*
 * Carries one list item between layers: its ids, a description, a message to post, a time limit, a
 * sync version and last action, and the people attached to it as NameOnListItemPeopleVO entries.
 * It has only accessors, with no persistence or equality logic of its own, so two instances are
 * equal only when they are the same object.
 */
package br.com.brivavio.mobilesolution.domain.nameonlist.valueobjects;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class NameOnListItemVO implements Serializable {

	private static final long serialVersionUID = -8534255005688935959L;
	private Long contentId;
	private Long nameOnListItemId;
	private String description;
	private String messageToPost;
	/**
	 * The Date is stored by reference, so a caller that changes the object it passed in also
	 * changes this item's limit.
	 */
	private Date limitTime;
	private Long version;
	private String lastModifiedAction;
	private List<NameOnListItemPeopleVO> people;

	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	public Long getContentId() {
		return contentId;
	}
	
	public Long getNameOnListItemId() {
		return nameOnListItemId;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getMessageToPost() {
		return messageToPost;
	}
	
	public Date getLimitTime() {
		return limitTime;
	}
	
	public Long getVersion() {
		return version;
	}
	
	public String getLastModifiedAction() {
		return lastModifiedAction;
	}
	
	public List<NameOnListItemPeopleVO> getPeople() {
		return people;
	}

	/**
	 * The list is stored by reference, so later changes made through the caller's list show
	 * through getPeople, and the other way round.
	 */
	public void setPeople(List<NameOnListItemPeopleVO> people) {
		this.people = people;
	}

	public void setContentId(Long contentId) {
		this.contentId = contentId;
	}

	public void setNameOnListItemId(Long nameOnListItemId) {
		this.nameOnListItemId = nameOnListItemId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setMessageToPost(String messageToPost) {
		this.messageToPost = messageToPost;
	}

	public void setLimitTime(Date limitTime) {
		this.limitTime = limitTime;
	}

	public void setVersion(Long version) {
		this.version = version;
	}

	public void setLastModifiedAction(String lastModifiedAction) {
		this.lastModifiedAction = lastModifiedAction;
	}
	
	
}
