/*
 * Maps one gallery entry, such as an image, video or file, between a row of the Document SQLite
 * table and a Java object for the DataSynchRemoteData sync contract. getCreationScript defines the
 * table, getContentValues turns the fields into a row, and inflateEntity rebuilds an object from a
 * cursor row, so the three must agree on column names. galleryItemId is the key reported to the
 * sync side, while id is the local autoincrement key that writes leave out. The class also sorts
 * by title and prints as type plus title.
 */
package br.com.brivavio.mobilesolution.domain.gallery.valueobjects;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;

import java.io.Serializable;
import java.util.Date;

public class DocumentItemVO implements Serializable,DataSynchRemoteData,Comparable<DocumentItemVO> {

	private static final long serialVersionUID = 3026802811213630381L;

	/**
	 * Shared by getCreationScript and getTableName. IF NOT EXISTS means column changes here do not
	 * reach a table already created on the device.
	 */
	public static String TABLE = "Document";

	public static String GALLERY_DATA_TYPE_VIDEO = "VIDEO";
	public static String GALLERY_DATA_SUB_TYPE_VIDEO = "YOUTUBE";
	public static String GALLERY_DATA_TYPE_IMAGE = "IMAGE";
	public static String GALLERY_DATA_TYPE_FILE = "FILE";

	/**
	 * Local row key assigned by AUTOINCREMENT. getContentValues never writes it, so it is only set
	 * once a row is read back.
	 */
	private long id;

	private Long galleryItemId;

	private Long contentId;

	private String dataType;
	private String dataSubType;
	private String dataThumbnailUrl;
	private String dataUrl;

	private String title;
	private String subTitle;
	private String registerName;
	/**
	 * Held as text in the object although the column is declared INTEGER. SQLite's integer
	 * affinity stores numeric-looking text such as "42" as a number, and inflateEntity reads it
	 * back as text through getString.
	 */
	private String length;

	private Date creationDate;

	private Long version;

	private String lastModifiedAction;
	
	/**
	 * Unboxes version, so a null version throws a NullPointerException. getIdValue has the same
	 * rule for galleryItemId.
	 */
	@Override
	public long getVersionValue() {
		return this.version;
	}

	@Override
	public long getIdValue() {
		return this.galleryItemId;
	}

	@Override
	public String getIdColumn() {
		return "galleryItemId";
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
		c_script += " galleryItemId INTEGER, ";
		c_script += " contentId INTEGER, ";
		c_script += " creationDate TIMESTAMP, ";
		c_script += " dataType TEXT, ";
		c_script += " dataSubType TEXT, ";
		c_script += " dataThumbnailUrl TEXT, ";
		c_script += " dataUrl TEXT, ";
		c_script += " title TEXT, ";
		c_script += " subTitle TEXT, ";
		c_script += " registerName TEXT, ";
		c_script += " length INTEGER, ";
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

		values.put("galleryItemId", getGalleryItemId());
		values.put("contentId", getContentId());
		// Only positive epoch times are written. A null date omits the key, so an insert stores
		// NULL and an update leaves the old value in place.
		if (getCreationDate() != null && getCreationDate().getTime() > 0)
			values.put("creationDate", getCreationDate().getTime());
		values.put("dataType", getDataType());
		values.put("dataSubType", getDataSubType());
		values.put("dataThumbnailUrl", getDataThumbnailUrl());
		values.put("dataUrl", getDataUrl());
		values.put("title", getTitle());
		values.put("subTitle", getSubTitle());
		values.put("registerName", getRegisterName());
		values.put("length", getLength());

		values.put("version", getVersion());
		values.put("lastModifiedAction", getLastModifiedAction());

		return values;

	}

	/**
	 * Reads the cursor's current row without moving it, so the caller must position the cursor
	 * before calling. It returns null only for a null cursor.
	 */
	@Override
	public DataSynchRemoteData inflateEntity(Cursor cursor) {

		DocumentItemVO galleryItemVO = null;
		if (cursor != null) {
			if (galleryItemVO == null) {
				galleryItemVO = new DocumentItemVO();
			}
			galleryItemVO.setId((cursor.getLong(cursor.getColumnIndex("id"))));
			galleryItemVO.setGalleryItemId((cursor.getLong(cursor.getColumnIndex("galleryItemId"))));
			galleryItemVO.setContentId((cursor.getLong(cursor.getColumnIndex("contentId"))));
			galleryItemVO.setDataType((cursor.getString(cursor.getColumnIndex("dataType"))));
			galleryItemVO.setDataSubType((cursor.getString(cursor.getColumnIndex("dataSubType"))));
			galleryItemVO.setDataThumbnailUrl((cursor.getString(cursor.getColumnIndex("dataThumbnailUrl"))));
			galleryItemVO.setDataUrl((cursor.getString(cursor.getColumnIndex("dataUrl"))));
			galleryItemVO.setTitle((cursor.getString(cursor.getColumnIndex("title"))));
			galleryItemVO.setSubTitle((cursor.getString(cursor.getColumnIndex("subTitle"))));
			galleryItemVO.setRegisterName((cursor.getString(cursor.getColumnIndex("registerName"))));
			// Read as a string to match the String field, whatever storage class SQLite chose for
			// the value.
			galleryItemVO.setLength((cursor.getString(cursor.getColumnIndex("length"))));
			
			galleryItemVO.setLastModifiedAction(cursor.getString(cursor.getColumnIndex("lastModifiedAction")));
			galleryItemVO.setVersion(cursor.getLong(cursor.getColumnIndex("version")));

			// A stored 0 or below, including NULL read back as 0, leaves creationDate null,
			// matching the positive-only check on write.
			long creationDate = cursor.getLong(cursor.getColumnIndex("creationDate"));
			if (creationDate > 0)
				galleryItemVO.setCreationDate(new Date(creationDate));

		}
		return galleryItemVO;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Long getContentId() {
		return contentId;
	}

	public void setContentId(Long contentId) {
		this.contentId = contentId;
	}

	public Long getGalleryItemId() {
		return galleryItemId;
	}

	public void setGalleryItemId(Long galleryItemId) {
		this.galleryItemId = galleryItemId;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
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

	public String getDataThumbnailUrl() {
		return dataThumbnailUrl;
	}

	public void setDataThumbnailUrl(String dataThumbnailUrl) {
		this.dataThumbnailUrl = dataThumbnailUrl;
	}

	public String getDataUrl() {
		return dataUrl;
	}

	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getRegisterName() {
		return registerName;
	}

	public void setRegisterName(String registerName) {
		this.registerName = registerName;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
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

	@Override
	public String toString() {
		// Concatenates without null checks, so an IMAGE entry titled "Booth map" prints as "IMAGE
		// Booth map", and a missing title prints as "null".
		return this.dataType + " " + this.title;
	}

	@Override
	public int compareTo(DocumentItemVO another) {
		// Both titles must be non-null, or a NullPointerException follows. The comparison is
		// lexical and case-sensitive, so "Zebra" sorts before "apple" because uppercase letters
		// have lower code values.
		return this.title.compareTo(another.getTitle());
	}

}
