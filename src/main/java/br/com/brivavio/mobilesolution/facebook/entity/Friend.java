/*
 * Holds one friend's id, name and image address, built either from given values or from a JSON
 * object whose "id", "name" and "pic_large" keys are read one at a time. Each key is read in its
 * own try block, so a missing key only logs an error and leaves that field null while the other
 * fields are still filled. Equality and hashing rest on the id alone, and the checked flag and the
 * data object are plain holders that take no part in them.
 */
package br.com.brivavio.mobilesolution.facebook.entity;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class Friend implements Serializable {

	private static final long serialVersionUID = -5613810853397745733L;
	
	private static final String TAG = "Facebook-Friend";
	
	public static final String FIELD_FACEBOOK_ID = "id";
	public static final String FIELD_FACEBOOK_NAME = "name";
	public static final String FIELD_FACEBOOK_IMAGE = "pic_large";
	
	private String facebookID;
	private String name;
	private String image;
	
	private Object data;
	
	/**
	 * Inform whether the friend is selected or not
	 */
	private boolean checked;
	
	public Friend() {
		
	}
	
	public Friend(String fabebookID, String name, String image) {
		this.facebookID = fabebookID;
		this.name = name;
		this.image = image;
	}
	
	public Friend(JSONObject data) {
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
			image = data.getString(FIELD_FACEBOOK_IMAGE);
		} catch (Exception e) {
			Log.e(TAG, "Error Field pic_large");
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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
	
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;

		if ((o != null) && (o instanceof Friend)) {
			Friend f = (Friend) o;

			// The instanceof test already rejects null, and a null id on this side leaves result
			// false, so a friend without an id compares equal to nothing.
			if (getFacebookID() != null) {
				result = getFacebookID().equals(f.getFacebookID());
			}
		}

		return result;
	}

	@Override
	public int hashCode() {
		// Hashes the id alone, the same field equals compares, and a null id gives 0.
		return (getFacebookID() != null) ? getFacebookID().hashCode() : 0;
	}
}
