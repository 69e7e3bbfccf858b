/*
 * Binds a question's answer options to rows with text, an optional image and a checkbox, and keeps
 * each option's selected flag and the question's answered flag in step with taps. The constructor
 * picks single or multiple selection from the question's maximum selection count. Checkbox clicks
 * reach onClick, which handles single selection itself and passes multiple selection to
 * onItemClick. Each change is written into the option objects of the list given to the constructor
 * and redrawn with notifyDataSetChanged.
 */
package br.com.brivavio.mobilesolution.component.survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.domain.survey.valueobjects.SurveyAnswerOptionVO;
import br.com.brivavio.mobilesolution.domain.survey.valueobjects.SurveyQuestionVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import java.util.List;

public class SurveyQuestionListAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	private List<SurveyAnswerOptionVO> mQuestions;
	private LayoutInflater mInflater;
	private boolean allowMultiSelect = false;
	private SurveyQuestionVO mSurveyQuestionVO;
	
	public SurveyQuestionListAdapter(Context context, List<SurveyAnswerOptionVO> questions, SurveyQuestionVO surveyQuestionVO) {
		mContext = context;
		mQuestions = questions;
		mInflater = LayoutInflater.from(mContext);
		mSurveyQuestionVO = surveyQuestionVO;
		// A maximum of 1 or less, such as 0, means single selection; 2 or more allows several
		// checked options.
		allowMultiSelect = (surveyQuestionVO.getMaxSelectionOption() > 1);
	}

	@Override
	public int getCount() {
		return mQuestions == null ? 0 : mQuestions.size();
	}

	@Override
	public SurveyAnswerOptionVO getItem(int position) {
		return mQuestions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.survey_question_option_list_item_view, null);
			holder = new ViewHolder();
			holder.description = (TextView) convertView.findViewById(R.id.surveyQuestionOptionTextView);
			holder.image = (AsyncImageViewGroup) convertView.findViewById(R.id.surveyQuestionOptionImageView);
			holder.state = (CheckBox) convertView.findViewById(R.id.surveyQuestionOptionCheckBox);
			// The listener is attached once per inflated row; the position it acts on comes from
			// the tag refreshed on every bind.
			holder.state.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		SurveyAnswerOptionVO surveyAnswerOptionVO = getItem(position);
		holder.description.setText(surveyAnswerOptionVO.getText());

		// An option whose image URL is null or empty hides the image view, which a recycled row
		// may have shown; otherwise the image is fetched from S3 with the bucket and credentials
		// in Constants.
		if (surveyAnswerOptionVO.getUrlImage() == null || "".equals(surveyAnswerOptionVO.getUrlImage())) {
			holder.image.setVisibility(View.GONE);
		} else {
			holder.image.setVisibility(View.VISIBLE);
			holder.image.setImageAwsBitmap(surveyAnswerOptionVO.getUrlImage(), Constants.AMAZON_BUCKET_NAME,
        			Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY,AsyncDownloadBitmap.Mode.S3, Constants.APPLICATION_NAME);
		}
		
		holder.state.setTag(position);
		// selected is an Integer: 1 checks the box, while null, 0 or any other value leaves it
		// unchecked.
		if (surveyAnswerOptionVO.getSelected() == null || surveyAnswerOptionVO.getSelected().equals(0)) {
			holder.state.setChecked(false);
		} else if (surveyAnswerOptionVO.getSelected().equals(1)) {
			holder.state.setChecked(true);
		} else {
			holder.state.setChecked(false);
		}
		
		return convertView;
	}
	
	class ViewHolder {
		public TextView description;
		public AsyncImageViewGroup image;
		public CheckBox state;
	}

	@Override
	public void onClick(View v) {
		// The tag set in getView gives the option's position in the list.
		int position = (Integer) v.getTag();
		
		if (!allowMultiSelect) {
			CheckBox buttonView = (CheckBox) v;
			SurveyAnswerOptionVO choice = (SurveyAnswerOptionVO) getItem(position);
			for (SurveyAnswerOptionVO surveyAnswerOptionVO : mQuestions) {
				surveyAnswerOptionVO.setSelected(0);
			}
			// By the time onClick runs the checkbox has already toggled, so its state is the
			// user's new choice. Example: with A selected, tapping B gives A 0, B 1 and answered
			// "1"; tapping B again gives all 0 and answered "0".
			if (buttonView.isChecked()) {
				choice.setSelected(1);
				mSurveyQuestionVO.setAnswered("1");
			} else {
				choice.setSelected(0);
				mSurveyQuestionVO.setAnswered("0");
			}
			this.notifyDataSetChanged();
		} else {
			onItemClick(position);
		}
	}
	
	/**
	 * Toggles selected between 1 and 0 for this option. The question's answered flag reflects
	 * whether any option remains selected.
	 */
	public void onItemClick(int position) {
		SurveyAnswerOptionVO surveyAnswerOptionVO = (SurveyAnswerOptionVO) getItem(position);
		
		// In single mode everything is cleared first, so the tapped option then reads 0 and the
		// branch below sets it to 1.
		if (!allowMultiSelect) {
			for (SurveyAnswerOptionVO question : mQuestions) {
				question.setSelected(0);
			}
		}
		
		if (surveyAnswerOptionVO.getSelected() != null && surveyAnswerOptionVO.getSelected() == 1) {
			surveyAnswerOptionVO.setSelected(0);
			String answered = "0";
			// Example with multiple selection: with A and B selected, tapping A leaves B at 1, so
			// answered stays "1"; then tapping B finds none selected and sets "0".
			for (SurveyAnswerOptionVO question : mQuestions) {
				if (question.getSelected() != null && question.getSelected() == 1) {
					answered = "1";
				}
			}
			mSurveyQuestionVO.setAnswered(answered);
		} else {
			surveyAnswerOptionVO.setSelected(1);
			mSurveyQuestionVO.setAnswered("1");
		}
		this.notifyDataSetChanged();
	} 

}
