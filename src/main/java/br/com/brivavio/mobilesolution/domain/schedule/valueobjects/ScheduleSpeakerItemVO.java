/*
 * Maps one link between a schedule item and a speaker to a local SQLite table and back.
 * getCreationScript, getContentValues and inflateEntity share column names, and inflateEntity
 * looks columns up by name, so their order in the script is free. Sync identity is
 * scheduleSpeakerItemId rather than the local autoincrement id. Apart from id, the numeric fields
 * are boxed Longs and stay null until set.
 */
package br.com.brivavio.mobilesolution.domain.schedule.valueobjects;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;

import java.io.Serializable;

public class ScheduleSpeakerItemVO implements Serializable, DataSynchRemoteData {

	public static String TABLE = "ScheduleSpeaker";
	private static final long serialVersionUID = -2508117474641466215L;
	private long id;
	/**
	 * A null in any of these boxed fields is written by getContentValues as SQL NULL in its
	 * column.
	 */
	private Long contentId;
	private Long scheduleSpeakerItemId;
	private Long scheduleItemId;
	private Long speakerItemId;
	private Long version;
	private String lastModifiedAction;
	private String filter;

	/**
	 * Unboxes version, just as getIdValue unboxes scheduleSpeakerItemId, so both need a value
	 * before sync code calls either method.
	 */
	@Override
	public long getVersionValue() {
		return version;
	}

	@Override
	public long getIdValue() {
		return scheduleSpeakerItemId;
	}

	@Override
	public String getIdColumn() {
		// Sync matches rows on this column, in step with getIdValue.
		return "scheduleSpeakerItemId";
	}

	@Override
	public String lastModifiedActionCodeValue() {
		return lastModifiedAction;
	}

	@Override
	public String getTableName() {
		return TABLE;
	}

	@Override
	public String getCreationScript() {
		String result;
		// Index notes are for reference only, since reads go by name. scheduleItemId and
		// speakerItemId hold the two ends of the link.
		result = "CREATE TABLE IF NOT EXISTS " + ScheduleSpeakerItemVO.TABLE + " ";
		result += " (";
		result += "id INTEGER PRIMARY KEY AUTOINCREMENT, "; // 0
		result += " scheduleSpeakerItemId INTEGER, "; // 1
		result += " contentId INTEGER, "; // 2
		result += " scheduleItemId INTEGER, "; // 3
		result += " speakerItemId INTEGER, "; // 4
		result += " filter TEXT, "; // 5
		result += " version INTEGER, "; // 6
		result += " lastModifiedAction TEXT"; // 7
		result += ") ";
		return result;
	}

	@Override
	public ContentValues getContentValues() {

		ContentValues result;
		// As in the other tables, id is left out so SQLite assigns it on insert.
		result = new ContentValues();
		result.put("scheduleSpeakerItemId", getScheduleSpeakerItemId());
		result.put("contentId", getContentId());
		result.put("scheduleItemId", getScheduleItemId());
		result.put("speakerItemId", getSpeakerItemId());
		result.put("filter", getFilter());
		result.put("version", getVersion());
		result.put("lastModifiedAction", getLastModifiedAction());
		return result;
	}

	@Override
	public DataSynchRemoteData inflateEntity(Cursor cursor) {
		boolean returnNull = false;
		ScheduleSpeakerItemVO result = null;
		// A null cursor gives null. Otherwise the cursor must already sit on a row, and a column
		// name missing from the query makes getColumnIndex return -1, so the read fails with an
		// exception that reaches the caller.
		if (cursor != null) {
			if (!returnNull)
				result = new ScheduleSpeakerItemVO();
			result.setId(cursor.getLong(cursor.getColumnIndex("id")));
			result.setScheduleSpeakerItemId(cursor.getLong(cursor.getColumnIndex("scheduleSpeakerItemId")));
			result.setContentId(cursor.getLong(cursor.getColumnIndex("contentId")));
			result.setScheduleItemId(cursor.getLong(cursor.getColumnIndex("scheduleItemId")));
			result.setSpeakerItemId(cursor.getLong(cursor.getColumnIndex("speakerItemId")));
			result.setFilter(cursor.getString(cursor.getColumnIndex("filter")));
			result.setLastModifiedAction(cursor.getString(cursor.getColumnIndex("lastModifiedAction")));
			result.setVersion(cursor.getLong(cursor.getColumnIndex("version")));
		}
		return result;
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

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}
}
