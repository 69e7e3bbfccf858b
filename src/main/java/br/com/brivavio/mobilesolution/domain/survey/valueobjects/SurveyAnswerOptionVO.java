package br.com.brivavio.mobilesolution.domain.survey.valueobjects;

import java.io.Serializable;

/**
 * One option of an option question (type 1): its text, an optional image and whether the user
 * chose it (1) or not (0). The options go back to the server on submit in the order they came.
 */
public class SurveyAnswerOptionVO implements Serializable {

    private static final long serialVersionUID = -5502146284931857062L;

    private String text;
    private String urlImage;
    private Integer selected;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public Integer getSelected() {
        return selected;
    }

    public void setSelected(Integer selected) {
        this.selected = selected;
    }
}
