/*
 * Holds one friend list's id, name, list type and image, plus a list of the Friend objects
 * selected for it that is created on first use. The JSON constructor reads "id", "name" and
 * "list_type", each in its own try block, so a missing key only logs an error and leaves that
 * field null. Image is not read there and stays null. Equality and hashing use the id alone.
 */
package br.com.brivavio.mobilesolution.facebook.entity;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FriendList implements Serializable {

	private static final long serialVersionUID = 1217534337269361853L;
	
	private static final String TAG = "Facebook-FriendList";
	
	public static final String FIELD_FACEBOOK_ID = "id";
	public static final String FIELD_FACEBOOK_NAME = "name";
	public static final String FIELD_FACEBOOK_LIST_TYPE = "list_type";
	public static final String FIELD_FACEBOOK_IMAGE = "image";
	
	private String facebookID;
	private String name;
	private String image;
	private String listType;
	private Object data;
	private List<Friend> selectedFriends;
	
	public FriendList() {
		
	}
	
	public FriendList(String facebookID, String name, String listType, String image) {
		this.facebookID = facebookID;
		this.name = name;
		this.listType = listType;
		this.image = image;
	}
	
	public FriendList(JSONObject data) {
		try {
			facebookID = data.getString(FIELD_FACEBOOK_ID);
		} catch (Exception e) {
			Log.e(TAG, "Error Field id");
		}
		
		try {
			name = data.getString(FIELD_FACEBOOK_NAME);
		} catch (Exception e) {
			Log.e(TAG, "Error Field name");
		}
		
		try {
			listType = data.getString(FIELD_FACEBOOK_LIST_TYPE);
		} catch (Exception e) {
			Log.e(TAG, "Error Field list_type");
		}
	}
	
	public String getFacebookID() {
		return facebookID;
	}

	public void setFacebookID(String facebookID) {
		this.facebookID = facebookID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getData() {
		return data;
	}

	public void setDate(Object data) {
		this.data = data;
	}

	public String getListType() {
		return listType;
	}

	public void setListType(String listType) {
		this.listType = listType;
	}
	
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * Creates and keeps an empty ArrayList on the first call, so callers always get a list they
	 * can add to directly. After setSelectedFriends(null), the next call makes a fresh empty list.
	 */
	public List<Friend> getSelectedFriends() {
		if (selectedFriends == null) {
			selectedFriends = new ArrayList<Friend>();
		}
		return selectedFriends;
	}

	public void setSelectedFriends(List<Friend> selectedFriends) {
		this.selectedFriends = selectedFriends;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;

		if (o != null) {
			FriendList outer = (FriendList) o;

			// Both ids must be non-null and equal, so a list without an id compares equal to
			// nothing.
			if ((facebookID != null) && (outer.getFacebookID() != null) && (facebookID.equals(outer.getFacebookID()))) {
				result = true;
			}
		}

		return result;
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, and otherwise the id's hash is used, matching equals.
		return (facebookID != null) ? facebookID.hashCode() : 0;
	}
}
