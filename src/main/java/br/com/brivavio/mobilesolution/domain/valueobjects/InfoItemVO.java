/*
 * Holds one information item (id, body, content id, version and last modified action) and maps it
 * to and from a local SQLite table named Information through the DataSynchRemoteData methods.
 * getCreationScript gives the table definition, getContentValues turns the fields into a row keyed
 * by column name, and inflateEntity builds a new instance from a cursor's current row using the
 * same names. The table's own autoincrement id is separate from infoItemId, which getIdColumn and
 * getIdValue use to identify the item.
 */
package br.com.brivavio.mobilesolution.domain.valueobjects;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;

import java.io.Serializable;

public class InfoItemVO implements Serializable, DataSynchRemoteData{
 
	private static final long serialVersionUID = -8777465664342420198L;

private Long infoItemId;

	private String body;

	private long contentId;

	private long version;

	private String lastModifiedAction;

	/**
	 * @return the id
	 */
	public Long getInfoItemId() {
		return infoItemId;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setInfoItemId(Long id) {
		this.infoItemId = id;
	}

	/**
	 * @return the body
	 */
	public String getBody() {
		return body;
	}

	/**
	 * @param body
	 *            the body to set
	 */
	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * @return the contentId
	 */
	public long getContentId() {
		return contentId;
	}

	/**
	 * @param contentId
	 *            the contentId to set
	 */
	public void setContentId(long contentId) {
		this.contentId = contentId;
	}

	/**
	 * @return the version
	 */
	public long getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(long version) {
		this.version = version;
	}

	/**
	 * @return the lastModifiedAction
	 */
	public String getLastModifiedAction() {
		return lastModifiedAction;
	}

	/**
	 * @param lastModifiedAction
	 *            the lastModifiedAction to set
	 */
	public void setLastModifiedAction(String lastModifiedAction) {
		this.lastModifiedAction = lastModifiedAction;
	}

	@Override
	public long getVersionValue() {
		return version;
	}

	@Override
	public long getIdValue() {
		// infoItemId is a Long unboxed to long here, so it must be set first; a null id throws
		// NullPointerException.
		return infoItemId;
	}

	/**
	 * Names the column matched against getIdValue, which is infoItemId and not the table's
	 * autoincrement id.
	 */
	@Override
	public String getIdColumn() {
		return "infoItemId";
	}

	@Override
	public String lastModifiedActionCodeValue() {
		return lastModifiedAction;
	}

	@Override
	public String getCreationScript() {
		// The column names here must stay equal to the keys in getContentValues and inflateEntity,
		// or rows are written to or read from missing columns.
		StringBuilder script = new StringBuilder(600);
		script.append("CREATE TABLE IF NOT EXISTS Information ");
		script.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		script.append(" infoItemId INTEGER, ");
		script.append(" contentId INTEGER, ");
		script.append(" body TEXT, ");
		script.append(" version INTEGER, ");
		script.append(" lastModifiedAction TEXT) ");
		return script.toString();
	}

	@Override
	public String getTableName() {
		return "Information";
	}
	
	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		// Only the item's own columns are put; the autoincrement id is left for the database to
		// assign.
		values.put("infoItemId", getInfoItemId());
		values.put("contentId", getContentId());
		values.put("body", getBody());
		values.put("version", getVersion());
		values.put("lastModifiedAction", getLastModifiedAction());
		return values;
	}

	@Override
	public DataSynchRemoteData inflateEntity(Cursor c) {
		InfoItemVO infoItemVO = null;
		// A null cursor gives a null result instead of an empty item.
		if (c != null) {
			if(infoItemVO == null)
				infoItemVO = new InfoItemVO();
			// The cursor must already sit on a row; each value is found by column name, so the
			// column order of the query does not matter.
			infoItemVO.setInfoItemId(c.getLong(c.getColumnIndex("infoItemId")));
			infoItemVO.setContentId((c.getLong(c.getColumnIndex("contentId"))));
			infoItemVO.setBody(c.getString(c.getColumnIndex("body")));
			infoItemVO.setLastModifiedAction(c.getString(c.getColumnIndex("lastModifiedAction")));
			infoItemVO.setVersion(c.getLong(c.getColumnIndex("version")));
		}

		return infoItemVO;
	}
}
