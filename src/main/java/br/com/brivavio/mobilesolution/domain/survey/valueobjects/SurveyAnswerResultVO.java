/*
 * Serializable tally of one answer to a survey question, keyed by surveyQuestionId, with the
 * answer text, how many times it was given and its share as a Double.
 */
package br.com.brivavio.mobilesolution.domain.survey.valueobjects;

import java.io.Serializable;

public class SurveyAnswerResultVO implements Serializable {

    private static final long serialVersionUID = 1084897355389063271L;
    private Long surveyQuestionId;
    private String answered;
    /**
     * Count and percent are set independently; nothing here derives anseredPercent from
     * answeredCount, so the two hold whatever the caller stored.
     */
    private Long answeredCount;
    private Double anseredPercent;

    public Long getSurveyQuestionId() {
        return surveyQuestionId;
    }

    public void setSurveyQuestionId(Long surveyQuestionId) {
        this.surveyQuestionId = surveyQuestionId;
    }

    public String getAnswered() {
        return answered;
    }

    public void setAnswered(String answered) {
        this.answered = answered;
    }

    public Long getAnsweredCount() {
        return answeredCount;
    }

    public void setAnsweredCount(Long answeredCount) {
        this.answeredCount = answeredCount;
    }

    public Double getAnseredPercent() {
        return anseredPercent;
    }

    public void setAnseredPercent(Double anseredPercent) {
        this.anseredPercent = anseredPercent;
    }
}
