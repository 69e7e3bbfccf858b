/*
 * Serializable result summary for a survey component: a total answered count together with the
 * list of its questions.
 */
package br.com.brivavio.mobilesolution.domain.survey.valueobjects;

import java.io.Serializable;
import java.util.ArrayList;

public class SurveyComponentResultsVO implements Serializable {

    private static final long serialVersionUID = -3406573885816908273L;
    private Long countAnswered;
    private ArrayList<SurveyQuestionVO> surveyQuestionList;

    public Long getCountAnswered() {
        return countAnswered;
    }

    public void setCountAnswered(Long countAnswered) {
        this.countAnswered = countAnswered;
    }

    /**
     * The getter and setter pass the same ArrayList reference through, so changes made to the list
     * by any holder are seen by all.
     */
    public ArrayList<SurveyQuestionVO> getSurveyQuestionList() {
        return surveyQuestionList;
    }

    public void setSurveyQuestionList(ArrayList<SurveyQuestionVO> surveyQuestionList) {
        this.surveyQuestionList = surveyQuestionList;
    }
}
