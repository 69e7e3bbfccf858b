package br.com.brivavio.mobilesolution.core;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Each implementation describes one table. Its table name can serve as the database file name, and
 * its creation script runs on every open, so the script must tolerate an existing table.
 */
public interface DataSynchRemoteData {
	
	/**
	 * Return the current table Name
	 * @return String
	 */
	public String getTableName();
	
	/**
	 * Get Creation script of the table 
	 * @return String
	 */
	public String getCreationScript();

	/**
	 * Return the column id
	 * @return String
	 */
	public String getIdColumn();
	
	/**
	 * Return the column id value 
	 * @return long
	 */
	public long getIdValue();
	
	/**
	 * Return the object's version value
	 * @return long 
	 */
	public long getVersionValue();
	
	/**
	 * Return the column's action code
	 * @return String
	 */
	public String lastModifiedActionCodeValue();
	
	/**
	 * Return the object's values
	 * @return ContentValues
	 */
	public ContentValues getContentValues();
	
	/**
	 * This method transfers all values from the cursor to the DataSynchRemoteData.
	 * @param cursor : Cursor generated from the current database.
	 * @return DataSynchRemoteData has the object with the values. 
	 */
	public DataSynchRemoteData inflateEntity(Cursor cursor); 

}
