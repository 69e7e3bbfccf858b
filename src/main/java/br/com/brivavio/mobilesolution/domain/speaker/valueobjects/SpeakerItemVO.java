/*
 * Represents one speaker as a row of the local Speaker table, with name, contact, company, resume,
 * location, filter and grouping fields. The DataSynchRemoteData methods give the table name, the
 * CREATE TABLE statement, the values to write and the rebuild of an instance from a cursor row,
 * all using the same column names. Speakers sort themselves through compareTo, grouping by
 * orderBySection and section before name, and toString yields the name alone.
 */
package br.com.brivavio.mobilesolution.domain.speaker.valueobjects;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;

import java.io.Serializable;

public class SpeakerItemVO implements Serializable, DataSynchRemoteData, Comparable<SpeakerItemVO> {

	private static final long serialVersionUID = -7312509410341937148L;

	/**
	 * Public and not final, so reassigning it renames the table for every instance in both
	 * getTableName and getCreationScript.
	 */
	public static String TABLE = "Speaker";

	private long id;
	private Long contentId;
	private Long speakerItemId;
	private String name;
	private String emailAddress;
	private String photoUrl;
	private String companyName;
	private String resume;
	private Long version;
	private String lastModifiedAction;
	private Integer orderBy;
	private String filter;
	private String section;
	private String country;
	private String state;
	private Integer orderBySection;

	/**
	 * Unboxes version, so it throws NullPointerException unless version is set. getIdValue has the
	 * same requirement for speakerItemId.
	 */
	public long getVersionValue() {
		return this.version;
	}

	/**
	 * Returns the remote speakerItemId rather than the local autoincrement id, and it must agree
	 * with the column that getIdColumn names.
	 */
	public long getIdValue() {
		return this.speakerItemId;
	}

	public String getIdColumn() {
		return "speakerItemId";
	}

	public String lastModifiedActionCodeValue() {
		return lastModifiedAction;
	}

	@Override
	public String getCreationScript() {
		// The column names here must match the keys in getContentValues and inflateEntity. IF NOT
		// EXISTS leaves an existing table as it is, so a column added here is absent from tables
		// already created.
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE + " ";
		sql += " (id INTEGER PRIMARY KEY AUTOINCREMENT, ";
		sql += " speakerItemId INTEGER, ";
		sql += " contentId INTEGER, ";
		sql += " name TEXT, ";
		sql += " emailAddress TEXT, ";
		sql += " photoUrl TEXT, ";
		sql += " companyName TEXT, ";
		sql += " resume TEXT, ";
		sql += " filter TEXT, ";
		sql += " version INTEGER, ";
		sql += " orderBy INTEGER, ";
		sql += " lastModifiedAction TEXT, ";
		sql += " section TEXT, ";
		sql += " country TEXT, ";
		sql += " state TEXT, ";
		sql += " orderBySection INTEGER) ";

		return sql;
	}

	@Override
	public String getTableName() {
		return TABLE;
	}

	@Override
	public ContentValues getContentValues() {
		// The local id is omitted so that SQLite's AUTOINCREMENT assigns it. The other columns are
		// written from the fields as they stand.
		ContentValues c = new ContentValues();
		c.put("speakerItemId", getSpeakerItemId());
		c.put("contentId", getContentId());
		c.put("name", getName());
		c.put("emailAddress", getEmailAddress());
		c.put("photoUrl", getPhotoUrl());
		c.put("companyName", getCompanyName());
		c.put("resume", getResume());
		c.put("version", getVersion());
		c.put("filter", getFilter());
		c.put("orderBy", getOrderBy());
		c.put("lastModifiedAction", getLastModifiedAction());
		c.put("section", getSection());
		c.put("country", getCountry());
		c.put("state", getState());
		c.put("orderBySection", getOrderBySection());
		return c;
	}

	/**
	 * Creates a new instance from the cursor's current row and leaves the cursor where it is, or
	 * returns null for a null cursor. orderBy, orderBySection and version are read with getInt or
	 * getLong and boxed, so they are never null on an inflated instance, even where the stored
	 * value was.
	 */
	@Override
	public DataSynchRemoteData inflateEntity(Cursor c) {
		SpeakerItemVO triviaItemVO = null;
		if (c != null) {
			if (triviaItemVO == null) {
				triviaItemVO = new SpeakerItemVO();
			}
			triviaItemVO.setId(c.getLong(c.getColumnIndex("id")));
			triviaItemVO.setSpeakerItemId(c.getLong(c.getColumnIndex("speakerItemId")));
			triviaItemVO.setContentId(c.getLong(c.getColumnIndex("contentId")));
			triviaItemVO.setName(c.getString(c.getColumnIndex("name")));
			triviaItemVO.setEmailAddress(c.getString(c.getColumnIndex("emailAddress")));
			triviaItemVO.setPhotoUrl(c.getString(c.getColumnIndex("photoUrl")));
			triviaItemVO.setCompanyName(c.getString(c.getColumnIndex("companyName")));
			triviaItemVO.setResume(c.getString(c.getColumnIndex("resume")));
			triviaItemVO.setFilter(c.getString(c.getColumnIndex("filter")));
			triviaItemVO.setLastModifiedAction(c.getString(c.getColumnIndex("lastModifiedAction")));
			triviaItemVO.setVersion(c.getLong(c.getColumnIndex("version")));
			triviaItemVO.setOrderBy(c.getInt(c.getColumnIndex("orderBy")));
			triviaItemVO.setSection(c.getString(c.getColumnIndex("section")));
			triviaItemVO.setCountry(c.getString(c.getColumnIndex("country")));
			triviaItemVO.setState(c.getString(c.getColumnIndex("state")));
			triviaItemVO.setOrderBySection(c.getInt(c.getColumnIndex("orderBySection")));
		}
		return triviaItemVO;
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

	public Long getSpeakerItemId() {
		return speakerItemId;
	}

	public void setSpeakerItemId(Long speakerItemId) {
		this.speakerItemId = speakerItemId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getResume() {
		return resume;
	}

	public void setResume(String resume) {
		this.resume = resume;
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

	public Integer getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(Integer orderBy) {
		this.orderBy = orderBy;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	/**
	 * Returns the name alone, which is null when no name has been set.
	 */
	@Override
	public String toString() {
		return name;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Integer getOrderBySection() {
		return orderBySection;
	}

	public void setOrderBySection(Integer orderBySection) {
		this.orderBySection = orderBySection;
	}

	/**
	 * Orders by orderBySection, then section, then name, and later keys only decide ties. If
	 * another is null, the result is -1. A missing section, name or orderBySection sorts after a
	 * present one, and two missing values are equal. For
	 * example, orderBySection 1 against 2 is negative whatever the names are. With equal
	 * orderBySection and section, "Ana" against "Bruno" is negative from the name comparison.
	 */
	public int compareTo(SpeakerItemVO another) {
		int result = -1;
		if (another != null) {
			// All three comparisons are computed before any is chosen. This is
			// possible because compareNullable tolerates nulls.
			Integer compareSection = compareNullable(section, another.section);
			Integer compareName = compareNullable(name, another.name);
			Integer compareOrderBySection = compareNullable(orderBySection, another.orderBySection);

			// orderBySection decides first, and section is consulted only on a tie. For example,
			// two speakers with null orderBySection compare as 0 here, so sections "A" against "B"
			// give a negative result whatever the names are.
			if (compareOrderBySection == 0) {
				if (compareSection == 0) {
					result = compareName;
				} else {
					result = compareSection;
				}
			} else {
				result = compareOrderBySection;
			}
		}
		return result;
	}

	/**
	 * Returns 1 when only a is null and -1 when only b is null, and otherwise uses the values'
	 * natural order. For String that order is case-sensitive by character code, so "Zoe" sorts
	 * before "ana" because 'Z' (90) is below 'a' (97).
	 */
	private static <T extends Comparable<T>> int compareNullable(T a, T b) {
		if (a == null) {
			return b == null ? 0 : 1;
		}
		if (b == null) {
			return -1;
		}
		return a.compareTo(b);
	}

}
