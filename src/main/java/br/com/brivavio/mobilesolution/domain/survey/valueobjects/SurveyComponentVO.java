/*
 * Serializable description of a survey component: its thank-you page texts and image URL, a
 * per-account answer limit, an availability flag and message, start and expiration dates, its
 * questions and an answer id. Accessors read and write fields directly, except that the
 * availability getter never returns null.
 */
package br.com.brivavio.mobilesolution.domain.survey.valueobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class SurveyComponentVO implements Serializable {

    private static final long serialVersionUID = 8648996158276466531L;

    private Long surveyComponentId;
    private String thankYouTitleNavigationBar;
    private String thankYouPageText;
    private String thankYouPageImageUrl;
    /**
     * Stored only; nothing in this class counts answers or compares them with this limit.
     */
    private Integer maxAnswerByAccount;
    /**
     * May hold null before any set or after setAvailable(null); getAvailable maps that case to 0.
     */
    private Integer available;
    private String notAvailableMessage;
    /**
     * Dates are stored as given, with no check that startDate precedes expirationDate and no
     * comparison against the current time here.
     */
    private Date startDate;
    private Date expirationDate;
    private ArrayList<SurveyQuestionVO> surveyQuestionList;
    private Long surveyComponentAnswerId;

    public Long getSurveyComponentId() {
        return surveyComponentId;
    }

    public void setSurveyComponentId(Long surveyComponentId) {
        this.surveyComponentId = surveyComponentId;
    }

    public String getThankYouTitleNavigationBar() {
        return thankYouTitleNavigationBar;
    }

    public void setThankYouTitleNavigationBar(String thankYouTitleNavigationBar) {
        this.thankYouTitleNavigationBar = thankYouTitleNavigationBar;
    }

    public String getThankYouPageText() {
        return thankYouPageText;
    }

    public void setThankYouPageText(String thankYouPageText) {
        this.thankYouPageText = thankYouPageText;
    }

    public String getThankYouPageImageUrl() {
        return thankYouPageImageUrl;
    }

    public void setThankYouPageImageUrl(String thankYouPageImageUrl) {
        this.thankYouPageImageUrl = thankYouPageImageUrl;
    }

    public Integer getMaxAnswerByAccount() {
        return maxAnswerByAccount;
    }

    public void setMaxAnswerByAccount(Integer maxAnswerByAccount) {
        this.maxAnswerByAccount = maxAnswerByAccount;
    }

    /**
     * Substitutes 0 for null so callers can unbox the result without NullPointerException: unset
     * or null reads as 0, while 1 reads as 1 and 5 as 5.
     */
    public Integer getAvailable() {
        return available == null ? 0 : available;
    }

    public void setAvailable(Integer available) {
        this.available = available;
    }

    public String getNotAvailableMessage() {
        return notAvailableMessage;
    }

    public void setNotAvailableMessage(String notAvailableMessage) {
        this.notAvailableMessage = notAvailableMessage;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * Returns the stored ArrayList itself, so sorting it in place, for example by
     * SurveyQuestionVO's orderBy ordering, reorders this component's questions.
     */
    public ArrayList<SurveyQuestionVO> getSurveyQuestionList() {
        return surveyQuestionList;
    }

    public void setSurveyQuestionList(ArrayList<SurveyQuestionVO> surveyQuestionList) {
        this.surveyQuestionList = surveyQuestionList;
    }

    public Long getSurveyComponentAnswerId() {
        return surveyComponentAnswerId;
    }

    public void setSurveyComponentAnswerId(Long surveyComponentAnswerId) {
        this.surveyComponentAnswerId = surveyComponentAnswerId;
    }

}
