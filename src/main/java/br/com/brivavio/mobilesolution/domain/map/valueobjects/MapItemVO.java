/*
 * Maps an exhibitor map item between the Map SQLite table and an object for the
 * DataSynchRemoteData contract. getCreationScript declares the columns, getContentValues writes a
 * row under those names, and inflateEntity reads one back from the current cursor row into a new
 * instance. mapItemId acts as the sync key through getIdValue and getIdColumn, while version and
 * lastModifiedAction are exposed as the version and action code. Column literals repeat across the
 * three methods and must stay in step.
 */
package br.com.brivavio.mobilesolution.domain.map.valueobjects;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;

import java.io.Serializable;

/**
 * Represents a Exhibitor Map Item
 */
public class MapItemVO implements Serializable, DataSynchRemoteData{
	private static final long serialVersionUID = 814913778521956220L;
	/**
	 * Local autoincrement key, set only by inflateEntity, since getContentValues omits it.
	 */
	private long id;
    private Long contentId;
    private Long mapItemId;
    private Long exhibitorItemId;
    private String name;
    private String categoryName;
    private String booths;
    private String imageUrl;
    private String itemType;
    /**
     * Stored in the INTEGER columns xAxis and yAxis and read back with getInt. They are
     * primitives, so they default to 0 when unset.
     */
    private int xAxis;
    private int yAxis;
    private Long version;
    private String lastModifiedAction;

    /**
     * Shared by getCreationScript and getTableName so both use the same table name.
     */
    public static String TABLE = "Map";
    
	/**
	 * Unboxes the Long version, so it must be non-null or a NullPointerException is thrown.
	 */
	@Override
	public long getVersionValue() {
		return this.version;
	}
	
	/**
	 * Unboxes mapItemId, with the same non-null requirement as getVersionValue.
	 */
	@Override
	public long getIdValue() {
		return this.mapItemId;
	}
	
	@Override
	public String getIdColumn() {
		return "mapItemId";
	}
	
	@Override
	public String lastModifiedActionCodeValue() {
		return this.lastModifiedAction;
	}
	
	@Override
	public String getCreationScript() {
		
		// IF NOT EXISTS lets the script run on a database that already holds the Map table without
		// failing. id is the only column with a key constraint.
		String scriptString = "CREATE TABLE IF NOT EXISTS "+TABLE+" ";
		StringBuilder tableColumns = new StringBuilder(); 
		tableColumns.append(" (");
		tableColumns.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		tableColumns.append(" mapItemId INTEGER, ");
		tableColumns.append(" contentId INTEGER, ");
		tableColumns.append(" exhibitorItemId INTEGER, ");
		tableColumns.append(" name TEXT, ");
		tableColumns.append(" categoryName TEXT, ");
		tableColumns.append(" booths TEXT, ");
		tableColumns.append(" imageUrl TEXT, ");
		tableColumns.append(" itemType TEXT, ");
		tableColumns.append(" xAxis INTEGER, ");
		tableColumns.append(" yAxis INTEGER, ");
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
		// Writes every field except id, which the database assigns. Keys must match the names
		// declared in getCreationScript.
		ContentValues contentValue = new ContentValues();
    	contentValue.put("mapItemId", getMapItemId());
    	contentValue.put("contentId", getContentId());
    	contentValue.put("exhibitorItemId", getExhibitorItemId());
    	contentValue.put("name", getName());
    	contentValue.put("categoryName", getCategoryName());
    	contentValue.put("booths", getBooths());
    	contentValue.put("imageUrl", getImageUrl());
    	contentValue.put("itemType", getItemType());
    	// The getter names keep a lower-case axis letter (getxAxis, getyAxis), while the column
    	// keys are "xAxis" and "yAxis".
    	contentValue.put("xAxis", getxAxis());
    	contentValue.put("yAxis", getyAxis());
    	contentValue.put("version", getVersion());
    	contentValue.put("lastModifiedAction", getLastModifiedAction());
		return contentValue;
	}
	
	@Override
	public DataSynchRemoteData inflateEntity(Cursor cp) {
		// Returns a new instance filled from the row the cursor currently points at, or null for a
		// null cursor. The receiver is left unchanged, so callers must use the returned object.
		MapItemVO composto = null;
		if(cp != null){
			boolean left = false;
			if(!left) composto = new MapItemVO();
			composto.setId(cp.getLong(cp.getColumnIndex("id")));
	    	// getLong returns a primitive that is boxed into these Long setters, so the Long
	    	// fields filled here are never null after inflating.
	    	composto.setMapItemId(cp.getLong(cp.getColumnIndex("mapItemId")));
	    	composto.setContentId(cp.getLong(cp.getColumnIndex("contentId")));
	    	composto.setExhibitorItemId(cp.getLong(cp.getColumnIndex("exhibitorItemId")));
	    	composto.setName(cp.getString(cp.getColumnIndex("name")));
	    	composto.setCategoryName(cp.getString(cp.getColumnIndex("categoryName")));
	    	composto.setBooths(cp.getString(cp.getColumnIndex("booths")));
	    	composto.setImageUrl(cp.getString(cp.getColumnIndex("imageUrl")));
	    	composto.setItemType(cp.getString(cp.getColumnIndex("itemType")));
	    	composto.setxAxis(cp.getInt(cp.getColumnIndex("xAxis")));
	    	composto.setyAxis(cp.getInt(cp.getColumnIndex("yAxis")));
	    	composto.setLastModifiedAction(cp.getString(cp.getColumnIndex("lastModifiedAction")));
	    	composto.setVersion(cp.getLong(cp.getColumnIndex("version")));
		}
    	return composto;
	}

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public Long getContentId() {
        return contentId;
    }

    public void setContentId(Long contentId) {
        this.contentId = contentId;
    }

    public Long getMapItemId() {
        return mapItemId;
    }

    public void setMapItemId(Long mapItemId) {
        this.mapItemId = mapItemId;
    }

    public Long getExhibitorItemId() {
        return exhibitorItemId;
    }

    public void setExhibitorItemId(Long exhibitorItemId) {
        this.exhibitorItemId = exhibitorItemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getBooths() {
        return booths;
    }

    public void setBooths(String booths) {
        this.booths = booths;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public int getxAxis() {
        return xAxis;
    }

    public void setxAxis(int xAxis) {
        this.xAxis = xAxis;
    }

    public int getyAxis() {
        return yAxis;
    }

    public void setyAxis(int yAxis) {
        this.yAxis = yAxis;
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
}
