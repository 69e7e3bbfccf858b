/*
 * Maps a map image row between the MapImage SQLite table and an object for the DataSynchRemoteData
 * contract. getContentValues writes, and inflateEntity reads, the same column names that
 * getCreationScript declares. The record carries no version or action code, so the sync getters
 * return fixed values.
 */
package br.com.brivavio.mobilesolution.domain.map.valueobjects;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;

import java.io.Serializable;

public class MapImage implements Serializable, DataSynchRemoteData{

	private static final long serialVersionUID = -1539708788797424507L;
	private long id;
    private long mapImageId;
    private long contentId;
    private String imageUrl;
    public static String TABLE = "MapImage";

    public long getMapImageId() {
        return mapImageId;
    }

    public long getId() {
        return id;
    }

    public long getContentId() {
        return contentId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMapImageId(long mapImageId) {
        this.mapImageId = mapImageId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    
	/**
	 * Fixed at 0 because the table has no version column.
	 */
	@Override
	public long getVersionValue() {
		return 0L;
	}
	
	@Override
	public long getIdValue() {
		return this.mapImageId;
	}
	
	@Override
	public String getIdColumn() {
		return "mapImageId";
	}
	
	/**
	 * Returns null because no last-modified action is stored for map images.
	 */
	@Override
	public String lastModifiedActionCodeValue() {
		return null;
	}
	
	@Override
	public String getCreationScript() {
		
		String scriptString = "CREATE TABLE IF NOT EXISTS "+TABLE+" ";
		StringBuilder tableColumns = new StringBuilder(); 
		tableColumns.append(" (");
		tableColumns.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		tableColumns.append(" mapImageId INTEGER, ");
		tableColumns.append(" contentId INTEGER, ");
		tableColumns.append(" imageUrl TEXT) ");
		scriptString += tableColumns.toString();
		
		return scriptString;
	}
	/**
	 * Returns the literal rather than TABLE, so both must be changed together if the table is
	 * renamed.
	 */
	@Override
	public String getTableName() {
		return "MapImage";
	}
	
	/**
	 * Leaves out id so SQLite assigns it. The three keys match the columns in getCreationScript.
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues contentValue = new ContentValues();
    	contentValue.put("mapImageId", getMapImageId());
    	contentValue.put("contentId", getContentId());
    	contentValue.put("imageUrl", getImageUrl());
		return contentValue;
	}
	
	@Override
	public DataSynchRemoteData inflateEntity(Cursor cp) {
		// Returns a new instance built from the cursor's current row, or null for a null cursor;
		// the receiver is not changed.
		MapImage composto = null;
		if(cp != null){
			boolean left = false;
			if(!left) composto = new MapImage();
			composto.setId(cp.getLong(cp.getColumnIndex("id")));
	    	composto.setMapImageId(cp.getLong(cp.getColumnIndex("mapImageId")));
	    	composto.setContentId(cp.getLong(cp.getColumnIndex("contentId")));
	    	composto.setImageUrl(cp.getString(cp.getColumnIndex("imageUrl")));
		}
    	return composto;
	}
}
