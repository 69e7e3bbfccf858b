package br.com.brivavio.mobilesolution.uikit.valueobjects;

import java.io.Serializable;

/**
 * Representa a estrutura de um Item de Menu.
 */
public class AppMenuItemVO implements Serializable {

	/**
	 * Changing this value makes previously serialized menu items fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -80551393287541805L;

	private String code;
	private String targetTitle;
	/**
	 * Boxed so an absent order stays null instead of 0. Callers that unbox it for sorting must
	 * check for null first.
	 */
	private Integer orderBy;
	private String section;
	/**
	 * Separate from orderBy so sections and the items inside them can be ordered independently;
	 * also null when absent.
	 */
	private Integer sectionOrderBy;
	private String title;
	private String pageUrl;
	private String imageUrl;
	/**
	 * Kept as Integer rather than boolean, and this class does not fix which values mean set; it
	 * may also be null.
	 */
	private Integer hidden;
	private Integer menuItemDefault;

	/**
	 * Retorna o campo {@code code}.
	 * 
	 * @return the code
	 */
	public String getCode() {
		return code;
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
	 *
	 * Retorna o caminho (URL) do campo {@code imageUrl}.
	 * 
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Retorna o campo {@code orderBy}.
	 * 
	 * @return the orderBy
	 */
	public Integer getOrderBy() {
		return orderBy;
	}

	/**
	 * Retorna o campo {@code hidden}.
	 * 
	 * @return the hidden
	 */
	public Integer getHidden() {
		return hidden;
	}

	/**
	 * Retorna o caminho (URL) do campo {@code pageUrl}.
	 * 
	 * @return the pageUrl
	 */
	public String getPageUrl() {
		return pageUrl;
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
	 * Retorna o campo {@code title}.
	 * 
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Atribui o valor ao campo {@code code}.
	 * 
	 * @param code
	 *            the code to set
	 */
	public void setCode(String code) {
		this.code = code;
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
	 * Atribui o valor ao campo {@code imageUrl}.
	 * 
	 * @param imageUrl
	 *            the imageUrl to set
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Atribui o valor ao campo {@code orderBy}.
	 * 
	 * @param orderBy
	 *            the orderBy to set
	 */
	public void setOrderBy(Integer orderBy) {
		this.orderBy = orderBy;
	}

	/**
	 * Atribui o valor ao campo {@code hidden}.
	 * 
	 * @param hidden
	 *            the hidden to set
	 */
	public void setHidden(Integer hidden) {
		this.hidden = hidden;
	}

	/**
	 * Atribui o valor ao campo {@code pageUrl}.
	 * 
	 * @param pageUrl
	 *            the pageUrl to set
	 */
	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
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
	 * Atribui o valor ao campo {@code title}.
	 * 
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTargetTitle() {
		return targetTitle;
	}

	public void setTargetTitle(String targetTitle) {
		this.targetTitle = targetTitle;
	}

	public Integer getMenuItemDefault() {
		return menuItemDefault;
	}

	/**
	 * Same as hidden: an Integer flag with no value range enforced here, null when never assigned.
	 */
	public void setMenuItemDefault(Integer menuItemDefault) {
		this.menuItemDefault = menuItemDefault;
	}
}
