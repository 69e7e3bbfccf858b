package br.com.brivavio.mobilesolution.uikit.valueobjects;

import java.io.Serializable;

public class ApplicationVO implements Serializable {

	/**
	 * Changing this value makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1049388224386908441L;

	/**
	 * Evaluated once at class initialization as "ApplicationVO". Renaming the class changes it.
	 */
	public static final String NAME = ApplicationVO.class.getSimpleName();

	private String code;
	private String description;
	private String bannerUrl;
	/**
	 * A primitive boolean, so it reads false until set explicitly.
	 */
	private boolean allowMessagesWithoutAccount;
	/**
	 * These key fields are not transient, so they are written out whenever this object is
	 * serialized, like every other field.
	 */
	private String amazonS3Key;
	private String amazonS3AccessKey;
	private String amazonS3Bucket;
	private String analyticsKey;
	private String youtubeAccessKey;

	/**
	 * Retorna o campo {@code code}.
	 * 
	 * @return the code
	 */
	public String getCode() {
		return code;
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
	 * Retorna o campo {@code description}.
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Atribui o valor ao campo {@code description}.
	 * 
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Retorna o campo {@code bannerUrl}.
	 * 
	 * @return the bannerUrl
	 */
	public String getBannerUrl() {
		return bannerUrl;
	}

	/**
	 * Atribui o valor ao campo {@code bannerUrl}.
	 * 
	 * @param bannerUrl
	 *            the bannerUrl to set
	 */
	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	/**
	 * Retorna o campo {@code allowMessagesWithoutAccount}.
	 * 
	 * @return the allowMessagesWithoutAccount
	 */
	public boolean isAllowMessagesWithoutAccount() {
		return allowMessagesWithoutAccount;
	}

	/**
	 * Atribui o valor ao campo {@code allowMessagesWithoutAccount}.
	 * 
	 * @param allowMessagesWithoutAccount
	 *            the allowMessagesWithoutAccount to set
	 */
	public void setAllowMessagesWithoutAccount(
			boolean allowMessagesWithoutAccount) {
		this.allowMessagesWithoutAccount = allowMessagesWithoutAccount;
	}

	public String getAmazonS3Key() {
		return amazonS3Key;
	}

	public void setAmazonS3Key(String amazonS3Key) {
		this.amazonS3Key = amazonS3Key;
	}

	public String getAmazonS3AccessKey() {
		return amazonS3AccessKey;
	}

	public void setAmazonS3AccessKey(String amazonS3AccessKey) {
		this.amazonS3AccessKey = amazonS3AccessKey;
	}

	public String getAmazonS3Bucket() {
		return amazonS3Bucket;
	}

	public void setAmazonS3Bucket(String amazonS3Bucket) {
		this.amazonS3Bucket = amazonS3Bucket;
	}

	/**
	 * @return the analyticsKey
	 */
	public String getAnalyticsKey() {
		return analyticsKey;
	}

	/**
	 * @param analyticsKey
	 *            the analyticsKey to set
	 */
	public void setAnalyticsKey(String analyticsKey) {
		this.analyticsKey = analyticsKey;
	}

	public String getYoutubeAccessKey() {
		return youtubeAccessKey;
	}

	public void setYoutubeAccessKey(String youtubeAccessKey) {
		this.youtubeAccessKey = youtubeAccessKey;
	}
}
