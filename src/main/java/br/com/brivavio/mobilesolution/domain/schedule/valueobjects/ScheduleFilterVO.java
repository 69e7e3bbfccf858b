/*
 * Maps a schedule track filter to a local SQLite table and back. getCreationScript defines the
 * columns, getContentValues writes a row, and inflateEntity rebuilds an instance by column
 * position, so all three must keep the same column order. For sync, rows are keyed by trackId
 * rather than the local autoincrement id. A second constructor builds a fresh, activated filter
 * with id and version 0 from a track query row instead of a row of this table.
 */
package br.com.brivavio.mobilesolution.domain.schedule.valueobjects;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;

import java.io.Serializable;

public class ScheduleFilterVO implements Serializable, DataSynchRemoteData {

	public static String TABLE = "ScheduleFilter";


	private static final long serialVersionUID = 1485258836093261878L;

	private long id;

	private String trackTitle;

	private long trackId;

	private boolean activated;

	private long version;

	private String lastModifiedAction;

	public ScheduleFilterVO() {
		
	}
	
	// Builds an activated filter from a row whose columns are (trackId, trackTitle)
	public ScheduleFilterVO(Cursor item) {
		try {
			// A null cursor leaves every field at its default; an exception from the cursor is
			// swallowed, keeping whatever was set before it, for example activated true with
			// trackId still 0.
			if(item != null) {
				this.setId(0);
				this.setActivated(true);
				this.setVersion(0);
				this.setLastModifiedAction(null);
				// Negative track ids are clamped to 0, and a null title becomes an empty string.
				this.setTrackId(item.getLong(0) < 0 ? 0 : item.getLong(0));
				this.setTrackTitle(item.getString(1) == null ? "" : item.getString(1));
			}
		} catch (Exception ex) {
			
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTrackTitle() {
		return trackTitle;
	}

	public void setTrackTitle(String trackTitle) {
		this.trackTitle = trackTitle;
	}

	public long getTrackId() {
		return trackId;
	}

	public void setTrackId(long trackId) {
		this.trackId = trackId;
	}

	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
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

	@Override
	public String getTableName() {
		return TABLE;
	}

	@Override
	public String getIdColumn() {
		// Together with getIdValue returning trackId, this makes sync identify a filter by its
		// track, not by the local id column.
		return "trackId";
	}

	@Override
	public long getVersionValue() {
		return this.version;
	}

	@Override
	public long getIdValue() {
		return this.trackId;
	}

	@Override
	public String lastModifiedActionCodeValue() {
		return this.lastModifiedAction;
	}

	@Override
	public String getCreationScript() {

		String result;

		result = "CREATE TABLE IF NOT EXISTS " + ScheduleFilterVO.TABLE + " ";
		result += " (";
		// The positions noted on each column are the indexes inflateEntity reads; inserting or
		// moving a column here shifts every read after it.
		result += "id INTEGER PRIMARY KEY AUTOINCREMENT, "; // 0
		result += " trackId INTEGER, "; // 1
		result += " trackTitle TEXT, "; // 2
		result += " activated INTEGER, "; // 3
		result += " version INTEGER, "; // 4
		result += " lastModifiedAction TEXT"; // 5
		result += ") ";

		return result;
	}

	@Override
	public ContentValues getContentValues() {

		// The id column is left out so SQLite assigns it on insert; activated is stored as 1 or 0.
		ContentValues contentValues = new ContentValues();

		contentValues.put("trackId", this.getTrackId());
		contentValues.put("trackTitle", this.getTrackTitle());
		contentValues.put("activated", this.isActivated() ? 1 : 0);
		contentValues.put("version", this.getVersion());
		contentValues.put("lastModifiedAction", this.getLastModifiedAction());

		return contentValues;
	}

	@Override
	public DataSynchRemoteData inflateEntity(Cursor cursor) {

		boolean returnNull;
		ScheduleFilterVO entityResult;

		returnNull = false;
		entityResult = null;

		if (cursor != null) {
			if (!returnNull)
				entityResult = new ScheduleFilterVO();

			try {
				// Reads strictly by position in table order: negatives clamp to 0, null text
				// becomes empty, and only a stored 1 counts as activated. Any read failure, such
				// as a cursor with fewer than six columns, drops the partial object and returns
				// null.
				entityResult.setId(cursor.getLong(0) < 0 ? 0 : cursor.getLong(0));
				entityResult.setTrackId(cursor.getLong(1) < 0 ? 0 : cursor.getLong(1));
				entityResult.setTrackTitle(cursor.getString(2) == null ? "" : cursor.getString(2));
				entityResult.setActivated(cursor.getLong(3) == 1 ? true : false);
				entityResult.setVersion(cursor.getLong(4) < 0 ? 0 : cursor.getLong(4));
				entityResult.setLastModifiedAction(cursor.getString(5) == null ? "" : cursor.getString(5));

			} catch (Exception ex) {
				entityResult = null;
			}
		}

		return entityResult;
	}

	@Override
	public String toString() {
		// The string form is the track title alone, null if it was never set.
		return this.trackTitle;
	}

	@Override
	public boolean equals(Object o) {
		boolean result;

		result = false;

		if (o != null) {
			ScheduleFilterVO outher = (ScheduleFilterVO) o;

			// Two filters match when both trackId and trackTitle match, with two null titles
			// counting as equal; id, version and activated play no part.
			if (this.trackId == outher.trackId && (this.trackTitle == null ? outher.getTrackTitle() == null : this.trackTitle.equals(outher.getTrackTitle())))
				result = true;
		}

		return result;
	}
}
