/*
 * Maps one alert between a row of the Alert SQLite table and a Java object for the
 * DataSynchRemoteData sync contract. getCreationScript defines the table, getContentValues turns
 * the fields into a row for insert or update, and inflateEntity builds a fresh object from a
 * cursor row, so column names must match across all three. Dates are stored as epoch milliseconds.
 * The local id is left to SQLite's autoincrement, while alertItemId is the key that getIdValue and
 * getIdColumn report.
 */
package br.com.brivavio.mobilesolution.domain.alert.valueobjects;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;

import java.io.Serializable;
import java.util.Date;

public class AlertItemVO implements Serializable, DataSynchRemoteData {

	private static final long serialVersionUID = -2731965018879439654L;

	/**
	 * Used by both getCreationScript and getTableName. The script uses IF NOT EXISTS, so editing
	 * the column list does not alter a table that already exists on the device.
	 */
	public static String TABLE = "Alert";

	/**
	 * Local row key assigned by AUTOINCREMENT. getContentValues never writes it, so it only holds
	 * a value once a row has been read back.
	 */
	private long id;

	private Long alertItemId;

	private Long contentId;

	private String title;
	private String body;
	private String filter;
	private Date creationDate;
	private Date readDateTime;
	private Long version;
	private String lastModifiedAction;

	/**
	 * Unboxes version, so version must be set before this is called or a NullPointerException
	 * follows. getIdValue has the same rule for alertItemId.
	 */
	@Override
	public long getVersionValue() {
		return this.version;
	}

	@Override
	public long getIdValue() {
		return this.alertItemId;
	}

	@Override
	public String getIdColumn() {
		return "alertItemId";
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
		c_script += " alertItemId INTEGER, ";
		c_script += " contentId INTEGER, ";
		c_script += " creationDate TIMESTAMP, ";
		c_script += " title TEXT, ";
		c_script += " body TEXT, ";
		c_script += " filter TEXT, ";
		c_script += " readDateTime TIMESTAMP, ";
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

		values.put("alertItemId", getAlertItemId());
		values.put("contentId", getContentId());
		values.put("filter", getFilter());

		// Only positive epoch times are written. A null date leaves the key out of the values, so
		// an insert stores NULL and an update keeps the column's old value.
		if (getCreationDate() != null && getCreationDate().getTime() > 0)
			values.put("creationDate", getCreationDate().getTime());

		values.put("title", getTitle());
		values.put("body", getBody());

		if (getReadDateTime() != null && getReadDateTime().getTime() > 0)
			values.put("readDateTime", getReadDateTime().getTime());

		values.put("version", getVersion());
		values.put("lastModifiedAction", getLastModifiedAction());

		return values;
	}

	/**
	 * Reads the cursor's current row without moving it, so the caller must position the cursor
	 * first. It returns null only when the cursor is null.
	 */
	@Override
	public DataSynchRemoteData inflateEntity(Cursor cursor) {
		AlertItemVO ais = null;
		if (cursor != null) {
			if (ais == null) {
				ais = new AlertItemVO();
			}
			ais.setId((cursor.getLong(cursor.getColumnIndex("id"))));
			ais.setAlertItemId((cursor.getLong(cursor.getColumnIndex("alertItemId"))));
			ais.setContentId((cursor.getLong(cursor.getColumnIndex("contentId"))));
			ais.setBody((cursor.getString(cursor.getColumnIndex("body"))));
			ais.setTitle((cursor.getString(cursor.getColumnIndex("title"))));
			ais.setFilter((cursor.getString(cursor.getColumnIndex("filter"))));
			
			// A stored value of 0 or below leaves the date null, matching the positive-only check
			// on the write side.
			long creationDate = cursor.getLong(cursor.getColumnIndex("creationDate"));
			if (creationDate > 0)
				ais.setCreationDate(new Date(creationDate));

			long readDate = cursor.getLong(cursor.getColumnIndex("readDateTime"));
			if (readDate > 0)
				ais.setReadDateTime(new Date(readDate));

			ais.setLastModifiedAction(cursor.getString(cursor.getColumnIndex("lastModifiedAction")));
			ais.setVersion(cursor.getLong(cursor.getColumnIndex("version")));

		}
		return ais;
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

	public Long getAlertItemId() {
		return alertItemId;
	}

	public void setAlertItemId(Long alertItemId) {
		this.alertItemId = alertItemId;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Date getReadDateTime() {
		return readDateTime;
	}

	public void setReadDateTime(Date readDateTime) {
		this.readDateTime = readDateTime;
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

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

}
