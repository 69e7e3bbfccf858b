/*
 * Adapter for a list of survey questions, where each row shows the question title beside its order
 * number. It inflates a row and a ViewHolder on first use and reuses both through the view tag,
 * then fills them from the SurveyQuestionVO at the requested position. setResultQuestions swaps
 * the backing list, and getCount reads that list.
 */
package br.com.brivavio.mobilesolution.component.survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.domain.survey.valueobjects.SurveyQuestionVO;

import java.util.List;

public class SurveyResultItemListAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<SurveyQuestionVO> mResultQuestions;

	public SurveyResultItemListAdapter(Context context, List<SurveyQuestionVO> resultQuestionList) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mResultQuestions = resultQuestionList;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the adapter can exist before any questions arrive.
		return (mResultQuestions == null ? 0 : mResultQuestions.size());
	}

	@Override
	public SurveyQuestionVO getItem(int position) {
		return mResultQuestions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;

		if ( convertView == null ) {
			holder = new ViewHolder();
			// Inflated with no parent; the list attaches the row itself.
			convertView = mInflater.inflate(R.layout.survey_result_question_list_item_view, null);
			holder.title = (TextView) convertView.findViewById(R.id.surveyResultQuestionTitleTextView);
			holder.position = (TextView) convertView.findViewById(R.id.surveyResultQuestionPositionTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SurveyQuestionVO questionVO = getItem(position);
		
		holder.title.setText(questionVO.getTitle());
		// Concatenating with "" makes the order value a String, so setText shows it as text; for
		// example 3 shows as "3".
		holder.position.setText(""+questionVO.getOrderBy());

		return convertView;
	}

	/**
	 * Only replaces the reference; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setResultQuestions(List<SurveyQuestionVO> resultQuestions) {
		this.mResultQuestions = resultQuestions;
	}

	class ViewHolder {
		public TextView title;		
		public TextView position;
	}

}
