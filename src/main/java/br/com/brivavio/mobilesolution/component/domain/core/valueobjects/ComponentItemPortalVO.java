/*
 * Describes one portal component entry and persists it in the Component table of the local SQLite
 * database. getCreationScript, getContentValues and inflateEntity share one column list, so a
 * field added to one must be added to the others. Display text comes from targetLabel, which the
 * label setters recompute. versionAndroid and the reset timestamps decide, through canOpen and
 * needForceSinchronize, whether the entry can open or must be synchronized again. compareTo sorts
 * entries by contentComponentId.
 */
package br.com.brivavio.mobilesolution.component.domain.core.valueobjects;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;

import java.io.Serializable;
import java.util.Date;

public class ComponentItemPortalVO implements Serializable, DataSynchRemoteData,
		Comparable<ComponentItemPortalVO> {

	private static final long serialVersionUID = -4227383475003410697L;

	/**
	 * Differs in case from the Component name in getCreationScript. SQLite table names ignore
	 * case, so both refer to the same table.
	 */
	public static final String TABLE = "COMPONENT";

	private String label;
	private String iconUrl;
	private String defaultIconUrl;
	private String componentDefinitionCode;
	private String componentPermissionCode;
	private String filter;
	private Long contentComponentId;
	private Long contentId;
	private long versionLocal;
	private long version;
	private int ackNeeded;
	private String alternateLabel;
	/**
	 * Derived display label that is never stored. It is the alternate label when that is
	 * non-empty, and the plain label otherwise.
	 */
	private String targetLabel;
	private long versionAndroid;
	/**
	 * Reset request timestamps. A stored value of 0 stands for null.
	 */
	private Date resetRequestAndroid;
	private Date didResetRequestAndroid;
	private int orderBy;
	private String customFields;

	public Long getContentId() {
		return contentId;
	}

	public void setContentId(Long contentId) {
		this.contentId = contentId;
	}

	public Long getContentComponentId() {
		return contentComponentId;
	}

	public void setContentComponentId(Long contentComponentId) {
		this.contentComponentId = contentComponentId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
		// Both label setters apply the same rule, so the final targetLabel does not depend on call
		// order. Label "Home" then alternateLabel "Start" gives "Start", and the reverse order
		// also gives "Start". An empty alternate falls back to the label.
		if (this.alternateLabel != null && !this.alternateLabel.equals("")) {
			this.targetLabel = this.alternateLabel;
		} else {
			this.targetLabel = this.label;
		}
	}

	public String getComponentDefinitionCode() {
		return componentDefinitionCode;
	}

	public void setComponentDefinitionCode(String componentDefinitionCode) {
		this.componentDefinitionCode = componentDefinitionCode;
	}

	public String getComponentPermissionCode() {
		return componentPermissionCode;
	}

	public void setComponentPermissionCode(String componentPermissionCode) {
		this.componentPermissionCode = componentPermissionCode;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public int getAckNeeded() {
		return ackNeeded;
	}

	public void setAckNeeded(int ackNeeded) {
		this.ackNeeded = ackNeeded;
	}

	public String getAlternateLabel() {
		return alternateLabel;
	}

	public void setAlternateLabel(String alternateLabel) {
		this.alternateLabel = alternateLabel;
		if (this.alternateLabel != null && !this.alternateLabel.equals("")) {
			this.targetLabel = this.alternateLabel;
		} else {
			this.targetLabel = this.label;
		}
	}

	// DataSynchRemoteData
	@Override
	public long getVersionValue() {
		return version;
	}

	@Override
	public long getIdValue() {
		// Unboxes contentComponentId, so it must be set before this or compareTo is called;
		// otherwise a NullPointerException is thrown.
		return this.contentComponentId;
	}

	@Override
	public String lastModifiedActionCodeValue() {
		// Components track no last modified action, so this always returns null.
		return null;
	}

	public long getVersionLocal() {
		return versionLocal;
	}

	public void setVersionLocal(long versionLocal) {
		this.versionLocal = versionLocal;
	}

	public Date getResetRequestAndroid() {
		return resetRequestAndroid;
	}

	/**
	 * Returns the epoch milliseconds written to the table, with 0 for a missing date.
	 */
	public long getResetRequestAndroidTime() {
		return this.resetRequestAndroid != null ? this.resetRequestAndroid.getTime() : 0;
	}
	
	public void setResetRequestAndroid(Date resetRequestAndroid) {
		this.resetRequestAndroid = resetRequestAndroid;
	}
	
	/**
	 * Wraps any number in a Date, so 0 gives the epoch instant rather than null. inflateEntity, by
	 * contrast, maps 0 to null.
	 */
	public void setResetRequestAndroid(long resetRequestAndroid) {
		this.resetRequestAndroid = new Date(resetRequestAndroid);
	}

	public int getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(int orderBy) {
		this.orderBy = orderBy;
	}

	public String getDefaultIconUrl() {
		return defaultIconUrl;
	}

	public void setDefaultIconUrl(String defaultIconUrl) {
		this.defaultIconUrl = defaultIconUrl;
	}

	public long getVersionAndroid() {
		return versionAndroid;
	}

	public void setVersionAndroid(long versionAndroid) {
		this.versionAndroid = versionAndroid;
	}

	public Date getDidResetRequestAndroid() {
		return didResetRequestAndroid;
	}

	public long getDidResetRequestAndroidTime() {
		return this.didResetRequestAndroid != null ? this.didResetRequestAndroid.getTime() : 0;
	}
	
	public void setDidResetRequestAndroid(Date didResetRequestAndroid) {
		this.didResetRequestAndroid = didResetRequestAndroid;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getTargetLabel() {
		return targetLabel;
	}
	
	public String getCustomFields() {
		return customFields;
	}

	public void setCustomFields(String customFields) {
		this.customFields = customFields;
	}

	/**
	 * Overrides the derived label until the next setLabel or setAlternateLabel call recomputes it.
	 */
	public void setTargetLabel(String targetLabel) {
		this.targetLabel = targetLabel;
	}


	@Override
	public String getCreationScript() {
		StringBuilder scriptSql = new StringBuilder();

		// The id key is absent from getContentValues, so SQLite fills it on insert.
		scriptSql.append("CREATE TABLE IF NOT EXISTS Component ");
		scriptSql.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		scriptSql.append(" contentId INTEGER, ");
		scriptSql.append(" contentComponentId INTEGER, ");
		scriptSql.append(" iconUrl TEXT, ");
		scriptSql.append(" label TEXT, ");
		scriptSql.append(" componentDefinitionCode TEXT, ");
		scriptSql.append(" componentPermissionCode TEXT, ");
		scriptSql.append(" version INTEGER, ");
		scriptSql.append(" versionLocal INTEGER, ");
		scriptSql.append(" ackNeeded INTEGER, ");
		scriptSql.append(" alternateLabel TEXT, ");
		scriptSql.append(" defaultIconUrl TEXT, ");
		scriptSql.append(" filter TEXT, ");
		scriptSql.append(" customFields TEXT, ");
		scriptSql.append(" versionAndroid INTEGER, ");
		scriptSql.append(" didResetRequestAndroid TIMESTAMP, ");
		scriptSql.append(" resetRequestAndroid TIMESTAMP, ");
		scriptSql.append(" orderBy INTEGER ) ");

		return scriptSql.toString();
	}

	@Override
	public String getTableName() {
		return TABLE;
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();

		values.put("contentId", this.contentId);
		values.put("contentComponentId", this.contentComponentId);
		values.put("iconUrl", this.iconUrl);
		values.put("label", this.label);
		values.put("componentDefinitionCode",
				this.componentDefinitionCode);
		values.put("componentPermissionCode",
				this.componentPermissionCode);
		values.put("version", this.version);
		values.put("filter", this.filter);
		values.put("versionAndroid", this.versionAndroid);
		values.put("didResetRequestAndroid", this.didResetRequestAndroid != null ? this.didResetRequestAndroid.getTime() : 0);
		values.put("resetRequestAndroid", this.resetRequestAndroid != null ? this.resetRequestAndroid.getTime() : 0);
		values.put("orderBy", this.orderBy);
		values.put("defaultIconUrl", this.defaultIconUrl);

		// When versionLocal is 0 the key is left out, so an update using these values keeps the
		// stored versionLocal instead of resetting it.
		if(versionLocal != 0){
			values.put("versionLocal", this.versionLocal);
		}

		values.put("customFields", this.customFields);
		values.put("ackNeeded", this.ackNeeded);
		values.put("alternateLabel", this.alternateLabel);
		
		return values;
	}

	@Override
	public DataSynchRemoteData inflateEntity(Cursor cursor) {
		int position = 0;
		ComponentItemPortalVO componentVO = null;
		if (cursor != null) {
			if (position == 0)
				componentVO = new ComponentItemPortalVO();
			componentVO.setContentId(cursor.getLong(cursor
					.getColumnIndex("contentId")));
			componentVO.setContentComponentId(cursor.getLong(cursor
					.getColumnIndex("contentComponentId")));
			componentVO.setIconUrl(cursor.getString(cursor
					.getColumnIndex("iconUrl")));
			componentVO.setLabel(cursor.getString(cursor
					.getColumnIndex("label")));
			componentVO.setComponentDefinitionCode(cursor.getString(cursor
					.getColumnIndex("componentDefinitionCode")));
			componentVO.setComponentPermissionCode(cursor.getString(cursor
					.getColumnIndex("componentPermissionCode")));
			componentVO.setVersion(cursor.getLong(cursor
					.getColumnIndex("version")));
			componentVO.setVersionLocal(cursor.getLong(cursor
					.getColumnIndex("versionLocal")));
			componentVO.setAckNeeded(cursor.getInt(cursor
					.getColumnIndex("ackNeeded")));
			componentVO.setAlternateLabel(cursor.getString(cursor
					.getColumnIndex("alternateLabel")));
			componentVO.setDefaultIconUrl(cursor.getString(cursor
					.getColumnIndex("defaultIconUrl")));
			componentVO.setVersionAndroid(cursor.getLong(cursor.getColumnIndex("versionAndroid")));
			componentVO.setDidResetRequestAndroid((cursor.getLong(cursor
					.getColumnIndex("didResetRequestAndroid")) == 0) ? null : new Date(cursor
					.getLong(cursor.getColumnIndex("didResetRequestAndroid"))));
			componentVO.setResetRequestAndroid((cursor.getLong(cursor
					.getColumnIndex("resetRequestAndroid")) != 0) ? new Date(cursor
					.getLong(cursor.getColumnIndex("resetRequestAndroid"))) : null);
			componentVO.setOrderBy(cursor.getInt(cursor
					.getColumnIndex("orderBy")));
			componentVO.setFilter(cursor.getString(cursor
					.getColumnIndex("filter")));
			componentVO.setCustomFields(cursor.getString(cursor
					.getColumnIndex("customFields")));
			
		}

		return componentVO;
	}

	@Override
	public String getIdColumn() {
		return "contentComponentId";
	}

	@Override
	public int compareTo(ComponentItemPortalVO another) {
		// Orders ascending by contentComponentId. For ids 3 and 7, comparing 3 to 7 returns a
		// negative number.
		return Long.valueOf(this.getIdValue()).compareTo(another.getIdValue());
	}

	/**
	 * Returns true when the given version reaches versionAndroid. With versionAndroid 5, versions
	 * 5 and 6 can open and 4 cannot. The int argument widens to long for the comparison.
	 */
	public boolean canOpen(int version) {
		return version >= this.versionAndroid;
	}

	/**
	 * Compares the requested reset with the one last applied. Both null gives false and only one
	 * present gives true. Two dates give true only when their millisecond times differ.
	 */
	public boolean needForceSinchronize() {
		if (this.resetRequestAndroid == null) {
			return this.didResetRequestAndroid != null;
		}
		return !this.resetRequestAndroid.equals(this.didResetRequestAndroid);
	}

	@Override
	public String toString() {
		// A null part prints as the text null.
		return this.targetLabel + " " + this.componentDefinitionCode;
	}

}
