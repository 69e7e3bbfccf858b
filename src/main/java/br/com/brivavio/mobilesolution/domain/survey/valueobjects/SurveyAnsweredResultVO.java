/*
 * Serializable tally of one answer without a question id: the answer text, its count, its share
 * already held as a String, and a position value.
 */
package br.com.brivavio.mobilesolution.domain.survey.valueobjects;

import java.io.Serializable;

public class SurveyAnsweredResultVO implements Serializable {

    private static final long serialVersionUID = 6224985152849205660L;

    private String answered;
    private Long answeredCount;
    /**
     * Kept as text, unlike the Double in SurveyAnswerResultVO, so any arithmetic on it needs
     * parsing first.
     */
    private String answeredPercent;
    private Long position;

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

    public String getAnsweredPercent() {
        return answeredPercent;
    }

    public void setAnsweredPercent(String answeredPercent) {
        this.answeredPercent = answeredPercent;
    }

    public Long getPosition() { return position; }

    public void setPosition(Long position) { this.position = position; }

}
