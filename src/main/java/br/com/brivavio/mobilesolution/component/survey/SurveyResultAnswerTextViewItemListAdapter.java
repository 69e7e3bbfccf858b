/*
 * Adapter that draws one row per answer to a question: the answer appears as text, or as stars
 * when the question type is 2. Each row also has a cell that shows either the answer count or its
 * percent. Tapping that cell flips a single adapter-wide mode and redraws every row, so all cells
 * switch together. The activity builds the adapter once and later hands it new lists through
 * setResultAnswers.
 */
package br.com.brivavio.mobilesolution.component.survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.domain.survey.valueobjects.SurveyAnsweredResultVO;

import java.util.List;

public class SurveyResultAnswerTextViewItemListAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<SurveyAnsweredResultVO> mResultAnswers;
	private int mSurveyQuestionType;

	private int viewModeCount = 0;
	private int viewModePercent = 1;
	/**
	 * Starts in percent mode; onClick toggles between this value and viewModeCount.
	 */
	private int viewMode = viewModePercent;

	public SurveyResultAnswerTextViewItemListAdapter(Context context,
			List<SurveyAnsweredResultVO> resultQuestionList, int surveyQuestionType) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mResultAnswers = resultQuestionList;
		this.mSurveyQuestionType = surveyQuestionType;
	}

	@Override
	public int getCount() {
		return (mResultAnswers == null ? 0 : mResultAnswers.size());
	}

	@Override
	public SurveyAnsweredResultVO getItem(int position) {
		return mResultAnswers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SurveyAnsweredResultVO answerResultVO = getItem(position);

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.survey_result_answer_textview_list_item_view, null);
			holder.title = (TextView) convertView.findViewById(R.id.surveyResultAnswerListItemTitleTextView);
			holder.rating = (RatingBar) convertView.findViewById(R.id.surveyResultAnswerListItemTitleRatingBar);
			holder.countOrPercent = (TextView) convertView.findViewById(R.id.surveyResultAnswerListItemCountOrPercentTextView);
			// Attached only when a row is inflated; reused rows keep the same listener, which is
			// the adapter itself.
			holder.countOrPercent.setOnClickListener(this);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.countOrPercent.setTag(position);

		// Stays 0 when answered is not numeric; for example "abc" gives an empty rating and "4"
		// gives four stars.
		float ratingValue = 0;
		try {
			ratingValue = Float.valueOf(answerResultVO.getAnswered());
		}
		catch (Exception e) {
			// non-numeric answers keep a zero rating
		}

		// question type 2 is answered with a rating
		if (mSurveyQuestionType == 2) {
			// The question type is fixed for the adapter's lifetime, so a recycled row never needs
			// a hidden view made visible again.
			holder.rating.setRating(ratingValue);
			holder.title.setVisibility(View.GONE);
		}
		else {
			holder.title.setText(answerResultVO.getAnswered());
			holder.rating.setVisibility(View.GONE);
		}

		if (viewMode == viewModeCount) {
			// Concatenating with "" turns the count into a String, so setText shows it as plain
			// text.
			holder.countOrPercent.setText("" + answerResultVO.getAnsweredCount());
			holder.countOrPercent.setBackgroundColor(mContext.getResources().getColor(R.color.BlueFacebookSuperLight));
		}
		else
			if (viewMode == viewModePercent) {
				holder.countOrPercent.setText("" + answerResultVO.getAnsweredPercent());
				holder.countOrPercent.setBackgroundColor(mContext.getResources().getColor(R.color.LightSteelBlue));
			}

		return convertView;
	}

	/**
	 * Only replaces the reference; the caller has to call notifyDataSetChanged afterwards, as the
	 * activity does.
	 */
	public void setResultAnswers(List<SurveyAnsweredResultVO> resultAnswers) {
		this.mResultAnswers = resultAnswers;
	}

	class ViewHolder {
		public RatingBar rating;
		public TextView title;
		public TextView countOrPercent;
	}

	@Override
	public void onClick(View v) {
		// A tap in percent mode switches to count, and a tap in count mode switches back.
		if (viewMode == viewModeCount) {
			viewMode = viewModePercent;
		}
		else
			if (viewMode == viewModePercent) {
				viewMode = viewModeCount;
			}

		// Redraws every visible row, because the mode is shared rather than stored per row.
		notifyDataSetChanged();
	}
}
