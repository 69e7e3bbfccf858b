/*
 * Runs a survey one question page at a time inside a single activity. onCreate either restores the
 * survey and position from saved state or asks SurveyComponent to load it, and done then sorts the
 * questions and shows the first page. currentQuestionPosition indexes the sorted question list and
 * is shared by every navigation path: proccessNextView moves it forward, onBackPressed and
 * onActivityResult move it back. Each question type becomes one of the nested fragments, placed in
 * the content container and pushed on the back stack, while form questions (type 5) open
 * XDSFormPagesActivity and resume through onActivityResult. The submit page sends the survey as
 * soon as it is attached.
 */
package br.com.brivavio.mobilesolution.component.survey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentActivity;
import br.com.brivavio.mobilesolution.core.NetwordFailException;
import br.com.brivavio.mobilesolution.domain.survey.valueobjects.SurveyAnswerOptionVO;
import br.com.brivavio.mobilesolution.domain.survey.valueobjects.SurveyComponentVO;
import br.com.brivavio.mobilesolution.domain.survey.valueobjects.SurveyQuestionVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.pages.XDSFormPagesActivity;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;
import br.com.brivavio.mobilesolution.uikit.view.SavedStateWrapper;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The activity listens to its own next button. done handles either a loaded SurveyComponentVO or
 * the submit marker string, and error turns a failure into a dialog or a closed screen.
 */
public class SurveyActivity extends ComponentActivity implements View.OnClickListener {
	
	public Button nextButton;
	/**
	 * Index into the sorted question list. onBackPressed can briefly leave it at -1, which is what
	 * makes the activity close.
	 */
	private int currentQuestionPosition = 0;
	private SurveyQuestionFragment currentQuestionFragment;
	private SurveyComponentVO surveyComponentVO;
	private SurveyComponent surveyComponent;
	/**
	 * Question at currentQuestionPosition, read by createFragmentForType and openFormPages, so it
	 * must be updated before either runs.
	 */
	private SurveyQuestionVO currentQuestionVO;
	/**
	 * A value of 0 means no id was passed, and the default survey is loaded instead of a specific
	 * one.
	 */
	private long surveyComponentId;
	
	/**
	 * Created during construction on the main thread, so runnables posted here do their UI work on
	 * that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Set by the submit page once its view is built, after which a back press closes the activity
	 * instead of returning to a question.
	 */
	private boolean didSurveyCompleted;
	AlertDialog noInternetAccessDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getExtras returns null when the intent carries no extras, so this activity needs at
		// least the extras read below.
		Bundle bundle = getIntent().getExtras();
		contentId = bundle.getLong("contentId");
		bannerUrl = bundle.getString("bannerUrl");
		componentName = bundle.getString("componentName");
		contentComponentId = bundle.getLong("contentComponentId");
		componentDefinitionCode = bundle.getString("componentDefinitionCode");
		component = new SurveyComponent(this, componentDefinitionCode, contentComponentId, contentId, this);
		surveyComponent = (SurveyComponent) component;
		surveyComponentId = getIntent().getLongExtra("surveyComponentId", 0);
		component = new SurveyComponent(this, componentDefinitionCode, contentComponentId, contentId, this);
		surveyComponent = (SurveyComponent) component;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_main);
		
		nextButton = (Button) findViewById(R.id.surveyMainNextButton);
		
		nextButton.setOnClickListener(this);
		
		// A survey saved by onSaveInstanceState is reused without a new request. If it was still
		// loading when saved, its value is null and the load starts again in the else branch.
		if (savedInstanceState != null && savedInstanceState.containsKey("surveyComponentVO")
				&& savedInstanceState.getSerializable("surveyComponentVO") != null) {
			super.dismissProgress();
			surveyComponentVO = (SurveyComponentVO) savedInstanceState.getSerializable("surveyComponentVO");
			currentQuestionPosition = savedInstanceState.getInt("currentQuestionPosition");
			// The saved fragments and back stack come back with super.onCreate; a page is added
			// only when none was restored.
			currentQuestionFragment = (SurveyQuestionFragment) getSupportFragmentManager().findFragmentById(R.id.surveyMainContentContainer);
			if (currentQuestionFragment == null) {
				addQuestionPageToStack();
			} else {
				// The restored page is already on screen, so only the current question and the
				// button label are rebuilt. With 5 questions and position 4 the label is close,
				// otherwise continue.
				currentQuestionVO = surveyComponentVO.getSurveyQuestionList().get(currentQuestionPosition);
				nextButton.setVisibility(Button.VISIBLE);
				nextButton.setText(currentQuestionPosition < surveyComponentVO.getSurveyQuestionList().size() - 1 ? R.string.do_continue : R.string.do_close);
			}
		} else {
			// The request result arrives in done, which shows the first page; the progress stays
			// up until then.
			super.showProgress(getString(R.string.survey_question_loading));
			if(surveyComponentId == 0)
				surveyComponent.getSurveyComponent();
			else
				surveyComponent.getSurveyComponentById(surveyComponentId);
			}
	}

	/**
	 * Network failures are reported to the user. Any other exception dismisses the progress and
	 * closes the activity.
	 */
	@Override
	public void error(Exception ex) {
        if (ex instanceof NetwordFailException)
        	showNoInternetAccessDialog();
        else
        	handler.post(new Runnable() {

        		@Override
        		public void run() {
        			dismissProgress();
        			finish();
        		}
        	});
	}
	
	/**
	 * Shown when the loaded survey reports it is not available. Its only button closes the
	 * activity.
	 */
	private void showDidSurveyAnsweredDialog() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(SurveyActivity.this);
				builder.setTitle(R.string.survey_warning);
				builder.setMessage(surveyComponentVO.getNotAvailableMessage());
				builder.setPositiveButton(R.string.do_close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
				builder.create().show();
			}

		});

	}

	
	/**
	 * Kept in noInternetAccessDialog after it is shown. Closing it also closes the activity, so a
	 * failed load or request ends the survey.
	 */
	private void showNoInternetAccessDialog() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(SurveyActivity.this);
				builder.setTitle(R.string.general_error_title);
				builder.setMessage(R.string.network_error);
				builder.setPositiveButton(R.string.do_close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
				noInternetAccessDialog = builder.create();
				noInternetAccessDialog.show();
			}

		});

	}

	@Override
	public void done(Object result) {
		// The superclass handles the result first; the branches below only add the survey specific
		// steps.
		super.done(result);
		if (result instanceof SurveyComponentVO ){
			surveyComponentVO = (SurveyComponentVO) result;
			if(surveyComponentVO.getAvailable() == 0)
				showDidSurveyAnsweredDialog();
			else{
				
				// Sorting uses SurveyQuestionVO's own ordering and must happen before the first
				// page, because every position used later indexes this sorted list.
				Collections.sort(surveyComponentVO.getSurveyQuestionList());
				handler.post(new Runnable() {
					
					public void run() {
						addQuestionPageToStack();
					}
				});
				}
			} else if (result instanceof String && "surveyCompomentServiceMobile.submitSurvey".equals(result)){
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						dismissProgress();
					}
				});
				finish();
			}
	}

	private void addQuestionPageToStack() {
		// The question at the current position picks which path is taken: a form activity or a
		// fragment page.
		currentQuestionVO = surveyComponentVO.getSurveyQuestionList().get(currentQuestionPosition);
		// Form questions open in a separate activity; forms without pages are skipped
		if(currentQuestionVO.getQuestionType() == 5){
			if(currentQuestionVO.getFormVOList() != null && currentQuestionVO.getFormVOList().size() > 0){
				openFormPages();
				return;
			}
			// Only one position is skipped here, so a form question without forms is passed over
			// without opening a page. When it is the last question the activity closes.
			if (currentQuestionPosition >= surveyComponentVO.getSurveyQuestionList().size() - 1) {
				finish();
				return;
			}
			// The position moves forward once and the page for the next question is built instead.
			currentQuestionPosition++;
			currentQuestionVO = surveyComponentVO.getSurveyQuestionList().get(currentQuestionPosition);
		} 
		showNextFragment();
	}

	private void showNextFragment() {
		// The fragment is built from currentQuestionVO, so that field must already hold the
		// question for the current position.
		currentQuestionFragment = createFragmentForType();
		nextButton.setVisibility(Button.VISIBLE);
		// The last index gets a close label, all earlier ones continue: with 3 questions,
		// positions 0 and 1 read continue and 2 reads close.
		if (currentQuestionPosition < surveyComponentVO.getSurveyQuestionList().size() - 1) {
			nextButton.setText(R.string.do_continue);
		} else {
			nextButton.setText(R.string.do_close);
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.surveyMainContentContainer, currentQuestionFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Each page adds one back stack entry, and that is what lets super.onBackPressed in
		// onBackPressed return to the previous page.
		ft.addToBackStack(null);
		ft.commit();
	}
	private void openFormPages() {
		// The form pages activity receives the question id and the survey answer id as the
		// template and answer entities. Its list of forms travels wrapped in a SavedStateWrapper.
		Intent intent = new Intent(getApplicationContext(), XDSFormPagesActivity.class);
		intent.putExtra("contentId", contentId);
		intent.putExtra("componentDefinitionCode", componentDefinitionCode);
		intent.putExtra("componentIconDrawableBytes", componentIconDrawableBytes);
		intent.putExtra("urlNewComponent", "");
		intent.putExtra("entityTemplate", "SUR_Survey_Question");
		intent.putExtra("entityTemplateId", currentQuestionVO.getSurveyQuestionId());
		intent.putExtra("entityAnswer", "SUR_Survey_Component_Answer");
		intent.putExtra("entityAnswerId", surveyComponentVO.getSurveyComponentAnswerId());
		intent.putExtra("backgroundColor", 0);
		intent.putExtra("formVOList", new SavedStateWrapper("formVOList", currentQuestionVO.getFormVOList()));
		// Request code 1 is not checked in onActivityResult, so any result returning here is
		// treated as coming from the form pages.
		startActivityForResult(intent, 1);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null data comes back when the form activity ends without result data. On the first
		// question this closes the survey; otherwise the position steps back to match the page
		// still shown.
		if(data==null){
			if(currentQuestionPosition == 0)
				finish();
			else 
				currentQuestionPosition--;
		} else {
			// A missing result extra defaults to 1, so it advances. Code 2 closes the survey, and
			// any other code leaves everything as it is.
			int code = data.getIntExtra("result", 1);
			if (code == 1){ 
				proccessNextView();
			}
			else if (code == 2){
				finish();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu paramMenu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	public void onClick(View v) {
		// On the last question the button closes at once, without validating that page.
		if (currentQuestionPosition == surveyComponentVO.getSurveyQuestionList().size() - 1) {
			finish();
		} else {
			// The page is read from the container instead of the field, so after a restore it is
			// the fragment the framework brought back. A failed validation shows its own dialog
			// and the position stays.
			currentQuestionFragment = (SurveyQuestionFragment) getSupportFragmentManager()
					.findFragmentById(R.id.surveyMainContentContainer);
			if (currentQuestionFragment.isValidQuestion() && v.getId() == R.id.surveyMainNextButton) {
				proccessNextView();
			}
		}
	}

	/**
	 * Advances unconditionally. Callers that want validation must check before calling. Past the
	 * last question the activity closes, as the button does there.
	 */
	public void proccessNextView() {
		if (currentQuestionPosition >= surveyComponentVO.getSurveyQuestionList().size() - 1) {
			finish();
			return;
		}
		currentQuestionPosition++;
		addQuestionPageToStack();
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The page is stored under "myfragment", which onRetoreInstanceState reads; the survey and
		// position are the values onCreate reads back.
		if(currentQuestionFragment != null)
			getSupportFragmentManager().putFragment(outState, "myfragment", currentQuestionFragment);
		outState.putSerializable("surveyComponentVO", surveyComponentVO);
		outState.putInt("currentQuestionPosition", currentQuestionPosition);
	}

	public void onRetoreInstanceState(Bundle inState) {
		// Looks up the page saved under "myfragment" in onSaveInstanceState.
		currentQuestionFragment = (SurveyQuestionFragment)getSupportFragmentManager().getFragment(inState, "myfragment");
	}

	/**
	 * Maps question type codes 1, 2, 3, 4, 6 and 7 to their page classes, and any other code
	 * leaves the result null. Type 5 is dealt with in addQuestionPageToStack before this is
	 * called.
	 */
	private SurveyQuestionFragment createFragmentForType() {
		SurveyQuestionFragment fragment = null;
		switch (currentQuestionVO.getQuestionType()) {
		case 1:
			fragment = SurveyQuestionTypeOptionFragment.newInstance(currentQuestionPosition, currentQuestionVO,
					new SurveyQuestionTypeOptionFragment());
			break;
		case 2:
			fragment = SurveyQuestionTypeRatingFragment.newInstance(currentQuestionPosition, currentQuestionVO,
					new SurveyQuestionTypeRatingFragment());
			break;
		case 3:
			fragment = SurveyQuestionTypeTextFieldFragment.newInstance(currentQuestionPosition, currentQuestionVO,
					new SurveyQuestionTypeTextFieldFragment());
			break;
		case 4:
			fragment = SurveyQuestionTypeTextViewFragment.newInstance(currentQuestionPosition, currentQuestionVO,
					new SurveyQuestionTypeTextViewFragment());
			break;
		case 6:
			fragment = SurveyQuestionTypeSubmitFragment.newInstance(currentQuestionPosition, currentQuestionVO,
					new SurveyQuestionTypeSubmitFragment());
			break;
		case 7:
			fragment = SurveyQuestionTypeInstructionFragment.newInstance(currentQuestionPosition, currentQuestionVO,
					new SurveyQuestionTypeInstructionFragment());
			break;
		}
		return fragment;
	}
	
	@Override
	public void onBackPressed(){
		// The position drops before the back stack is popped, so the checks below look at the
		// question now on screen. From position 0 it becomes -1 and the activity closes.
		currentQuestionPosition--;
		super.onBackPressed();
		if (currentQuestionPosition >=0){
			SurveyQuestionVO surveyQuestionVO = surveyComponentVO.getSurveyQuestionList().get(currentQuestionPosition);
			// A form question has no page on the back stack, so stepping back onto one closes the
			// activity.
			if (surveyQuestionVO.getQuestionType() == 5) {
				finish();
			}
		}
		if (currentQuestionPosition < 0 || didSurveyCompleted){
			finish();
		}
	}

	/**
	 * Base page for every question type. newInstance fills the fragment it is given with the
	 * position and question, and subclasses add a view and, where needed, their own validation.
	 */
	public static class SurveyQuestionFragment extends SherlockFragment implements AdapterView.OnItemClickListener {

		protected static final String SURVEY_QUESTION_POSITION = "position";
		protected static final String SURVEY_QUESTION_VO_BUNDLE_NAME = "surveyQuestionVO";
		public SurveyQuestionVO surveyQuestionVO;
		public int position;

		public static SurveyQuestionFragment newInstance(int position, SurveyQuestionVO surveyQuestionVO,
				SurveyQuestionFragment fragment) {
			Bundle args = new Bundle();
			args.putInt(SURVEY_QUESTION_POSITION, position);
			args.putSerializable(SURVEY_QUESTION_VO_BUNDLE_NAME, surveyQuestionVO);
			fragment.setArguments(args);
			// A retained instance is kept through activity recreation, so its fields survive
			// rotation.
			fragment.setRetainInstance(true);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Answers typed on the page are written into this question object, and validation
			// reads them back from it.
			surveyQuestionVO = (SurveyQuestionVO) getArguments().getSerializable(SURVEY_QUESTION_VO_BUNDLE_NAME);
			position = getArguments().getInt(SURVEY_QUESTION_POSITION);
			// The action bar title changes only when the question gives a nonempty one; otherwise
			// the previous title stays.
			if(surveyQuestionVO.getTitleNavigationBar() != null && !"".equals(surveyQuestionVO.getTitleNavigationBar()))
				getSherlockActivity().getSupportActionBar().setTitle(surveyQuestionVO.getTitleNavigationBar());
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		}

		/**
		 * A required question fails when its answer is null, blank after trimming, or exactly "0".
		 * For example " " and "0" both show the dialog, while "3" passes. A question that is not
		 * required always passes.
		 */
		boolean isValidQuestion() {
			boolean valid = false;
			if (surveyQuestionVO.mustBeAnswered() && surveyQuestionVO.getAnswered() == null) {
				showRequiredFieldDialog();
			} else if (surveyQuestionVO.mustBeAnswered() && surveyQuestionVO.getAnswered() != null
					&& (surveyQuestionVO.getAnswered().trim().equals("") || surveyQuestionVO.getAnswered().trim()
							.equals("0"))) {
				showRequiredFieldDialog();
			} else
				valid = true;
			return valid;
		}

		/**
		 * The message comes from the question itself, and the OK button only dismisses the dialog.
		 */
		public void showRequiredFieldDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.survey_error_title);
			builder.setMessage(surveyQuestionVO.getRequiredMessage());
			builder.setPositiveButton(R.string.survey_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			builder.create().show();
		}
	}

	/**
	 * Single line text page: every edit is copied into the question's answer, and the keyboard
	 * action can advance to the next question.
	 */
	public static class SurveyQuestionTypeTextFieldFragment extends SurveyQuestionFragment {
		@SuppressLint("InflateParams")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.survey_question_textfield_view, null);
			EditText editText = (EditText) view.findViewById(R.id.surveyQuestionTextFieldEditText);
			TextView questionDescription = (TextView) view.findViewById(R.id.surveyQuestionTextFieldTextView);
			editText.clearFocus();
			questionDescription.setText(surveyQuestionVO.getTitle());
			
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// The whole text replaces the answer on each change, so clearing the field
					// leaves an empty answer that a required question rejects.
					surveyQuestionVO.setAnswered(s.toString());
				}
			});

			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Done or any key-up advances once the answer passes isValidQuestion.
					if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_UP)) {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						if (isValidQuestion())
							((SurveyActivity) getActivity()).proccessNextView();
					}

					// Returning false lets the editor's default action handling still run.
					return false;
				}
			});
			editText.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Focus is requested on release; returning false lets the field handle the
					// touch as usual.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						((EditText)v.findViewById(R.id.surveyQuestionTextFieldEditText)).requestFocus();
					}
					return false;
				}
			});
			return view;
		}
	}

	/**
	 * Multiline text page with the same answer, keyboard and focus handling as the text field
	 * page, using its own layout and view ids.
	 */
	public static class SurveyQuestionTypeTextViewFragment extends SurveyQuestionFragment {
		@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.survey_question_textview_view, null);
			EditText editText = (EditText) view.findViewById(R.id.surveyQuestionTextViewEditText);
			TextView questionDescription = (TextView) view.findViewById(R.id.surveyQuestionTextViewTextView);
			editText.clearFocus();
			questionDescription.setText(surveyQuestionVO.getTitle());
			
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					surveyQuestionVO.setAnswered(s.toString());
				}
			});
			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Done or any key-up advances once the answer passes isValidQuestion.
					if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_UP)) {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						if (isValidQuestion())
							((SurveyActivity) getActivity()).proccessNextView();
					}
					return false;
				}
			});
			editText.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						((EditText)v.findViewById(R.id.surveyQuestionTextViewEditText)).requestFocus();
					}
					return false;
				}
			});

			return view;
		}
	}

	/**
	 * Page for choosing among listed options. Taps are passed to the list adapter, and validation
	 * counts the selected options instead of reading the answer string.
	 */
	public static class SurveyQuestionTypeOptionFragment extends SurveyQuestionFragment {
		@SuppressLint("InflateParams")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.survey_question_option_view, null);
			ListView optionListView = (ListView) view.findViewById(R.id.surveyQuestionOptionListView);
			TextView questionDescription = (TextView) view.findViewById(R.id.surveyQuestionDescriptionTextView);
			questionDescription.setText(surveyQuestionVO.getTitle());

			optionListView.setOnItemClickListener(this);
			optionListView.setAdapter(new SurveyQuestionListAdapter(getSherlockActivity(), surveyQuestionVO
					.getSurveyAnswerOptionVOList(), surveyQuestionVO));
			return view;
		}

		@Override
		public boolean isValidQuestion() {
			boolean valid = false;
			int answerCount = getAnswerCount();
			if (surveyQuestionVO.getMinSelectionOption() == 1 && surveyQuestionVO.getMaxSelectionOption() == 1
					&& answerCount == 0) {
				getSingleAnswerNotFoundDialog().show();
			} else if (answerCount < surveyQuestionVO.getMinSelectionOption()
					|| answerCount > surveyQuestionVO.getMaxSelectionOption()) {
				getMultipleAnswerNotFoundDialog().show();
			} else
				valid = true;
			return valid;
		}

		private AlertDialog getSingleAnswerNotFoundDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.survey_error_title);
			String message = getString(R.string.survey_single_answer_not_found);
			// The (MIN) and (MAX) placeholders in the string are replaced by the question's
			// limits, e.g. 1 and 3.
			message = message.replace("(MIN)", "" + surveyQuestionVO.getMinSelectionOption()).replace("(MAX)",
					"" + surveyQuestionVO.getMaxSelectionOption());
			builder.setMessage(message);
			builder.setPositiveButton(R.string.survey_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});

			return builder.create();
		}

		private int getAnswerCount() {
			// Only options whose selected flag equals 1 are counted; any other value counts as not
			// chosen.
			ArrayList<SurveyAnswerOptionVO> surveyAnswerOptionVOList = surveyQuestionVO.getSurveyAnswerOptionVOList();
			int count = 0;
			for (SurveyAnswerOptionVO surveyAnswerOptionVO : surveyAnswerOptionVOList) {
				if (surveyAnswerOptionVO.getSelected() == 1) {
					count++;
				}
			}
			return count;
		}

		private AlertDialog getMultipleAnswerNotFoundDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.survey_error_title);
			String message = getString(R.string.survey_multiple_answer_not_found);
			message = message.replace("(MIN)", "" + surveyQuestionVO.getMinSelectionOption()).replace("(MAX)",
					"" + surveyQuestionVO.getMaxSelectionOption());
			builder.setMessage(message);
			builder.setPositiveButton(R.string.survey_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					
				}
			});

			return builder.create();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter records the tap on the option at that position, which is what
			// getAnswerCount later reads.
			SurveyQuestionListAdapter adapter = (SurveyQuestionListAdapter) ((ListView) parent).getAdapter();
			adapter.onItemClick(position);
			super.onItemClick(parent, view, position, id);
		}

	}

	/**
	 * Star rating page. The answer is kept as the rating's text, such as "3.5".
	 */
	public static class SurveyQuestionTypeRatingFragment extends SurveyQuestionFragment {

		@SuppressLint("InflateParams")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.survey_question_rating_view, null);
			RatingBar ratingBar = (RatingBar) view.findViewById(R.id.surveyQuestionRating);
			TextView questionDescription = (TextView) view.findViewById(R.id.surveyQuestionRatingTextView);
			questionDescription.setText(surveyQuestionVO.getTitle());
			
			// A previous answer is parsed back into the bar; Float.valueOf throws for text that is
			// not a number.
			if(surveyQuestionVO.getAnswered() != null){
				ratingBar.setRating(Float.valueOf(surveyQuestionVO.getAnswered()));
			}
			ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					surveyQuestionVO.setAnswered(String.valueOf(rating));
				}
			});
			return view;
		}
	}

	public static class SurveyQuestionTypeFormFragment extends SurveyQuestionFragment {
	}

	/**
	 * Shows only the question title and uses the base class validation when the button is pressed.
	 */
	public static class SurveyQuestionTypeInstructionFragment extends SurveyQuestionFragment {

		@SuppressLint("InflateParams")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.survey_question_instruction_view, null);
			TextView title = (TextView) view.findViewById(R.id.surveyQuestionInstructionTitleTextView);
			title.setText(surveyQuestionVO.getTitle());
			return view;
		}
	}

	/**
	 * Final page that sends the survey. Sending starts in onAttach, before the view exists, and
	 * the page marks the survey completed when its view is built.
	 */
	public static class SurveyQuestionTypeSubmitFragment extends SurveyQuestionFragment {
		SurveyActivity surveyActivity;
		View view;

		Handler handler = new Handler();

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			surveyActivity = (SurveyActivity) activity;
			// The activity reference has to be set before submitForm, which uses it for progress,
			// the request and finishing.
			submitForm();
		}
		
		final void submitForm() {

			// The progress swap is posted to the handler, while the submit call below starts right
			// away.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					surveyActivity.dismissProgress();
					surveyActivity.showProgress(surveyActivity.getString(R.string.survey_sending));
				}
			});
			surveyActivity.surveyComponent.submitSurvey(surveyActivity.surveyComponentVO, new SurveyDoneListener() {
				
				@Override
				public void done(Object result) {
					// The submit marker string closes the activity; a NetwordFailException result
					// asks whether to retry, and any other result does nothing.
					if (result instanceof String) {
						if ("surveyCompomentServiceMobile.submitSurvey".equals(result)) {
							surveyActivity.finish();
						}
					} else if (result instanceof NetwordFailException) {
						reTrySubmitDialog();
					}
				}
			});
		}

		final void reTrySubmitDialog() {
			handler.post(new Runnable() {

				@Override
				public void run() {
					surveyActivity.dismissProgress();
					AlertDialog.Builder builder = new AlertDialog.Builder(surveyActivity);
					builder.setTitle(R.string.general_error_title);
					builder.setMessage(R.string.survey_connection_fail_question);
					builder.setNegativeButton(R.string.survey_no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							surveyActivity.finish();
						}
					});
					// Yes shows the progress again and calls submitForm once more; No closes the
					// activity.
					builder.setPositiveButton(R.string.survey_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							surveyActivity.showProgress(surveyActivity.getString(R.string.survey_sending));
							submitForm();
						}
					});
					builder.setCancelable(true);
					builder.create().show();
				}
			});
		}

		@SuppressLint("InflateParams")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			view = inflater.inflate(R.layout.survey_question_submit_view, null);
			TextView textview = (TextView) view.findViewById(R.id.surveyQuestionSubmitTextView);
			textview.setText(surveyQuestionVO.getTitle());
			AsyncImageViewGroup image = (AsyncImageViewGroup) view.findViewById(R.id.surveyQuestionSubmitImageView);
			// The image is downloaded only when the question gives a URL; otherwise it takes no
			// space.
			if (surveyQuestionVO.getUrlImage() != null) {
				image.setImageAwsBitmap(surveyQuestionVO.getUrlImage(), Constants.AMAZON_BUCKET_NAME,
						Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY, AsyncDownloadBitmap.Mode.S3,
						Constants.APPLICATION_NAME);
				image.setVisibility(View.VISIBLE);
			} else {
				image.setVisibility(View.GONE);
			}
			// The page content stays invisible while sending; the activity closes once sending
			// succeeds.
			view.setVisibility(View.INVISIBLE);

			((SurveyActivity)getActivity()).didSurveyCompleted = true;
			return view;
		}
	}

}
