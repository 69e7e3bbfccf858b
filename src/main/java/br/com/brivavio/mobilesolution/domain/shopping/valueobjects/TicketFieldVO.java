package br.com.brivavio.mobilesolution.domain.shopping.valueobjects;

import java.io.Serializable;

/**
 * One field printed on a ticket: its label and value, the place it takes (fieldType, one of the
 * TicketVO.TICKET_FIELDTYPE_* codes) and, for the support fields of the ticket detail, its
 * section and the orders of section and field. Comes from the server inside TicketVO and travels
 * with it in Intents, so it is a Serializable bean.
 */
public class TicketFieldVO implements Serializable {

	private static final long serialVersionUID = -2853610476310954216L;

	private Integer fieldType;
	private String section;
	private Integer sectionOrderBy;
	private Integer fieldOrderBy;
	private String fieldLabel;
	private String fieldValue;

	public Integer getFieldType() {
		return fieldType;
	}

	public void setFieldType(Integer fieldType) {
		this.fieldType = fieldType;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public Integer getSectionOrderBy() {
		return sectionOrderBy;
	}

	public void setSectionOrderBy(Integer sectionOrderBy) {
		this.sectionOrderBy = sectionOrderBy;
	}

	public Integer getFieldOrderBy() {
		return fieldOrderBy;
	}

	public void setFieldOrderBy(Integer fieldOrderBy) {
		this.fieldOrderBy = fieldOrderBy;
	}

	public String getFieldLabel() {
		return fieldLabel;
	}

	public void setFieldLabel(String fieldLabel) {
		this.fieldLabel = fieldLabel;
	}

	public String getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}
}
