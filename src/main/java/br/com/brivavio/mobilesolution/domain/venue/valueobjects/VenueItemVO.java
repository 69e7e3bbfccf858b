/*
 * Maps one venue entry between Java fields and a row of the local Venue table, and gives the sync
 * code its id, version and last action through DataSynchRemoteData. getContentValues writes seven
 * data columns and leaves the id column to SQLite's AUTOINCREMENT, and inflateEntity reads the
 * same seven back.
 */
package br.com.brivavio.mobilesolution.domain.venue.valueobjects;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;

import java.io.Serializable;

/**
 * Value object for one row of the local "Venue" table: the place of a content, kept in sync with
 * remote data. Column names must match across getCreationScript, getContentValues and
 * inflateEntity.
 */
public class VenueItemVO implements Serializable, DataSynchRemoteData {

	private static final long serialVersionUID = 4190338530129618107L;

	/**
	 * Once read back from a row it is never null, since inflateEntity boxes the cursor's long.
	 */
	private Long venueItemId;

	private long contentId;

	private String placeTitle;

	private String addressStreet;

	private String imageUrl;

	private long version;

	private String lastModifiedAction;

	public Long getVenueItemId() {
		return venueItemId;
	}

	public void setVenueItemId(Long venueItemId) {
		this.venueItemId = venueItemId;
	}

	public long getContentId() {
		return contentId;
	}

	public void setContentId(long contentId) {
		this.contentId = contentId;
	}

	public String getPlaceTitle() {
		return placeTitle;
	}

	public void setPlaceTitle(String placeTitle) {
		this.placeTitle = placeTitle;
	}

	public String getAddressStreet() {
		return addressStreet;
	}

	public void setAddressStreet(String addressStreet) {
		this.addressStreet = addressStreet;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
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
		return version;
	}

	@Override
	public long getIdValue() {
		// Unboxing: while venueItemId is null this throws NullPointerException, so set it before
		// the sync code asks for the id.
		return venueItemId;
	}

	/**
	 * The sync key is venueItemId, not the local autoincrement "id" column.
	 */
	@Override
	public String getIdColumn() {
		return "venueItemId";
	}

	@Override
	public String lastModifiedActionCodeValue() {
		return lastModifiedAction;
	}

	@Override
	public String getCreationScript() {
		StringBuilder script = new StringBuilder(600);
		// IF NOT EXISTS makes the script do nothing on a database that already has the table, so a
		// column added here does not reach a table created earlier.
		script.append("CREATE TABLE IF NOT EXISTS Venue ");
		// id is the local row key that SQLite assigns; it has no field here and is neither written
		// nor read back.
		script.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		script.append(" venueItemId INTEGER, ");
		script.append(" contentId INTEGER, ");
		script.append(" placeTitle TEXT, ");
		script.append(" addressStreet TEXT, ");
		script.append(" imageUrl TEXT, ");
		script.append(" version INTEGER, ");
		script.append(" lastModifiedAction TEXT) ");
		return script.toString();
	}

	@Override
	public String getTableName() {
		return "Venue";
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		// A null venueItemId is stored as SQL NULL; contentId and version are primitives and are
		// always written, as 0 when never set.
		values.put("venueItemId", getVenueItemId());
		values.put("contentId", getContentId());
		values.put("placeTitle", getPlaceTitle());
		values.put("addressStreet", getAddressStreet());
		values.put("imageUrl", getImageUrl());
		values.put("version", getVersion());
		values.put("lastModifiedAction", getLastModifiedAction());
		return values;
	}

	/**
	 * Reads only the row the cursor is already positioned on. A null cursor yields null.
	 */
	@Override
	public DataSynchRemoteData inflateEntity(Cursor c) {
		VenueItemVO venueItemVO = null;
		if (c != null) {
			venueItemVO = new VenueItemVO();
			// Columns are found by name, so their order in the table does not matter.
			venueItemVO.setVenueItemId(c.getLong(c.getColumnIndex("venueItemId")));
			venueItemVO.setContentId(c.getLong(c.getColumnIndex("contentId")));
			venueItemVO.setPlaceTitle(c.getString(c.getColumnIndex("placeTitle")));
			venueItemVO.setAddressStreet(c.getString(c.getColumnIndex("addressStreet")));
			venueItemVO.setImageUrl(c.getString(c.getColumnIndex("imageUrl")));
			venueItemVO.setVersion(c.getLong(c.getColumnIndex("version")));
			venueItemVO.setLastModifiedAction(c.getString(c.getColumnIndex("lastModifiedAction")));
		}
		return venueItemVO;
	}
}
