/*
 * Serializable survey question carrying its type code, display order, code, titles, image URL,
 * selection limits, answer options, the given answer, attached form entries and a required flag
 * with its message. Questions sort by orderBy through compareTo, so a list of them can be put in
 * order with Collections.sort or List.sort. The nested class holds seven int constants, 1 to 7,
 * whose names pair them with question kinds. mustBeAnswered turns the integer required flag into a
 * boolean.
 */
package br.com.brivavio.mobilesolution.domain.survey.valueobjects;

import br.com.brivavio.mobilesolution.uikit.valueobjects.FormVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SurveyQuestionVO implements Serializable, Comparable<SurveyQuestionVO> {

    private static final long serialVersionUID = 4422786737158763872L;

    private Long surveyQuestionId;
    /**
     * An Integer, so comparing it with a SurveyQuestionType constant via == unboxes it and throws
     * NullPointerException when it is null.
     */
    private Integer questionType;
    private Integer orderBy;
    private String code;
    private String title;
    private String titleNavigationBar;
    private String urlImage;
    /**
     * Both limits are stored only; nothing here checks that minSelectionOption is at most
     * maxSelectionOption or at most the number of options.
     */
    private Integer maxSelectionOption;
    private Integer minSelectionOption;
    private ArrayList<SurveyAnswerOptionVO> surveyAnswerOptionVOList;
    private String answered;
    /**
     * Declared as List, while the answer options use ArrayList, so any List implementation can be
     * set here.
     */
    private List<FormVO> formVOList;
    /**
     * Stored as an integer flag. Use mustBeAnswered for the boolean meaning.
     */
    private Integer required;
    private String requiredMessage;

    public Long getSurveyQuestionId() {
        return surveyQuestionId;
    }

    public void setSurveyQuestionId(Long surveyQuestionId) {
        this.surveyQuestionId = surveyQuestionId;
    }

    public Integer getQuestionType() {
        return questionType;
    }

    public void setQuestionType(Integer questionType) {
        this.questionType = questionType;
    }

    public Integer getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(Integer orderBy) {
        this.orderBy = orderBy;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleNavigationBar() {
        return titleNavigationBar;
    }

    public void setTitleNavigationBar(String titleNavigationBar) {
        this.titleNavigationBar = titleNavigationBar;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public ArrayList<SurveyAnswerOptionVO> getSurveyAnswerOptionVOList() {
        return surveyAnswerOptionVOList;
    }

    public void setSurveyAnswerOptionVOList(ArrayList<SurveyAnswerOptionVO> surveyAnswerOptionVOList) {
        this.surveyAnswerOptionVOList = surveyAnswerOptionVOList;
    }

    public Integer getMaxSelectionOption() {
        return maxSelectionOption;
    }

    public void setMaxSelectionOption(Integer maxSelectionOption) {
        this.maxSelectionOption = maxSelectionOption;
    }

    public Integer getMinSelectionOption() {
        return minSelectionOption;
    }

    public void setMinSelectionOption(Integer minSelectionOption) {
        this.minSelectionOption = minSelectionOption;
    }

    public String getAnswered() {
        return answered;
    }

    public void setAnswered(String answered) {
        this.answered = answered;
    }

    public List<FormVO> getFormVOList() {
        return formVOList;
    }

    public void setFormVOList(List<FormVO> formVOList) {
        this.formVOList = formVOList;
    }

    /**
     * Sorts by orderBy ascending. A null orderBy sorts before any set value, and two null values
     * compare as equal. A null argument throws NullPointerException.
     */
    @Override
    public int compareTo(SurveyQuestionVO another) {
        if (orderBy == null || another.getOrderBy() == null) {
            // Worked example: sorting questions whose orderBy values are 3, null and 1 gives null,
            // 1, 3; two nulls return 0, so a stable sort such as Collections.sort keeps their
            // original relative order.
            return orderBy == null ? (another.getOrderBy() == null ? 0 : -1) : 1;
        }
        // Integer.compareTo compares the values without subtraction, so extreme pairs such as
        // Integer.MIN_VALUE against 1 cannot overflow into the wrong sign; 2 against 5 gives a
        // negative result.
        return orderBy.compareTo(another.getOrderBy());
    }

    /**
     * Returns the raw flag unchanged, null included, so unboxing it directly can throw
     * NullPointerException.
     */
    public Integer getRequired()  { return required; }

    /**
     * Only the value 1 counts as required, while null, 0 or any other number does not. Comparing
     * the Integer with an int literal unboxes it, so the numeric value is compared rather than the
     * reference. Not named as a bean getter: AMF would take it for the property and never set required.
     */
    public boolean mustBeAnswered() { return (required != null  && required == 1); }

    public void setRequired(Integer required) { this.required = required; }

    public String getRequiredMessage() { return requiredMessage; }

    public void setRequiredMessage(String requiredMessage) { this.requiredMessage = requiredMessage; }

    /**
     * An inner, non-static class, yet its static final int constants are read as
     * SurveyQuestionVO.SurveyQuestionType.SurveyQuestionTypeOption with no instance of either
     * class.
     */
    public class SurveyQuestionType {

        /**
         * Compile-time constants, so code using them gets the values inlined; changing a number
         * here needs those users recompiled to see it.
         */
        public static final int SurveyQuestionTypeOption = 1;
        public static final int SurveyQuestionTypeRating = 2;
        public static final int SurveyQuestionTypeTextField = 3;
        public static final int SurveyQuestionTypeTextView = 4;
        public static final int SurveyQuestionTypeForm = 5;
        public static final int SurveyQuestionTypeSubmit = 6;
        public static final int SurveyQuestionTypeInstruction = 7;

    }

}
