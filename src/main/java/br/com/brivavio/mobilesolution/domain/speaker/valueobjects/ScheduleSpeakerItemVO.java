/*
 * Stores one link between a schedule item and a speaker item as a row of the local ScheduleSpeaker
 * table. Its DataSynchRemoteData methods supply the table name, the CREATE TABLE statement, the
 * values to write and the rebuild of an instance from a cursor row, and all of them must use the
 * same column names. Each row carries a local autoincrement id, the remote scheduleSpeakerItemId,
 * a version and a last modified action.
 */
package br.com.brivavio.mobilesolution.domain.speaker.valueobjects;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;

import java.io.Serializable;

public class ScheduleSpeakerItemVO implements Serializable, DataSynchRemoteData {

	private static final long serialVersionUID = -2508117474641466215L;

	/**
	 * Public and not final, so reassigning it changes the table name for every instance, in both
	 * getTableName and getCreationScript.
	 */
	public static String TABLE = "ScheduleSpeaker";

	private long id;
	private Long contentId;
	private Long scheduleSpeakerItemId;
	private Long scheduleItemId;
	private Long speakerItemId;
	private Long version;
	private String lastModifiedAction;

	/**
	 * Unboxes version, so version must be set first, or this throws NullPointerException.
	 * getIdValue has the same requirement for scheduleSpeakerItemId.
	 */
	public long getVersionValue() {
		return this.version;
	}

	/**
	 * Returns the remote id, not the local autoincrement id. getIdColumn names the column holding
	 * that id, so the two must change together.
	 */
	public long getIdValue() {
		return this.scheduleSpeakerItemId;
	}

	public String getIdColumn() {
		return "scheduleSpeakerItemId";
	}

	public String lastModifiedActionCodeValue() {
		return lastModifiedAction;
	}

	@Override
	public String getTableName() {
		return TABLE;
	}

	@Override
	public String getCreationScript() {
		// IF NOT EXISTS leaves an existing table untouched, so a column added to this script is
		// missing from tables that were already created.
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE + " ";
		sql += " (id INTEGER PRIMARY KEY AUTOINCREMENT, ";
		sql += " scheduleSpeakerItemId INTEGER, ";
		sql += " contentId INTEGER, ";
		sql += " scheduleItemId INTEGER, ";
		sql += " speakerItemId INTEGER, ";
		sql += " version INTEGER, ";
		sql += " lastModifiedAction TEXT) ";

		return sql;
	}

	@Override
	public ContentValues getContentValues() {
		// The local id column is left out so that SQLite assigns it through AUTOINCREMENT.
		ContentValues c = new ContentValues();
		c.put("scheduleSpeakerItemId", getScheduleSpeakerItemId());
		c.put("contentId", getContentId());
		c.put("scheduleItemId", getScheduleItemId());
		c.put("speakerItemId", getSpeakerItemId());
		c.put("version", getVersion());
		c.put("lastModifiedAction", getLastModifiedAction());
		return c;
	}

	/**
	 * Builds a new instance from the cursor's current row without moving the cursor, and returns
	 * null for a null cursor. The instance it is called on is not changed.
	 */
	@Override
	public DataSynchRemoteData inflateEntity(Cursor c) {
		ScheduleSpeakerItemVO scheduleSpeakerItemVO = null;
		if (c != null) {
			if (scheduleSpeakerItemVO == null) {
				scheduleSpeakerItemVO = new ScheduleSpeakerItemVO();
			}
			scheduleSpeakerItemVO.setId(c.getLong(c.getColumnIndex("id")));
			scheduleSpeakerItemVO.setScheduleSpeakerItemId(c.getLong(c.getColumnIndex("scheduleSpeakerItemId")));
			scheduleSpeakerItemVO.setContentId(c.getLong(c.getColumnIndex("contentId")));
			scheduleSpeakerItemVO.setScheduleItemId(c.getLong(c.getColumnIndex("scheduleItemId")));
			scheduleSpeakerItemVO.setSpeakerItemId(c.getLong(c.getColumnIndex("speakerItemId")));
			scheduleSpeakerItemVO.setLastModifiedAction(c.getString(c.getColumnIndex("lastModifiedAction")));
			scheduleSpeakerItemVO.setVersion(c.getLong(c.getColumnIndex("version")));
		}
		return scheduleSpeakerItemVO;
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

	public Long getScheduleSpeakerItemId() {
		return scheduleSpeakerItemId;
	}

	public void setScheduleSpeakerItemId(Long scheduleSpeakerItemId) {
		this.scheduleSpeakerItemId = scheduleSpeakerItemId;
	}

	public Long getScheduleItemId() {
		return scheduleItemId;
	}

	public void setScheduleItemId(Long scheduleItemId) {
		this.scheduleItemId = scheduleItemId;
	}

	public Long getSpeakerItemId() {
		return speakerItemId;
	}

	public void setSpeakerItemId(Long speakerItemId) {
		this.speakerItemId = speakerItemId;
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
