/*
 * Shows a single answer to a survey question, with both the question and the answer taken from
 * intent extras. Questions of type 2 show the answer as a rating and hide the text view; all other
 * types show it as text and hide the rating bar.
 */
package br.com.brivavio.mobilesolution.component.survey;

import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentDetailActivity;
import br.com.brivavio.mobilesolution.domain.survey.valueobjects.SurveyAnsweredResultVO;
import br.com.brivavio.mobilesolution.domain.survey.valueobjects.SurveyQuestionVO;

public class SurveyResultAnswerDetailActivity extends ComponentDetailActivity {

	private SurveyQuestionVO surveyQuestionVO;
	private SurveyAnsweredResultVO surveyAnsweredResultVO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.survey_result_answer_detail_view);

		surveyQuestionVO = (SurveyQuestionVO) getIntent().getSerializableExtra("surveyQuestionVO");
		surveyAnsweredResultVO = (SurveyAnsweredResultVO) getIntent().getSerializableExtra("surveyAnsweredResultVO");

		TextView questionTitle = (TextView) findViewById(R.id.surveyResultAnswerDetailTitleTextView);
		TextView questionAnswerTextView = (TextView) findViewById(R.id.surveyResultAnswerDetailAnswerTextView);
		RatingBar questionAnswerrRatingBar = (RatingBar) findViewById(R.id.surveyResultAnswerDetailAnswerRatingBar);

		// Both extras must be present, since the question and the answer are dereferenced without
		// checks.
		questionTitle.setText(surveyQuestionVO.getTitle());

		// question type 2 is answered with a rating
		if (surveyQuestionVO.getQuestionType().intValue() == 2) {
			questionAnswerTextView.setVisibility(View.GONE);
			// answered must parse as a float here; for example "3.5" shows three and a half stars.
			questionAnswerrRatingBar.setRating(Float.valueOf(surveyAnsweredResultVO.getAnswered()));
		}
		else {
			questionAnswerrRatingBar.setVisibility(View.GONE);
			questionAnswerTextView.setText(surveyAnsweredResultVO.getAnswered());
		}
	}
}
