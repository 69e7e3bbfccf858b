/*
 * Shows a survey's aggregated results as a list of questions, titled with the participant count,
 * and opens a per-question answer screen on tap. onCreate sets up the list fragment with its
 * progress showing, then either restores the results from saved state or asks SurveyComponent for
 * them, by survey id when one was passed and by content otherwise. The component calls back done
 * or error on this activity, which lead to updateUI or a dialog; their view changes are posted
 * through handler and checked against the fragment still being added. onDestroy drops pending
 * posts and any open dialog.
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
import br.com.brivavio.mobilesolution.domain.survey.valueobjects.SurveyComponentResultsVO;
import br.com.brivavio.mobilesolution.domain.survey.valueobjects.SurveyQuestionVO;

import com.actionbarsherlock.app.SherlockListFragment;

import java.util.List;

public class SurveyResultActivity extends ComponentDetailActivity implements AdapterView.OnItemClickListener {

    private static final String SAVED_INSTANCE_STATE_QUESTIONS = "SAVED_INSTANCE_STATE_QUESTIONS";
    private static final String SAVED_INSTANCE_STATE_SURVEY_COMPONENT_RESULT_VO = "SAVED_INSTANCE_STATE_SURVEY_COMPONENT_RESULT_VO";

    private long surveyComponentId;
    private List<SurveyQuestionVO> resultQuestions;
    private SurveyComponentResultsVO surveyComponentResultsVO;
    private SurveyComponent surveyComponent;
    private SherlockListFragment resultQuestionListView;
    private SurveyResultItemListAdapter adapter;
    private TextView titleResult;
    private AlertDialog noInternetAccessDialog;
    /**
     * Created with the activity, so runnables posted here run on the main thread; onDestroy
     * removes any still pending.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.survey_result_view);
        surveyComponent = new SurveyComponent(this, componentDefinitionCode, contentComponentId, contentId, this);
        // 0 when the extra is missing, which selects the fetch by content below.
        surveyComponentId = getIntent().getLongExtra("surveyComponentId", 0);

        resultQuestionListView = (SherlockListFragment) getSupportFragmentManager().findFragmentById(R.id.surveyResultQuestionListView);
        // Shows the fragment's progress in place of the list until updateUI posts
        // setListShown(true).
        resultQuestionListView.setListShown(false);
        resultQuestionListView.getListView().setDivider(getResources().getDrawable(R.color.gray_3));
        resultQuestionListView.getListView().setDividerHeight(10);
        resultQuestionListView.getListView().setDrawSelectorOnTop(true);
        resultQuestionListView.getListView().setOnItemClickListener(this);

        titleResult = (TextView) findViewById(R.id.surveyResultTitleTextView);

        // A saved results object means the screen is rebuilt without a new request.
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_INSTANCE_STATE_SURVEY_COMPONENT_RESULT_VO)) {
            surveyComponentResultsVO = (SurveyComponentResultsVO)savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_SURVEY_COMPONENT_RESULT_VO);
            resultQuestions = surveyComponentResultsVO.getSurveyQuestionList();
            updateUI();
        } else {
            if (surveyComponentId == 0) {
                surveyComponent.getSurveyComponentResults();
            } else {
                surveyComponent.getSurveyComponentResultsById(surveyComponentId);
            }
        }
    }

    @Override
    public void done(Object object) {
        super.done(object);

        // Results are taken only from a SurveyComponentResultsVO; any other object still runs
        // updateUI, which redraws with what is already held.
        if (object instanceof SurveyComponentResultsVO) {
            surveyComponentResultsVO = (SurveyComponentResultsVO)object;
            resultQuestions = surveyComponentResultsVO.getSurveyQuestionList();
        }
        updateUI();
    }

    @Override
    public void error(Exception exception) {
        // Only network failures show a dialog. Other errors show the list as it stands, so the
        // progress does not stay forever.
        if (exception instanceof NetwordFailException) {
            showNoInternetAccessDialog();
        } else {
            updateUI();
        }
    }

    /**
     * Built inside a posted runnable so it runs on the main thread; the dialog is kept in a field
     * so onDestroy can dismiss it.
     */
    private void showNoInternetAccessDialog(){
        handler.post(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(SurveyResultActivity.this);
                builder.setTitle(R.string.general_error_title);
                builder.setMessage(R.string.network_error);
                // The dialog's only button finishes this activity.
                builder.setPositiveButton(R.string.do_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        SurveyResultActivity.this.finish();
                    }
                });
                noInternetAccessDialog = builder.create();
                noInternetAccessDialog.show();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only saved once loaded, so a restore without results fetches them again
        if (surveyComponentResultsVO != null) {
            outState.putSerializable(SAVED_INSTANCE_STATE_SURVEY_COMPONENT_RESULT_VO, surveyComponentResultsVO);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Removing every pending runnable first stops a queued dialog or list update from running
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (noInternetAccessDialog != null && noInternetAccessDialog.isShowing()) {
            noInternetAccessDialog.dismiss();
        }
        super.onDestroy();
    }

    private void updateUI(){

        // Nothing is drawn until the fragment is added; the posted runnables check again because
        // they run later.
        if (resultQuestionListView == null || !resultQuestionListView.isAdded()) {
            return;
        }

        if (resultQuestions != null && resultQuestions.size() != 0) {
            // The first load creates the adapter, and only this path sets the title: with a count
            // of 12 it reads the participants label, a colon, two spaces and 12.
            if (adapter == null) {
                adapter = new SurveyResultItemListAdapter(this.getApplicationContext(), resultQuestions);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultQuestionListView != null && resultQuestionListView.isAdded()) {
                            resultQuestionListView.setListAdapter(adapter);
                            resultQuestionListView.setListShown(true);
                            titleResult.setText(getString(R.string.survey_result_participants) + ":  " + surveyComponentResultsVO.getCountAnswered());
                        }
                    }
                });
            } else {
                // Later loads swap the new list into the existing adapter and redraw it; the title
                // keeps its first value.
                adapter.setResultQuestions(resultQuestions);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultQuestionListView != null && resultQuestionListView.isAdded()) {
                            adapter.notifyDataSetChanged();
                            resultQuestionListView.setListShown(true);
                        }
                    }
                });
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A null or empty question list shows the empty-list text instead of rows
                    // (the list is shown: its empty text lives in it, not in the progress).
                    if (resultQuestionListView != null && resultQuestionListView.isAdded()) {
                        resultQuestionListView.setListShown(true);
                        resultQuestionListView.setEmptyText(getString(R.string.survey_result_questions_empty_list));
                    }
                }
            });
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getApplicationContext(), SurveyResultAnswerActivity.class);

        intent.putExtra("contentId", contentId);
        intent.putExtra("componentDefinitionCode", componentDefinitionCode);
        intent.putExtra("componentIconDrawableBytes", componentIconDrawableBytes);
        intent.putExtra("componentName", componentName);

        // Rows map one to one onto resultQuestions, so position picks the tapped question, which
        // travels as an extra to the answer screen.
        intent.putExtra("surveyQuestionVO", resultQuestions.get(position));

        startActivity(intent);
    }

}
