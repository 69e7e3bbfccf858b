package br.com.brivavio.mobilesolution.uikit.valueobjects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of a form: its page number, its title and its fields. Comes from the server inside
 * ShoppingCartVO and SurveyQuestionVO (alias domain.core.valueobjects.FormVO) and travels in
 * Intents, so it is a Serializable bean.
 */
public class FormVO implements Serializable {

	private static final long serialVersionUID = 3187519042775360591L;

	/** Orders the pages; XDSFormPagesActivity sorts by it and sends it on submit. */
	private Integer page;
	private String title;
	private ArrayList<FormFieldVO> fields;

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<FormFieldVO> getFields() {
		return fields;
	}

	public void setFields(ArrayList<FormFieldVO> fields) {
		this.fields = fields;
	}
}
