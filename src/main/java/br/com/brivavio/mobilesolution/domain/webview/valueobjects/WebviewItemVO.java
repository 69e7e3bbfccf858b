/*
 * Holds one web view menu entry (id, content id, body, name, URL, icon URL, section, sort
 * position, version and last modified action) and maps it to and from a local SQLite table named
 * Webview. getCreationScript defines the table, getContentValues writes the fields as a row keyed
 * by column name, and inflateEntity reads them back from a cursor's current row with the same
 * names. getIdColumn and getIdValue identify an entry by webviewItemId, not by the table's
 * autoincrement id. toString joins the sort position and the name, for example for list display.
 */
package br.com.brivavio.mobilesolution.domain.webview.valueobjects;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;

import java.io.Serializable;

public class WebviewItemVO implements Serializable, DataSynchRemoteData{
	private static final long serialVersionUID = -8777465664342420198L;

private Long webviewItemId;

	private String body;

	private long contentId;

	private long version;

	private String name;
	
	private String url;
	
	private String section;
	
	private String iconUrl;

	/**
	 * Stored as an INTEGER column and read back with getInt, so the position must fit in an int.
	 */
	private int orderBy;
	
	private String lastModifiedAction;

	/**
	 * @return the id
	 */
	public Long getWebviewItemId() {
		return webviewItemId;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setWebviewItemId(Long id) {
		this.webviewItemId = id;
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
		// webviewItemId is a Long unboxed to long here, so it must be set first; a null id throws
		// NullPointerException.
		return webviewItemId;
	}

	/**
	 * Column matched against getIdValue; the table's id column is an autoincrement key unrelated
	 * to this value.
	 */
	@Override
	public String getIdColumn() {
		return "webviewItemId";
	}

	@Override
	public String lastModifiedActionCodeValue() {
		return lastModifiedAction;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	
	public int getOrderBy() {
		return orderBy;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public void setOrderBy(int orderBy) {
		this.orderBy = orderBy;
	}

	/**
	 * @return the iconUrl
	 */
	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * @param iconUrl the iconUrl to set
	 */
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	@Override
	public String getCreationScript() {
		// Every column listed here has to match a key in getContentValues and a name read in
		// inflateEntity; adding a field means changing all three places.
		StringBuilder script = new StringBuilder(800);
		script.append("CREATE TABLE IF NOT EXISTS Webview ");
		script.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		script.append(" webviewItemId INTEGER, ");
		script.append(" contentId INTEGER, ");
		script.append(" body TEXT, ");
		script.append(" name TEXT, ");
		script.append(" url TEXT, ");
		script.append(" iconUrl TEXT, ");
		script.append(" orderBy INTEGER, ");
		script.append(" section TEXT, ");
		script.append(" version INTEGER, ");
		script.append(" lastModifiedAction TEXT) ");
		return script.toString();
	}

	@Override
	public String getTableName() {
		return "Webview";
	}
	
	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		// The field is read directly, which gives the same value as getWebviewItemId; the
		// autoincrement id is not put and is assigned by the database.
		values.put("webviewItemId", webviewItemId);
		values.put("contentId", getContentId());
		values.put("body", getBody());
		values.put("name", getName());
		values.put("section", getSection());
		values.put("url", getUrl());
		values.put("iconUrl", getIconUrl());
		values.put("orderBy", getOrderBy());
		values.put("version", getVersion());
		values.put("lastModifiedAction", getLastModifiedAction());
		return values;
	}

	@Override
	public DataSynchRemoteData inflateEntity(Cursor c) {
		WebviewItemVO webivewItemVO = null;
		// A null cursor gives a null result instead of an empty entry.
		if (c != null) {
			if(webivewItemVO == null)
				webivewItemVO = new WebviewItemVO();
			// The cursor must already be positioned on a row; values are located by column name,
			// so the query's column order is irrelevant.
			webivewItemVO.setWebviewItemId(c.getLong(c.getColumnIndex("webviewItemId")));
			webivewItemVO.setContentId((c.getLong(c.getColumnIndex("contentId"))));
			webivewItemVO.setBody(c.getString(c.getColumnIndex("body")));
			webivewItemVO.setName(c.getString(c.getColumnIndex("name")));
			webivewItemVO.setUrl(c.getString(c.getColumnIndex("url")));
			webivewItemVO.setIconUrl(c.getString(c.getColumnIndex("iconUrl")));
			webivewItemVO.setSection(c.getString(c.getColumnIndex("section")));
			// orderBy is read as an int to match the int field, while the ids and version are read
			// as longs.
			webivewItemVO.setOrderBy(c.getInt(c.getColumnIndex("orderBy")));
			webivewItemVO.setLastModifiedAction(c.getString(c.getColumnIndex("lastModifiedAction")));
			webivewItemVO.setVersion(c.getLong(c.getColumnIndex("version")));
		}

		return webivewItemVO;
	}
	
	@Override
	public String toString() {
		// Example: orderBy 3 and name "Home" give "3-Home"; a null name gives "3-null" through
		// string concatenation.
		return "" + orderBy + "-" + name;
	}
}
