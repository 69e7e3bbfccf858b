/*
 * Adapter that builds list rows holding a rating bar and a count text. It creates a row and its
 * holder on first use and reuses them through the view tag afterwards.
 */
package br.com.brivavio.mobilesolution.component.survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

public class SurveyResultAnswerRatingItemListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Object> mResultAnswers;

	public SurveyResultAnswerRatingItemListAdapter(Context context, List<Object> resultQuestionList) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mResultAnswers = resultQuestionList;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of failing.
		return (mResultAnswers == null ? 0 : mResultAnswers.size());
	}

	@Override
	public Object getItem(int position) {
		return mResultAnswers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the row is not attached here; the list adds it.
			convertView = mInflater.inflate(R.layout.survey_result_answer_rating_list_item_view, null);
			holder.rating = (RatingBar) convertView.findViewById(R.id.surveyResultAnswerListItemRatingTextView);
			holder.count = (TextView) convertView.findViewById(R.id.surveyResultAnswerListItemRatingCountTextView);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		return convertView;
	}

	/**
	 * Only replaces the reference; the caller has to call notifyDataSetChanged for rows to change.
	 */
	public void setResultAnswers(List<Object> resultAnswers) {
		this.mResultAnswers = resultAnswers;
	}

	/**
	 * Caches the row's child views so reused rows skip the findViewById lookups.
	 */
	class ViewHolder {
		public RatingBar rating;
		public TextView count;
	}
}
