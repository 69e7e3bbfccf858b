/*
 * Maps one exhibitor between a row of the Exhibitor SQLite table and a Java object for the
 * DataSynchRemoteData sync contract, and also gives exhibitors a sort order. getCreationScript,
 * getContentValues and inflateEntity must agree on column names. exhibitorItemId is the key
 * reported to the sync side, and id is the local autoincrement key that writes leave out. The
 * favorite flag is kept in an INTEGER column, and compareTo orders by category and then by name.
 */
package br.com.brivavio.mobilesolution.domain.exhibitor.valueobjects;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;

import java.io.Serializable;

public class ExhibitorItemVO implements Serializable, DataSynchRemoteData, Comparable<ExhibitorItemVO> {

	private static final long serialVersionUID = 4083828851904815309L;

	public static String TABLE = "Exhibitor";

	/**
	 * Boxed local row key. It stays null until inflateEntity fills it, since getContentValues
	 * never writes it and SQLite assigns it on insert.
	 */
	private Long id;

	private Long exhibitorItemId;

	private Long contentId;

	private String logoUrl;

	private String name;

	private String booths;

	private String website;

	private String phoneNumber;

	private String infoDetails;
	
	private String categoryName;

	/**
	 * Persisted as INTEGER 1 or 0 by getContentValues. On read, any nonzero stored value counts as
	 * true, so a row holding 2 also loads as a favorite.
	 */
	private boolean favorite;

	private Long version;

	private String lastModifiedAction;
	
	private Long mapItemId;

	/**
	 * Unboxes version, so a null version throws a NullPointerException here. getIdValue has the
	 * same rule for exhibitorItemId.
	 */
	@Override
	public long getVersionValue() {
		return this.version;
	}

	@Override
	public long getIdValue() {
		return this.exhibitorItemId;
	}

	@Override
	public String getIdColumn() {
		return "exhibitorItemId";
	}

	@Override
	public String lastModifiedActionCodeValue() {
		return this.lastModifiedAction;
	}

	@Override
	public String getCreationScript() {
		String c_script = "CREATE TABLE IF NOT EXISTS " + TABLE + " ";
		c_script += " (";
		c_script += "id INTEGER PRIMARY KEY AUTOINCREMENT, ";
		c_script += " exhibitorItemId INTEGER, ";
		c_script += " contentId INTEGER, ";
		c_script += " logoUrl TEXT, ";
		c_script += " name TEXT, ";
		c_script += " booths TEXT, ";
		c_script += " website TEXT, ";
		c_script += " phoneNumber TEXT, ";
		c_script += " infoDetails TEXT, ";
		c_script += " categoryName TEXT, ";
		c_script += " favorite INTEGER, ";
		c_script += " mapItemId INTEGER, ";
		c_script += " version INTEGER, ";
		c_script += " lastModifiedAction TEXT";
		c_script += ") ";
		return c_script;
	}

	@Override
	public String getTableName() {
		return TABLE;
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();

		values.put("exhibitorItemId", getExhibitorItemId());
		values.put("contentId", getContentId());
		values.put("logoUrl", getLogoUrl());
		values.put("name", getName());
		values.put("booths", getBooths());
		values.put("website", getWebsite());
		values.put("phoneNumber", getPhoneNumber());
		values.put("infoDetails", getInfoDetails());
		values.put("categoryName", getCategoryName());
		values.put("favorite", isFavorite() ? 1 : 0);
		values.put("mapItemId", getMapItemId());
		values.put("version", getVersion());
		values.put("lastModifiedAction", getLastModifiedAction());

		return values;
	}

	/**
	 * Fills a new object from the cursor's current row without moving the cursor, so the caller
	 * must position it first. A null cursor gives null.
	 */
	@Override
	public DataSynchRemoteData inflateEntity(Cursor cursor) {
		ExhibitorItemVO nis = null;
		if (cursor != null) {
			if (nis == null) {
				nis = new ExhibitorItemVO();
			}
			nis.setId((cursor.getLong(cursor.getColumnIndex("id"))));
			nis.setExhibitorItemId((cursor.getLong(cursor.getColumnIndex("exhibitorItemId"))));
			nis.setContentId((cursor.getLong(cursor.getColumnIndex("contentId"))));
			nis.setLogoUrl((cursor.getString(cursor.getColumnIndex("logoUrl"))));
			nis.setName((cursor.getString(cursor.getColumnIndex("name"))));
			nis.setBooths((cursor.getString(cursor.getColumnIndex("booths"))));
			nis.setPhoneNumber((cursor.getString(cursor.getColumnIndex("phoneNumber"))));
			nis.setInfoDetails((cursor.getString(cursor.getColumnIndex("infoDetails"))));
			nis.setCategoryName((cursor.getString(cursor.getColumnIndex("categoryName"))));			
			nis.setWebsite((cursor.getString(cursor.getColumnIndex("website"))));
			nis.setFavorite(cursor.getLong(cursor.getColumnIndex("favorite")) != 0);			
			nis.setMapItemId((cursor.getLong(cursor.getColumnIndex("mapItemId"))));
			nis.setLastModifiedAction(cursor.getString(cursor.getColumnIndex("lastModifiedAction")));
			nis.setVersion(cursor.getLong(cursor.getColumnIndex("version")));
		}
		return nis;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getContentId() {
		return contentId;
	}

	public void setContentId(Long contentId) {
		this.contentId = contentId;
	}

	public Long getExhibitorItemId() {
		return exhibitorItemId;
	}

	public void setExhibitorItemId(Long exhibitorItemId) {
		this.exhibitorItemId = exhibitorItemId;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBooths() {
		return booths;
	}

	public void setBooths(String booths) {
		this.booths = booths;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getInfoDetails() {
		return infoDetails;
	}

	public void setInfoDetails(String infoDetails) {
		this.infoDetails = infoDetails;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	
	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public Long getVersion() {
		return version;
	}

	public void setVersion(Long version) {
		this.version = version;
	}

	public String getLastModifiedAction() {
		return lastModifiedAction;
	}

	public void setLastModifiedAction(String lastModifiedAction) {
		this.lastModifiedAction = lastModifiedAction;
	}

	public Long getMapItemId() {
		return mapItemId;
	}

	public void setMapItemId(Long mapItemId) {
		this.mapItemId = mapItemId;
	}

	// Orders by category, then by name; entries missing either value sort first.
	@Override
	public int compareTo(ExhibitorItemVO another) {
		
		// An entry counts as complete only when both categoryName and name are non-null.
		boolean thisFull = this.categoryName != null && this.name != null;
		boolean anotherFull = another.categoryName != null && another.name != null;
		// Starts from the completeness gap. A complete entry against an incomplete one gives 1 and
		// the reverse gives -1. Two entries on the same side give 0, so two incomplete entries
		// compare as equal.
		int sinal = thisFull == anotherFull ? 0 : (thisFull ? 1 : -1);

		// This holds exactly when both entries are complete. String.compareTo is lexical and
		// case-sensitive. For example, ("Food","Zeta") against ("Food","Alpha") gives cat 0, so
		// nom, a positive value, decides and the first entry sorts after the second.
		if(this.categoryName != null && another.categoryName != null && this.name != null && another.name != null)
		{
			Integer cat = this.categoryName.compareTo(another.categoryName);
			Integer nom = this.name.compareTo(another.name);
			
			sinal = cat == 0 ?  nom : cat; 
		}
		
		return sinal;
	}

}
