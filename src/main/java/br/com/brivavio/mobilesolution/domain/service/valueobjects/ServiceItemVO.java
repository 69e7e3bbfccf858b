/*
 * Maps one service item between an SQLite table and a Java object for the synchronization layer.
 * getCreationScript defines the table, getContentValues turns the fields into a row for insert or
 * update, and inflateEntity builds a fresh instance from the row a cursor points at. The same
 * column names appear as string literals in all three methods and in getIdColumn, so renaming or
 * adding a column means editing each of them.
 */
package br.com.brivavio.mobilesolution.domain.service.valueobjects;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;

import java.io.Serializable;

public class ServiceItemVO implements Serializable, DataSynchRemoteData {

	private static final long serialVersionUID = 3954042703266686350L;

	/**
	 * Read at call time by both getCreationScript and getTableName, so the script and the table
	 * name reported to callers use the same value.
	 */
	public static String TABLE = "Service";
	
	/**
	 * Local row key from the AUTOINCREMENT column; getContentValues leaves it out, so SQLite
	 * assigns it on insert, and only inflateEntity fills it back in.
	 */
	private long id;
	
	private long contentId;
	private long serviceItemId;
	private String dataType;
	private String dataSubType;
	private String imageUrl;
	private String title;
	private String address;

	private String dataUrl;
	private String textData;
	
	private String categoryName;
	
	private String description;
	
	/**
	 * version and lastModifiedAction are the values handed back through getVersionValue and
	 * lastModifiedActionCodeValue.
	 */
	private long version;
	private String lastModifiedAction;
	
	
	
	@Override
	public long getVersionValue() {
		return version;
	}

	/**
	 * The identity reported for synchronization is serviceItemId, not the local id, matching the
	 * column name returned by getIdColumn.
	 */
	@Override
	public long getIdValue() {
		return serviceItemId;
	}
	
	@Override
	public String getIdColumn(){
		return "serviceItemId";
	}

	@Override
	public String lastModifiedActionCodeValue() {
		return lastModifiedAction;
	}

	/**
	 * Because of IF NOT EXISTS, running this on a database that already has the table does
	 * nothing, so a column added here never reaches an existing table.
	 */
	@Override
	public String getCreationScript() {
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE + " ";
		sql += " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ " serviceItemId INTEGER, "
				+ " contentId INTEGER, "
				+ " dataType TEXT, "
				+ " dataSubType TEXT, "
				+ " imageUrl TEXT, "
				+ " title TEXT, "				
				+ " address TEXT, "
				+ " dataUrl TEXT, "
				+ " textData TEXT, "
				+ " categoryName TEXT, "
				+ " description TEXT, "
				+ " version INTEGER, "
				+ " lastModifiedAction TEXT) ";
		return sql;
	}

	@Override
	public String getTableName() {
		return TABLE;
	}

	/**
	 * Every column but id is written, which lets an insert take a new AUTOINCREMENT key and keeps
	 * an update from touching the key.
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("serviceItemId", getServiceItemId());
		values.put("contentId", getContentId());
		values.put("dataType", getDataType());
		values.put("dataSubType", getDataSubType());
		values.put("imageUrl", imageUrl);
		values.put("title", getTitle());
		values.put("address", getAddress());
		values.put("dataUrl", getDataUrl());
		values.put("textData", getTextData());		
		values.put("categoryName", getCategoryName());
		values.put("description", getDescription());
		values.put("version", getVersion());
		values.put("lastModifiedAction", getLastModifiedAction());
		return values;
	}

	/**
	 * Returns a new object filled from the cursor's current row, or null when the cursor is null;
	 * it never moves the cursor, so the caller must position it on a row first, and the receiver's
	 * own fields are left as they are.
	 */
	@Override
	public DataSynchRemoteData inflateEntity(Cursor cursor) {
		
		ServiceItemVO itemVO = null;
		boolean found = false;
		if (cursor != null) {
			if (!found) {
				itemVO = new ServiceItemVO();
			}
			
			// The only place id is set from storage, since it is never part of the written values.
			itemVO.setId(cursor.getLong(cursor.getColumnIndex("id")));
			itemVO.setServiceItemId(cursor.getLong(cursor.getColumnIndex("serviceItemId")));
			itemVO.setContentId(cursor.getLong(cursor.getColumnIndex("contentId")));
			
			itemVO.setDataType(cursor.getString(cursor.getColumnIndex("dataType")));
			itemVO.setDataSubType(cursor.getString(cursor.getColumnIndex("dataSubType")));
			itemVO.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
			itemVO.setDataUrl(cursor.getString(cursor.getColumnIndex("dataUrl")));
			itemVO.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			itemVO.setAddress(cursor.getString(cursor.getColumnIndex("address")));
			itemVO.setTextData(cursor.getString(cursor.getColumnIndex("textData")));
			
			itemVO.setCategoryName(cursor.getString(cursor.getColumnIndex("categoryName")));
			itemVO.setDescription(cursor.getString(cursor.getColumnIndex("description")));
			
			itemVO.setLastModifiedAction(cursor.getString(cursor.getColumnIndex("lastModifiedAction")));
			itemVO.setVersion(cursor.getLong(cursor.getColumnIndex("version")));
		}	
	
		return itemVO;
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getContentId() {
		return contentId;
	}

	public void setContentId(long contentId) {
		this.contentId = contentId;
	}

	public long getServiceItemId() {
		return serviceItemId;
	}

	public void setServiceItemId(long serviceItemId) {
		this.serviceItemId = serviceItemId;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDataSubType() {
		return dataSubType;
	}

	public void setDataSubType(String dataSubType) {
		this.dataSubType = dataSubType;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDataUrl() {
		return dataUrl;
	}

	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}

	public String getTextData() {
		return textData;
	}

	public void setTextData(String textData) {
		this.textData = textData;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	
}
