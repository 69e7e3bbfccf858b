/*
 * Maps one schedule session to a local SQLite table and back, with getCreationScript,
 * getContentValues and inflateEntity agreeing on column names. Unlike the filter table, rows are
 * read back by column name, so column order here is free but every name must be present in the
 * cursor. Sync identity is scheduleItemId, while id is the local autoincrement key. Dates travel
 * as millisecond timestamps and the favorite flag as 1 or 0.
 */
package br.com.brivavio.mobilesolution.domain.schedule.valueobjects;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;

import java.io.Serializable;
import java.util.Date;

public class ScheduleItemVO implements Serializable, DataSynchRemoteData {

	public static String TABLE = "Schedule";
	private static final long serialVersionUID = 1485258836093261878L;

	/**
	 * Local row key assigned by SQLite; getContentValues never writes it, and only inflateEntity
	 * fills it.
	 */
	private long id;

	private long contentId;

	/**
	 * Sync key: returned by getIdValue and written to the scheduleItemId column.
	 */
	private long scheduleItemId;

	private String trackTitle;

	private String local;

	private Date startDate;

	private Date endDate;

	private boolean favorite;

	private String title;

	private String description;

	private long version;

	private String lastModifiedAction;

	private String filter;

	private long trackId;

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

	public long getScheduleItemId() {
		return scheduleItemId;
	}

	public void setScheduleItemId(long scheduleItemId) {
		this.scheduleItemId = scheduleItemId;
	}

	public String getTrackTitle() {
		return trackTitle;
	}

	public void setTrackTitle(String trackTitle) {
		this.trackTitle = trackTitle;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	@Override
	public long getVersionValue() {
		return this.version;
	}

	@Override
	public long getIdValue() {
		// Together with getIdColumn, this tells sync to match rows by scheduleItemId rather than
		// by the local id.
		return this.scheduleItemId;
	}

	@Override
	public String getIdColumn() {
		return "scheduleItemId";
	}

	@Override
	public String lastModifiedActionCodeValue() {
		return this.lastModifiedAction;
	}

	public long getTrackId() {
		return trackId;
	}

	public void setTrackId(long trackId) {
		this.trackId = trackId;
	}
	
	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	@Override
	public String getTableName() {
		return TABLE;
	}

	@Override
	public String getCreationScript() {
		String result;

		// Column indexes noted here are for reference only, since inflateEntity looks columns up
		// by name. startDate and endDate are declared TIMESTAMP but receive epoch milliseconds as
		// integers from getContentValues.
		result = "CREATE TABLE IF NOT EXISTS " + ScheduleItemVO.TABLE + " ";
		result += " (";
		result += "id INTEGER PRIMARY KEY AUTOINCREMENT, " ; // 0
		result += " scheduleItemId INTEGER, " ; // 1
		result += " contentId INTEGER, " ; // 2
		result += " trackId INTEGER, " ; // 3
		result += " trackTitle TEXT, " ; // 4
		result += " local TEXT, " ; // 5
		result += " filter TEXT, " ; // 6
		result += " startDate TIMESTAMP, " ; // 7
		result += " endDate TIMESTAMP, " ; // 8
		result += " favorite INTEGER, " ; // 9
		result += " title TEXT, " ; // 10
		result += " description TEXT, " ; // 11
		result += " version INTEGER, " ; // 12
		result += " lastModifiedAction TEXT" ; // 13
		result += ") ";

		return result;
	}

	@Override
	public ContentValues getContentValues() {

		ContentValues contentValues;

		// id is left out so SQLite numbers new rows itself.
		contentValues = new ContentValues();

		contentValues.put("scheduleItemId", this.getScheduleItemId());
		contentValues.put("contentId", this.getContentId());
		contentValues.put("trackId", this.getTrackId());
		contentValues.put("trackTitle", this.getTrackTitle());
		contentValues.put("local", this.getLocal());
		contentValues.put("filter", this.getFilter());
		contentValues.put("favorite", this.isFavorite() ? 1 : 0);
		contentValues.put("title", this.getTitle());
		contentValues.put("description", this.getDescription());
		// Dates are stored as milliseconds since the epoch, so a Date one second after the epoch
		// becomes 1000; a null date is written as SQL NULL.
		contentValues.put("startDate", this.getStartDate() == null ? null : this.getStartDate().getTime());
		contentValues.put("endDate", this.getEndDate() == null ? null : this.getEndDate().getTime());
		contentValues.put("version", this.getVersion());
		contentValues.put("lastModifiedAction", this.getLastModifiedAction());

		return contentValues;
	}

	@Override
	public DataSynchRemoteData inflateEntity(Cursor cursor) {
		boolean returnNull = false;
		ScheduleItemVO result = null;

		// A null cursor gives null; otherwise the current row is read as it stands, so the caller
		// must already have moved the cursor onto a row.
		if (cursor != null) {
			if (!returnNull)
				result = new ScheduleItemVO();

			// getColumnIndex returns -1 for a name the query did not select, which makes the
			// following get call fail; nothing here catches that, so the exception reaches the
			// caller.
			result.setId(cursor.getLong(cursor.getColumnIndex("id")));
			result.setScheduleItemId(cursor.getLong(cursor.getColumnIndex("scheduleItemId")));
			result.setContentId(cursor.getLong(cursor.getColumnIndex("contentId")));
			result.setTrackId(cursor.getLong(cursor.getColumnIndex("trackId")));
			result.setTrackTitle(cursor.getString(cursor.getColumnIndex("trackTitle")));
			result.setLocal(cursor.getString(cursor.getColumnIndex("local")));
			// Only a stored 1 reads back as favorite; any other value means false.
			result.setFavorite(cursor.getLong(cursor.getColumnIndex("favorite")) == 1 ? true : false);
			result.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			result.setDescription(cursor.getString(cursor.getColumnIndex("description")));
			// A stored value of 0 becomes a null date; any other value is taken as milliseconds,
			// the reverse of the write in getContentValues.
			result.setStartDate(
					cursor.getLong(cursor.getColumnIndex("startDate")) == 0 ? null : new Date(cursor.getLong(cursor.getColumnIndex("startDate"))));
			result.setEndDate(cursor.getLong(cursor.getColumnIndex("endDate")) == 0 ? null : new Date(cursor.getLong(cursor.getColumnIndex("endDate"))));
			result.setDescription(cursor.getString(cursor.getColumnIndex("description")));
			result.setFilter(cursor.getString(cursor.getColumnIndex("filter")));
			result.setVersion(cursor.getLong(cursor.getColumnIndex("version")));
			result.setLastModifiedAction(cursor.getString(cursor.getColumnIndex("lastModifiedAction")));
		}

		return result;
	}

	@Override
	public String toString() {
		// The string form is the session title alone.
		return this.title;
	}

	@Override
	public boolean equals(Object o) {
		boolean result;

		result = false;

		if (o != null) {
			ScheduleItemVO outher = (ScheduleItemVO) o;

			// Sessions match on scheduleItemId, title and startDate, with nulls equal only to
			// nulls. Other fields such as favorite and version play no part, so toggling a
			// favorite keeps the item equal to its earlier copy.
			if (this.scheduleItemId == outher.scheduleItemId
					&& (this.title == null ? outher.getTitle() == null : this.title.equals(outher.getTitle()))
					&& (this.startDate == null ? outher.getStartDate() == null : this.startDate.equals(outher.getStartDate())))
				result = true;
		}

		return result;
	}
}
