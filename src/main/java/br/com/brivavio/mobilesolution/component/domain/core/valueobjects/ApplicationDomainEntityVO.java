/*
 * Maps one application domain entity record to and from a local SQLite table. getCreationScript
 * defines the columns, getContentValues writes the fields into a row, and inflateEntity builds a
 * new instance from the cursor's current row. entityName and version come from
 * DomainEntityVersionable. The key reported by getIdValue and getIdColumn is
 * applicationDomainEntityId, not the autoincrement id column.
 */
package br.com.brivavio.mobilesolution.component.domain.core.valueobjects;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;

import java.util.Date;

public class ApplicationDomainEntityVO extends DomainEntityVersionable implements DataSynchRemoteData {

	public static final String TABLE = "ApplicationDomainEntity";
	private static final long serialVersionUID = -419008118857038768L;
	
	/**
	 * Local row key assigned by SQLite. getContentValues never writes it, so inserts leave it to
	 * AUTOINCREMENT, and only inflateEntity fills it.
	 */
	protected long id;
	protected long applicationDomainEntityId;
	protected Date updateDate;
	/**
	 * Local version counter kept beside the inherited version. The two are stored in separate
	 * columns.
	 */
	protected long versionLocal;
	protected long parentId;
	

	@Override
	public long getIdValue() {
		return this.applicationDomainEntityId;
	}

	@Override
	public String getIdColumn() {
		return "applicationDomainEntityId";
	}

	@Override
	public String getCreationScript() {
		StringBuilder str = new StringBuilder();
		str.append("CREATE TABLE IF NOT EXISTS ");
		str.append(TABLE);
		str.append(" (");
		// There is no column for the inherited lastModifiedAction, so it is neither stored nor
		// restored.
		str.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		str.append(" applicationDomainEntityId INTEGER, ");
		str.append(" parentId INTEGER, ");
		str.append( " entityName TEXT, ");
		str.append( " updateDate TIMESTAMP, ");
		str.append( " versionLocal INTEGER, ");
		str.append( " version INTEGER) ");
		return str.toString();
	}

	@Override
	public String getTableName() {
		return TABLE;
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("applicationDomainEntityId", this.applicationDomainEntityId);
		contentValues.put("entityName", this.entityName);
		contentValues.put("parentId", this.parentId);
		contentValues.put("version", this.version);
		contentValues.put("versionLocal", this.versionLocal);
		// A null date is stored as 0 milliseconds. inflateEntity turns any value not above 0 back
		// into null, so a null date is still null after a save and reload.
		contentValues.put("updateDate", (this.updateDate != null ? this.updateDate.getTime() : 0));
		return contentValues;
	}

	@Override
	public DataSynchRemoteData inflateEntity(Cursor cursor) {
		int position = 0;
		ApplicationDomainEntityVO applicationDomainEntityVO = null;
		if (cursor != null) {
			if (position == 0)
				applicationDomainEntityVO = new ApplicationDomainEntityVO();
			applicationDomainEntityVO.setId(cursor.getLong(cursor.getColumnIndex("id")));
			applicationDomainEntityVO.setApplicationDomainEntityId(cursor.getLong(cursor.getColumnIndex("applicationDomainEntityId")));
			applicationDomainEntityVO.setParentId(cursor.getLong(cursor.getColumnIndex("parentId")));
			applicationDomainEntityVO.setEntityName(cursor.getString(cursor.getColumnIndex("entityName")));
			applicationDomainEntityVO.setVersion(cursor.getLong(cursor.getColumnIndex("version")));
			applicationDomainEntityVO.setVersionLocal(cursor.getLong(cursor.getColumnIndex("versionLocal")));
			applicationDomainEntityVO.setUpdateDate((cursor.getLong(cursor
					.getColumnIndex("updateDate")) > 0 ? new Date(cursor
					.getLong(cursor.getColumnIndex("updateDate"))) : null));
		}

		return applicationDomainEntityVO;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getApplicationDomainEntityId() {
		return applicationDomainEntityId;
	}

	public void setApplicationDomainEntityId(long applicationDomainEntityId) {
		this.applicationDomainEntityId = applicationDomainEntityId;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public long getVersionLocal() {
		return versionLocal;
	}

	public void setVersionLocal(long versionLocal) {
		this.versionLocal = versionLocal;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

}
