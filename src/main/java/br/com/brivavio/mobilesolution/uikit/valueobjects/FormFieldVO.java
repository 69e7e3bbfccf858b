package br.com.brivavio.mobilesolution.uikit.valueobjects;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

/**
 * Acts as its own Comparator. compare uses only its two arguments, never this instance's fields.
 */
public class FormFieldVO implements Serializable,
		Comparator<FormFieldVO> {

	/**
	 * Changing this value breaks deserialization of previously stored fields.
	 */
	private static final long serialVersionUID = 5263847214291470779L;

	private String fieldKey;
	/**
	 * Expected to hold one of the FORM_FIELDTYPE_* codes 1 to 6. The setter accepts any Integer,
	 * including null.
	 */
	private Integer fieldType;
	private String section;
	private Integer sectionOrderBy;
	private Integer fieldOrderBy;
	private String fieldLabel;
	private String fieldValue;
	/**
	 * A ';'-separated list of options; fieldValue holds the text of the selected one.
	 */
	private String fieldValues;
	private Date fieldValueDate;
	private Long fieldValueLong;
	private Integer fieldRequired;
	private Integer validatedByServer;
	private String errorValidationMessage;
	private Integer fieldMaxLength;

	/** Campo de Texto */
	public static final int FORM_FIELDTYPE_TEXT = 1;
	/** Campo de Data */
	public static final int FORM_FIELDTYPE_DATE = 2;
	/** Campo de Números */
	public static final int FORM_FIELDTYPE_NUMBER = 3;
	/** Campo de CPF */
	public static final int FORM_FIELDTYPE_CPF = 4;
	/** Campo de Seleção */
	public static final int FORM_FIELDTYPE_LIST = 5;
	
	/** Campo de Hora/Minuto */
	public static final int FORM_FIELDTYPE_HOUR_MINUTE = 6;

	/**
	 * Retorna o campo {@code fieldKey}.
	 * 
	 * @return the fieldKey
	 */
	public String getFieldKey() {
		return fieldKey;
	}

	/**
	 * Atribui o valor ao campo {@code fieldKey}.
	 * 
	 * @param fieldKey
	 *            the fieldKey to set
	 */
	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}
	
	

	/**
	 * Retorna o campo {@code fieldType}.
	 * 
	 * @return the fieldType
	 */
	public Integer getFieldType() {
		return fieldType;
	}

	/**
	 * Atribui o valor ao campo {@code fieldType}.
	 * 
	 * @param fieldType
	 *            the fieldType to set
	 */
	public void setFieldType(Integer fieldType) {
		this.fieldType = fieldType;
	}

	/**
	 * Retorna o campo {@code section}.
	 * 
	 * @return the section
	 */
	public String getSection() {
		return section;
	}

	/**
	 * Atribui o valor ao campo {@code section}.
	 * 
	 * @param section
	 *            the section to set
	 */
	public void setSection(String section) {
		this.section = section;
	}

	/**
	 * Retorna o campo {@code sectionOrderBy}.
	 * 
	 * @return the sectionOrderBy
	 */
	public Integer getSectionOrderBy() {
		return sectionOrderBy;
	}

	/**
	 * Atribui o valor ao campo {@code sectionOrderBy}.
	 * 
	 * @param sectionOrderBy
	 *            the sectionOrderBy to set
	 */
	public void setSectionOrderBy(Integer sectionOrderBy) {
		this.sectionOrderBy = sectionOrderBy;
	}

	/**
	 * Retorna o campo {@code fieldOrderBy}.
	 * 
	 * @return the fieldOrderBy
	 */
	public Integer getFieldOrderBy() {
		return fieldOrderBy;
	}

	/**
	 * Atribui o valor ao campo {@code fieldOrderBy}.
	 * 
	 * @param fieldOrderBy
	 *            the fieldOrderBy to set
	 */
	public void setFieldOrderBy(Integer fieldOrderBy) {
		this.fieldOrderBy = fieldOrderBy;
	}

	/**
	 * Retorna o campo {@code fieldLabel}.
	 * 
	 * @return the fieldLabel
	 */
	public String getFieldLabel() {
		return fieldLabel;
	}

	/**
	 * Atribui o valor ao campo {@code fieldLabel}.
	 * 
	 * @param fieldLabel
	 *            the fieldLabel to set
	 */
	public void setFieldLabel(String fieldLabel) {
		this.fieldLabel = fieldLabel;
	}

	/**
	 * Retorna o campo {@code fieldValue}.
	 * 
	 * @return the fieldValue
	 */
	public String getFieldValue() {
		return fieldValue;
	}

	/**
	 * Atribui o valor ao campo {@code fieldValue}.
	 * 
	 * @param fieldValue
	 *            the fieldValue to set
	 */
	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
		this.fieldValueDate = null;
	}

	/**
	 * Retorna o campo {@code fieldValues}.
	 * 
	 * @return the fieldValues
	 */
	public String getFieldValues() {
		return fieldValues;
	}

	/**
	 * Atribui o valor ao campo {@code fieldValues}.
	 * 
	 * @param fieldValues
	 *            the fieldValues to set
	 */
	public void setFieldValues(String fieldValues) {
		this.fieldValues = fieldValues;
	}

	/**
	 * Retorna o campo {@code fieldValueDate}.
	 * 
	 * @return the fieldValueDate
	 */
	public Date getFieldValueDate() {
		return fieldValueDate;
	}
	
	/**
	 * @return {@code fieldValueDate} a partir de {@code fieldValue}
	 */
	public Date getFieldValueDateParsed() {
		// Parsed only on the first call, then cached. setFieldValue and setFieldValueDate(null)
		// clear the cache. Unparsable parts come back as 0 and
		// Calendar is lenient by default, so bad input yields a rolled-over date instead of an
		// exception.
		if (fieldValueDate == null) {
			int day = getDayFieldDate();
			int month = getMonthFieldDate();
			int year = getYearFieldDate();
			
			// getInstance starts at the current moment, and set(year, month, day) leaves the hour
			// untouched, so the result carries the time of the call.
			Calendar cal = Calendar.getInstance();
			// Calendar months are zero-based. "05/03/2021" gives set(2021, 2, 5), which is 5 March
			// 2021.
			cal.set(year, month - 1, day);
			
			fieldValueDate = cal.getTime();
		}
		
		return fieldValueDate;
	}

	/**
	 * Atribui o valor ao campo {@code fieldValueDate}.
	 * 
	 * @param fieldValueDate
	 *            the fieldValueDate to set
	 */
	public void setFieldValueDate(Date fieldValueDate) {
		this.fieldValueDate = fieldValueDate;
	}

	/**
	 * Retorna o campo {@code fieldValueLong}.
	 * 
	 * @return the fieldValueLong
	 */
	public Long getFieldValueLong() {
		return fieldValueLong;
	}

	/**
	 * Atribui o valor ao campo {@code fieldValueLong}.
	 * 
	 * @param fieldValueLong
	 *            the fieldValueLong to set
	 */
	public void setFieldValueLong(Long fieldValueLong) {
		this.fieldValueLong = fieldValueLong;
	}

	/**
	 * Retorna o campo {@code fieldRequired}.
	 * 
	 * @return the fieldRequired
	 */
	public Integer getFieldRequired() {
		return fieldRequired;
	}

	/**
	 * Atribui o valor ao campo {@code fieldRequired}.
	 * 
	 * @param fieldRequired
	 *            the fieldRequired to set
	 */
	public void setFieldRequired(Integer fieldRequired) {
		this.fieldRequired = fieldRequired;
	}

	/**
	 * Retorna o campo {@code validatedByServer}.
	 * 
	 * @return the validatedByServer
	 */
	public Integer getValidatedByServer() {
		return validatedByServer;
	}

	/**
	 * Atribui o valor ao campo {@code validatedByServer}.
	 * 
	 * @param validatedByServer
	 *            the validatedByServer to set
	 */
	public void setValidatedByServer(Integer validatedByServer) {
		this.validatedByServer = validatedByServer;
	}

	/**
	 * Retorna o campo {@code errorValidationMessage}.
	 * 
	 * @return the errorValidationMessage
	 */
	public String getErrorValidationMessage() {
		return errorValidationMessage;
	}

	/**
	 * Atribui o valor ao campo {@code errorValidationMessage}.
	 * 
	 * @param errorValidationMessage
	 *            the errorValidationMessage to set
	 */
	public void setErrorValidationMessage(String errorValidationMessage) {
		this.errorValidationMessage = errorValidationMessage;
	}

	/**
	 * Retorna o campo {@code fieldMaxLength}.
	 * 
	 * @return the fieldMaxLength
	 */
	public Integer getFieldMaxLength() {
		return fieldMaxLength;
	}

	/**
	 * Atribui o valor ao campo {@code fieldMaxLength}.
	 * 
	 * @param fieldMaxLength
	 *            the fieldMaxLength to set
	 */
	public void setFieldMaxLength(Integer fieldMaxLength) {
		this.fieldMaxLength = fieldMaxLength;
	}

	public String[] getFieldValuesSplited() {
		// String.split drops trailing empty entries, so "A;B;" yields two options, not three.
		return fieldValues == null ? null : fieldValues.split(";");
	}

	/**
	 * Returns the index of the first option equal to fieldValue (case-sensitive). "A;B;C" with
	 * fieldValue "B" gives 1. Returns -1 when nothing matches or fieldValues is null.
	 */
	public int getSelectedFieldValue() {
		String fieldValuesSpl[] = getFieldValuesSplited();

		if (fieldValuesSpl != null) {
			for (int i = 0; i < fieldValuesSpl.length; i++) {
				String val = fieldValuesSpl[i];
				if (val.equals(fieldValue)) {
					return i;
				}
			}

			return -1;
		} else {
			return -1;
		}
	}

	public int getDayFieldDate() {
		// All three date-part getters return 0 when fieldValue is null or a part does not parse;
		// the exception is swallowed.
		int val = 0;
		
		if (fieldValue != null) {
			try {
				// Reads the text before the first '/'. "5/03/2021" gives 5. With no '/', indexOf
				// returns -1, substring throws, and the result is 0.
				val = Integer.parseInt(fieldValue.substring(0, fieldValue.indexOf("/")));
			} catch (Exception e) {
				// Ignore
			}
		}

		return val;
	}

	public int getMonthFieldDate() {
		int val = 0;
		
		if (fieldValue != null) {
			try {
				// Reads the text between the first '/' and the next one. "05/03/2021" and
				// "05/3/2021" both give 3.
				val = Integer.parseInt(fieldValue.substring(fieldValue.indexOf("/") + 1).split("/")[0]);
			} catch (Exception e) {
				// Ignore
			}
		}

		return val;
	}

	public int getYearFieldDate() {
		int val = 0;

		if (fieldValue != null) {
			try {
				// Reads everything after the last '/'. "05/03/2021" gives 2021.
				val = Integer.parseInt(fieldValue.substring(fieldValue.lastIndexOf("/") + 1, fieldValue.length()));
			} catch (Exception e) {
				// Ignore
			}
		}

		return val;
	}

	@Override
	public int compare(FormFieldVO item1, FormFieldVO item2) {
		// Sorts ascending by fieldOrderBy. A null fieldOrderBy on either item throws
		// NullPointerException.
		return item1.getFieldOrderBy().compareTo(item2.getFieldOrderBy());
	}
}
