/*
 * Shows how one survey question was answered, with one row per distinct answer, and opens a detail
 * screen when a row is tapped. The question comes in as the "surveyQuestionVO" intent extra, and
 * the activity passes itself to the SurveyComponent it builds. onCreate hides the list behind its
 * progress indicator, redraws any answers saved in the state bundle, and then always asks the
 * component for fresh results. done and error feed updateUI, which posts every view change through
 * the handler. onDestroy drops pending posts and closes the network dialog.
 */
package br.com.brivavio.mobilesolution.component.survey;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentDetailActivity;
import br.com.brivavio.mobilesolution.core.NetwordFailException;
import br.com.brivavio.mobilesolution.domain.survey.valueobjects.SurveyAnsweredResultVO;
import br.com.brivavio.mobilesolution.domain.survey.valueobjects.SurveyQuestionVO;
import br.com.brivavio.mobilesolution.uikit.view.SavedStateWrapper;

import com.actionbarsherlock.app.SherlockListFragment;

import java.util.List;

public class SurveyResultAnswerActivity extends ComponentDetailActivity implements AdapterView.OnItemClickListener {

	private SurveyComponent surveyComponent;
	private SurveyResultAnswerTextViewItemListAdapter adapter;
	private List<SurveyAnsweredResultVO> resultAnswers;

	private SherlockListFragment resultAnswerListView;

	private SurveyQuestionVO surveyQuestionVO;

	/**
	 * Built when the activity is constructed, so its posts run on that thread's looper, which is
	 * the UI thread; done and error route all view work through it.
	 */
	private Handler handler = new Handler();

	/**
	 * Serves both as the Bundle key and as the name given to the SavedStateWrapper.
	 */
	private static final String SAVED_INSTANCE_STATE_QUESTIONS = "SAVED_INSTANCE_STATE_QUESTIONS";

	private AlertDialog noInternetAccessDialog;

	private TextView questionTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.survey_result_answer_view);

		surveyComponent = new SurveyComponent(this, componentDefinitionCode, contentComponentId, contentId, this);

		resultAnswerListView = (SherlockListFragment) getSupportFragmentManager().findFragmentById(R.id.surveyResultAnswerListFragment);
		// Leaves the progress indicator visible until one of updateUI's posted runnables shows the
		// list.
		resultAnswerListView.setListShown(false);
		resultAnswerListView.getListView().setDivider(getResources().getDrawable(R.color.gray_3));
		resultAnswerListView.getListView().setDividerHeight(10);
		resultAnswerListView.getListView().setDrawSelectorOnTop(true);
		resultAnswerListView.getListView().setOnItemClickListener(this);

		questionTitle = (TextView) findViewById(R.id.surveyResultAnswerTitleTextView);

		// Must be present: updateUI, the runnables and onItemClick all dereference it.
		surveyQuestionVO = (SurveyQuestionVO) getIntent().getSerializableExtra("surveyQuestionVO");

		// Saved answers are drawn at once, and the request below still runs, so its result
		// replaces them when done arrives.
		if ((savedInstanceState != null) && savedInstanceState.containsKey(SAVED_INSTANCE_STATE_QUESTIONS)) {
			resultAnswers = (List<SurveyAnsweredResultVO>) ((SavedStateWrapper) savedInstanceState
					.get(SAVED_INSTANCE_STATE_QUESTIONS)).getData();
			updateUI();
		}

		surveyComponent.getSurveyAnsweredResultVO(surveyQuestionVO);

	}

	@Override
	public void done(Object result) {
		super.done(result);

		// A result that is not a List keeps the earlier answers, but updateUI still runs so the
		// progress does not stay.
		if (result instanceof List<?>) {
			resultAnswers = (List<SurveyAnsweredResultVO>) result;
		}
		updateUI();
	}

	@Override
	public void error(Exception exception) {
		// Other errors show the list as it stands, so the progress does not stay forever.
		if (exception instanceof NetwordFailException) {
			// The dialog's only button finishes the activity, so a network failure ends this
			// screen.
			showNoInternetAccessDialog();
		} else {
			updateUI();
		}
	}

	private void showNoInternetAccessDialog() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(SurveyResultAnswerActivity.this);
				builder.setTitle(R.string.general_error_title);
				builder.setMessage(R.string.network_error);
				builder.setPositiveButton(R.string.do_close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
				// Kept in a field so onDestroy can dismiss it if it is still showing.
				noInternetAccessDialog = builder.create();
				noInternetAccessDialog.show();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// resultAnswers may still be null here; after a restore, updateUI treats null like an
		// empty list and shows the empty text.
		outState.putSerializable(SAVED_INSTANCE_STATE_QUESTIONS, new SavedStateWrapper(
				SAVED_INSTANCE_STATE_QUESTIONS, resultAnswers));

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Drops runnables not yet run, so none of them touches the fragment or dialog after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		if (noInternetAccessDialog != null && noInternetAccessDialog.isShowing()) {
			noInternetAccessDialog.dismiss();
		}
		super.onDestroy();
	}

	private void updateUI() {
		// Does nothing while the fragment is not attached, so a result that arrives then leaves
		// the progress showing.
		if ((resultAnswerListView != null) && (resultAnswerListView.isAdded())) {
			if ((resultAnswers != null) && (resultAnswers.size() != 0)) {

				// The first non-empty result creates the adapter and attaches it; later results
				// only swap its list and call notifyDataSetChanged.
				if (adapter == null) {
					adapter = new SurveyResultAnswerTextViewItemListAdapter(
																			getApplicationContext(),
																			resultAnswers,
																			surveyQuestionVO.getQuestionType());
					handler.post(new Runnable() {

						@Override
						public void run() {
							// Checked again because the runnable runs later, when the fragment may
							// have been detached.
							if ((resultAnswerListView != null) && (resultAnswerListView.isAdded())) {
								resultAnswerListView.setListAdapter(adapter);
								resultAnswerListView.setListShown(true);
								questionTitle.setText(surveyQuestionVO.getTitle());
							}
						}
					});
				}
				else {
					adapter.setResultAnswers(resultAnswers);
					handler.post(new Runnable() {

						@Override
						public void run() {
							if ((resultAnswerListView != null) && (resultAnswerListView.isAdded())) {
								adapter.notifyDataSetChanged();
								resultAnswerListView.setListShown(true);
								questionTitle.setText(surveyQuestionVO.getTitle());
							}
						}
					});
				}
			}
			else {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// the list is shown: its empty text lives in it, not in the progress
						if ((resultAnswerListView != null) && (resultAnswerListView.isAdded())) {
							resultAnswerListView.setListShown(true);
							resultAnswerListView.setEmptyText(getString(R.string.survey_result_questions_empty_list));
						}
					}
				});
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getApplicationContext(), SurveyResultAnswerDetailActivity.class);
		intent.putExtra("contentId", contentId);
		intent.putExtra("componentDefinitionCode", componentDefinitionCode);

		intent.putExtra("componentIconDrawableBytes", componentIconDrawableBytes);
		intent.putExtra("componentName", componentName);

		intent.putExtra("surveyQuestionVO", surveyQuestionVO);
		// position indexes resultAnswers directly, which matches the rows because the adapter was
		// given the same list.
		intent.putExtra("surveyAnsweredResultVO", resultAnswers.get(position));

		startActivity(intent);
	}

}
