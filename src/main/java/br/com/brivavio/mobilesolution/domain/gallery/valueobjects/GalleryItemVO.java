/*
 * Maps a gallery entry between a SQLite table and an object for the DataSynchRemoteData contract.
 * getCreationScript declares the Gallery table, getContentValues turns the fields into a row for
 * writing, and inflateEntity builds a fresh instance from the current cursor row. The column names
 * are repeated as literals in all three methods, so a column that is added or renamed must change
 * in each, or writes and reads will no longer line up. The sync-facing getters expose
 * galleryItemId as the key, version as the version and lastModifiedAction as the action code.
 */
package br.com.brivavio.mobilesolution.domain.gallery.valueobjects;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;

import java.io.Serializable;
import java.util.Date;

public class GalleryItemVO  implements Serializable, DataSynchRemoteData{
	private static final long serialVersionUID = 3026802811213630381L;
	/**
	 * Local autoincrement row key. getContentValues never writes it, so SQLite assigns it on
	 * insert and only inflateEntity sets it on the object.
	 */
	private long id;
    private Long contentId;
    /**
     * Key reported through getIdValue under the column name that getIdColumn returns, kept
     * separate from the local id.
     */
    private Long galleryItemId;
    private Date creationDate;
    private String dataType;
    private String dataSubType;
    private String dataThumbnailUrl;
    private String dataUrl;
    private String title;
    private String subTitle;
    private String registerName;
    private String length;
    private Long version;
    private String lastModifiedAction;

    /**
     * Shared by getCreationScript and getTableName, so both name the same table.
     */
    public static String TABLE = "Gallery";
    public static String GALLERY_DATA_TYPE_VIDEO = "VIDEO";
    public static String GALLERY_DATA_SUB_TYPE_VIDEO = "YOUTUBE";
    public static String GALLERY_DATA_TYPE_IMAGE = "IMAGE";    
	/**
	 * Unboxes the Long version field, so version must be set first; a null value throws
	 * NullPointerException.
	 */
	@Override
	public long getVersionValue() {
		return this.version;

	}
	
	/**
	 * Same unboxing rule as getVersionValue: galleryItemId must be non-null.
	 */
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
		
		// With TABLE as "Gallery" the result begins "CREATE TABLE IF NOT EXISTS Gallery  (id
		// INTEGER PRIMARY KEY AUTOINCREMENT, ...". IF NOT EXISTS lets the script run again on an
		// existing database without error.
		String scriptString = "CREATE TABLE IF NOT EXISTS "+TABLE+" ";
		StringBuilder tableColumns = new StringBuilder(); 
		tableColumns.append(" (");
		tableColumns.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		tableColumns.append(" galleryItemId INTEGER, ");
		tableColumns.append(" contentId INTEGER, ");
		tableColumns.append(" creationDate TIMESTAMP, ");
		tableColumns.append(" dataType TEXT, ");
		tableColumns.append(" dataSubType TEXT, ");
		tableColumns.append(" dataThumbnailUrl TEXT, ");
		tableColumns.append(" dataUrl TEXT, ");
		tableColumns.append(" title TEXT, ");
		tableColumns.append(" subTitle TEXT, ");
		tableColumns.append(" registerName TEXT, ");
		tableColumns.append(" length INTEGER, ");
		tableColumns.append(" version INTEGER, ");
		tableColumns.append(" lastModifiedAction TEXT) ");		
		scriptString += tableColumns.toString();
		
		return scriptString;
	}
	@Override
	public String getTableName() {
		 return TABLE;
	}
	
	@Override
	public ContentValues getContentValues() {
		ContentValues contentValue = new ContentValues();
    	// Keys must match the column names in getCreationScript. The id column is left out so the
    	// database chooses it.
    	contentValue.put("galleryItemId", getGalleryItemId());
    	contentValue.put("contentId", getContentId());
    	// A null date, or a time at or before the epoch (getTime() <= 0), puts no creationDate
    	// key, so that column is not written. inflateEntity reads such rows back with a null date.
    	if(getCreationDate() != null)
    		if(getCreationDate().getTime() > 0)
    			contentValue.put("creationDate", getCreationDate().getTime());
    	contentValue.put("dataType", getDataType());
    	contentValue.put("dataSubType", getDataSubType());
    	contentValue.put("dataThumbnailUrl", getDataThumbnailUrl());
    	contentValue.put("dataUrl", getDataUrl());
    	contentValue.put("title", getTitle());
    	contentValue.put("subTitle", getSubTitle());
    	contentValue.put("registerName", getRegisterName());
    	contentValue.put("length", getLength());
    	contentValue.put("version", getVersion());
    	contentValue.put("lastModifiedAction", getLastModifiedAction());
		return contentValue;
	}
	
	@Override
	public DataSynchRemoteData inflateEntity(Cursor cp) {
		// Returns a new object filled from the cursor's current row and leaves the receiver
		// untouched, or returns null for a null cursor. The caller must position the cursor on a
		// row first.
		GalleryItemVO composto = null;
		if(cp != null){
			boolean left = false;
			if(!left) composto = new GalleryItemVO();
			composto.setId(cp.getLong(cp.getColumnIndex("id")));
	    	composto.setGalleryItemId(cp.getLong(cp.getColumnIndex("galleryItemId")));
	    	composto.setContentId(cp.getLong(cp.getColumnIndex("contentId")));
	    	composto.setDataType(cp.getString(cp.getColumnIndex("dataType")));
	    	composto.setDataSubType(cp.getString(cp.getColumnIndex("dataSubType")));
	    	composto.setDataThumbnailUrl(cp.getString(cp.getColumnIndex("dataThumbnailUrl")));
	    	composto.setDataUrl(cp.getString(cp.getColumnIndex("dataUrl")));
	    	composto.setTitle(cp.getString(cp.getColumnIndex("title")));
	    	composto.setSubTitle(cp.getString(cp.getColumnIndex("subTitle")));
	    	composto.setRegisterName(cp.getString(cp.getColumnIndex("registerName")));
	    	composto.setLength(cp.getString(cp.getColumnIndex("length")));
	    	composto.setLastModifiedAction(cp.getString(cp.getColumnIndex("lastModifiedAction")));
	    	composto.setVersion(cp.getLong(cp.getColumnIndex("version")));
	    	// Mirrors the write side: only a positive millisecond value becomes a Date, so a
	    	// stored 0 leaves creationDate null.
	    	long cDate = cp.getLong(cp.getColumnIndex("creationDate"));
	    	if(cDate > 0)
	    		composto.setCreationDate(new Date(cDate));
		}
    	return composto;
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
	public void setGalleryItemId(Long galleryId) {
		this.galleryItemId = galleryId;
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

    /**
     * Joins dataType and title with one space, e.g. "IMAGE Sunset"; a null field prints as "null".
     */
    @Override
    public String toString(){
        return dataType+" "+title;
    }

}
