/*
 * Runs a multi-page form. The pages come from the launching intent, sorted by page number, and
 * each one is shown as a PageFragment built from its fields. The Continue button checks the
 * required fields on the visible page, moves the static pageIndex forward and sends the page's
 * values through XDSFormPageManager. The manager answers through submitFormDidProcessed or
 * submitFormDidErrors: these either step the index back and show the errors, push the next page,
 * or, after the last page, finish with RESULT_SUCCESS. Date fields open a DatePickerFragment that
 * writes the picked day back into the field.
 */
package br.com.brivavio.mobilesolution.uikit.pages;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.core.NetwordFailException;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.R;
import br.com.brivavio.mobilesolution.uikit.valueobjects.FormFieldVO;
import br.com.brivavio.mobilesolution.uikit.valueobjects.FormVO;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;
import br.com.brivavio.mobilesolution.uikit.view.SavedStateWrapper;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class XDSFormPagesActivity extends SherlockFragmentActivity implements XDSFormPageManager.FormPageDelegate {

	/**
	 * Key of the intent extra that holds a SavedStateWrapper whose data is the List<FormVO>, one
	 * entry per page.
	 */
	public static final String FORM_VO_LIST_NAME = "formVOList";
	/**
	 * RESULT_SUCCESS is the result set when the last page is accepted; RESULT_ERROR is put in the
	 * intent's "result" extra when the network fails.
	 */
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_ERROR = 2;
	
	/**
	 * Counts the pages pushed so far, starting at 1. It is saved in onSaveInstanceState, read back
	 * in onCreate and passed to each new PageFragment as "num".
	 */
	private int mStackLevel = 1;
	/**
	 * Built in the constructor, so posted work runs on the thread that created the activity,
	 * whichever thread a manager callback arrives on.
	 */
	private Handler handler;
	private Button addPageFragmentToStackButton;
	private PageFragment currentFormPageFragment;
	private List<FormVO> formVOList;
	private XDSFormPageManager pageManager;
	/**
	 * Set on each Continue click, before pageIndex moves, so the callbacks know whether the
	 * submitted page was the final one.
	 */
	private boolean isLastPage = false;
	private String entityTemplate;
	private long entityTemplateId;
	private String entityAnswer;
	private long entityAnswerId;
	private String bannerUrl;
	private String urlNewComponent;
	private byte[] componentIconDrawableBytes;
	private int backgroundColor;

	/**
	 * Position in formVOList of the page to submit next. It is static, so it outlives activity
	 * recreation, and PageFragment.onDestroy also changes it.
	 */
	static int pageIndex = 0;
	private ProgressDialog progressDialog;
	
	/**
	 * The Handler is bound to the looper of the thread running the constructor.
	 */
	public XDSFormPagesActivity(){
		handler = new Handler();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		setContentView(R.layout.form_page_main);
		
		Bundle bundle = getIntent().getExtras();
		bannerUrl = bundle.getString("bannerUrl");
		urlNewComponent = bundle.getString("urlNewComponent");
		backgroundColor = bundle.getInt("backgroundColor");
		entityTemplate = bundle.getString("entityTemplate");
		entityTemplateId = bundle.getLong("entityTemplateId");
		entityAnswer = bundle.getString("entityAnswer");
		entityAnswerId = bundle.getLong("entityAnswerId");
		
		// The action bar icon is replaced only when the caller sent encoded image bytes.
		if(bundle.containsKey("componentIconDrawableBytes")){
			componentIconDrawableBytes = bundle.getByteArray("componentIconDrawableBytes");
			Bitmap bmp = BitmapFactory
					.decodeByteArray(componentIconDrawableBytes, 0, componentIconDrawableBytes.length);
			getSupportActionBar().setIcon(new BitmapDrawable(getResources(), bmp));	
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The extra is cast without checks; a missing key or a different payload type fails here.
		formVOList = (List<FormVO>) ((SavedStateWrapper) bundle.getSerializable(FORM_VO_LIST_NAME))
				.getData();
				
		// Sorting by page makes list position match page order; for example, pages 3, 1, 2 end up
		// at indices 2, 0, 1.
		Collections.sort(formVOList, new Comparator<FormVO>(){
			public int compare(FormVO item1, FormVO item2){
				return item1.getPage().compareTo(item2.getPage());
			}
		});
		
		pageManager = new XDSFormPageManager(this, this);		

		// A fresh start resets the shared static index. On recreation it keeps the value it had,
		// which matches the fragment restored by the fragment manager.
		if (savedInstanceState == null)
			pageIndex = 0;
		
		addPageFragmentToStackButton = (Button) findViewById(R.id.formPageNextButton);
		addPageFragmentToStackButton.setText(R.string.do_continue);
		addPageFragmentToStackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The fragment is read back from the container because a pop of the back stack may
				// have changed which page is visible.
				currentFormPageFragment = (PageFragment) getSupportFragmentManager().findFragmentById(R.id.formPageContainer);
				if (!currentFormPageFragment.hasErrors()) {
					// With 3 pages and pageIndex 0, isLastPage is false, the index becomes 1 and
					// page 0 is sent. With pageIndex 2, isLastPage is true and the index stays 2.
					isLastPage = (pageIndex == formVOList.size()-1);
					
					FormVO formVO = formVOList.get(pageIndex);
					if(pageIndex < formVOList.size()-1)		
						pageIndex++;
					pageManager.submitForm(formVO.getPage(), entityTemplate, entityTemplateId, entityAnswer, entityAnswerId, currentFormPageFragment.getFormValues());
					
					// The progress dialog is shown after the submit call and is closed by
					// whichever callback answers.
					handler.post(new Runnable(){
						public void run(){
							showProgressDialog(getString(R.string.waiting), getString(R.string.saving));
						}
					});
					
				}
			}
		});

		// On recreation the existing fragment is restored by the fragment manager, so only the
		// stack level is read back.
		if (savedInstanceState == null) {
			// Do first time initialization -- add initial fragment.
			currentFormPageFragment = PageFragment.newInstance(mStackLevel, formVOList.get(pageIndex).getTitle(), formVOList.get(pageIndex).getFields());
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			
			ft.add(R.id.formPageContainer, currentFormPageFragment).commit();
		} else {
			mStackLevel = savedInstanceState.getInt("level");
		}
		
		setBannerContainer((AsyncImageViewGroup)findViewById(R.id.formPageBannerImageViewContainer));
	}
	
	/**
	 * A non-empty bannerUrl is loaded through AsyncImageViewGroup in S3 mode with the application
	 * constants; a null or empty one hides the banner area.
	 */
	public void setBannerContainer(AsyncImageViewGroup bannerViewContainer){
		if(bannerUrl != null && !"".equals(bannerUrl))
			bannerViewContainer.setImageAwsBitmap(bannerUrl, Constants.AMAZON_BUCKET_NAME, Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY, AsyncDownloadBitmap.Mode.S3, Constants.APPLICATION_NAME);
		else
			bannerViewContainer.setVisibility(View.GONE);
	}

	/**
	 * Runs after a successful, non-final submit, once pageIndex already points at the next page.
	 */
	void addPageFragmentToStack() {
		mStackLevel++;
		ArrayList<FormFieldVO> fields = formVOList.get(pageIndex).getFields(); 

		// A page whose field list is null or empty gets no fragment, so the previous page stays on
		// screen.
		if(fields != null && fields.size() != 0){
			currentFormPageFragment = PageFragment.newInstance( mStackLevel, formVOList.get(pageIndex).getTitle(), fields);
			
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.formPageContainer, currentFormPageFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// Putting the page on the back stack lets the back key return to the previous page;
			// PageFragment.onDestroy then moves pageIndex back.
			ft.addToBackStack(null);
			ft.commit();

		}
	}

	/**
	 * Manager callback for a finished submit. hasErrors selects between showing the returned field
	 * errors, finishing the activity, or pushing the next page.
	 */
	@Override
	public void submitFormDidProcessed(String serviceName, Integer page,
			final List<FormFieldVO> fields, boolean hasErrors) {
		if(hasErrors){
			// The page shown is still the one sent: the index, moved on at the submit, steps back.
			if(!isLastPage)
				pageIndex--;
			// The returned fields replace the fragment's list so that their validation messages
			// appear on the inputs.
			currentFormPageFragment.updateFormValues(fields);
			handler.post(new Runnable(){
				public void run(){
					dismissProgressDialog();
				}
			});
		}else{
			// On the last page the activity ends and the caller receives RESULT_SUCCESS, both as
			// the result code and as the "result" extra.
			if(isLastPage){
				handler.post(new Runnable(){
					public void run(){
						dismissProgressDialog();
					}
				});
				getIntent().putExtra("result", RESULT_SUCCESS);
				setResult(RESULT_SUCCESS, getIntent());
				this.finish();
			}else{
				if(pageIndex < formVOList.size()){
					// The values are updated and the next page is pushed inside one posted
					// runnable, so the old fragment gets its values before it is replaced.
					handler.post(new Runnable(){
						public void run(){
							currentFormPageFragment.updateFormValues(fields);
							dismissProgressDialog();
							addPageFragmentToStack();
						}
					});
				}
			}
		}

	}

	/**
	 * Manager callback for a failed submit. A network failure closes the activity through a
	 * dialog; any other failure undoes the index step and leaves the page open for another try.
	 */
	@Override
	public void submitFormDidErrors(String serviceName, Object parameters, Exception exception) {
		if(exception instanceof NetwordFailException){
			showNoInternetAccessDialog();
		}else{
			// Mirrors the click handler: on the last page the index was not moved, so nothing is
			// undone.
			if(!isLastPage)
				pageIndex--;
			handler.post(new Runnable(){
				public void run(){
					dismissProgressDialog();
				}
			});
		}
	}
	
	/**
	 * Records RESULT_ERROR in the intent's "result" extra, then, on the handler thread, replaces
	 * the progress dialog with an alert whose close button finishes the activity.
	 */
	private void showNoInternetAccessDialog(){
		getIntent().putExtra("result", RESULT_ERROR);
		setResult(RESULT_SUCCESS);
		
		handler.post(new Runnable(){
			public void run(){
				dismissProgressDialog();
				AlertDialog.Builder builder = new AlertDialog.Builder(XDSFormPagesActivity.this);
				builder.setTitle(R.string.general_error_title);
				builder.setMessage(R.string.network_error);
				builder.setPositiveButton(R.string.do_close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						XDSFormPagesActivity.this.finish();
					}
				});
				builder.create().show();
			}
		});
				
	}
	
	/**
	 * Only the stack level is saved; pageIndex keeps its value because it is static.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("level", mStackLevel);
	}

	public void showProgressDialog(String title, String message) {
		// Indeterminate and cancelable, so the user can dismiss it before the manager answers.
		progressDialog = ProgressDialog.show(this, title, message, true, true);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		// The null check covers a callback that arrives before any dialog was shown.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The action bar's home button closes the form without setting a result.
			case android.R.id.home:
				super.finish();
				return false;
			default: return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * One form page. It builds one labelled input per field and matches each input to its field
	 * through the field key set as the view's tag.
	 */
	public static class PageFragment extends SherlockFragment { 
		/**
		 * Stack level copied from the "num" argument, or 1 when there are no arguments.
		 */
		int mNum;
		private List<FormFieldVO> fields;
		static final String FIELDS_LIST_NAME = "FieldsListName";
		LinearLayout container;
		private RelativeLayout view;
		private Handler handler;
		
		public PageFragment() {
			this.handler = new Handler();
		}

		
		static PageFragment newInstance(int num, String title, List<FormFieldVO> fields) {
			PageFragment f = new PageFragment();

			// Supply num input as an argument.
			Bundle args = new Bundle();
			args.putInt("num", num);
			args.putString("title", title);
			
			// The field list travels in the arguments inside a SavedStateWrapper, the same way the
			// activity receives its pages.
			args.putSerializable(FIELDS_LIST_NAME, new SavedStateWrapper(FIELDS_LIST_NAME, fields));
			
			f.setArguments(args);
			
			// Retained fragments survive configuration changes without onDestroy, so pageIndex is
			// not changed then.
			f.setRetainInstance(true);
			return f;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			mNum = getArguments() != null ? getArguments().getInt("num") : 1;

			// The list read from the arguments is sorted in place by fieldOrderBy, so the inputs
			// appear in that order.
			this.fields = (List<FormFieldVO>) ((SavedStateWrapper) getArguments().getSerializable(FIELDS_LIST_NAME)).getData();

			Collections.sort(fields, new Comparator<FormFieldVO>(){
				public int compare(FormFieldVO item1, FormFieldVO item2){
					return item1.getFieldOrderBy().compareTo(item2.getFieldOrderBy());
				}
			});
			
		}

		@Override
		public void onResume() {
			super.onResume();
			// Set title.
			getSherlockActivity().getSupportActionBar()
					.setTitle(getArguments().getString("title"));
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
			 
			view = (RelativeLayout) inflater.inflate(R.layout.form_page_fragment_main, viewGroup, false); 
			
			this.container = (LinearLayout) view.findViewById(R.id.formPageItensContainer);

			this.container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			
			// Each field gets one inflated row: a label plus one input inside
			// formPageItemContainer.
			for(final FormFieldVO field : fields){

				LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.form_page_item, null);

				TextView itemLabel = (TextView)itemView.findViewById(R.id.formPageItemTextView);
				itemLabel.setText(field.getFieldLabel());
				LinearLayout itemContainer = (LinearLayout) itemView.findViewById(R.id.formPageItemContainer);
				
				// field type 5: selection list
				if(field.getFieldType().intValue() == 5){
					Spinner spinner = new Spinner(getActivity());
					ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(),
							R.layout.default_spinner_item, field.getFieldValuesSplited());
					spinner.setAdapter(spinnerAdapter);
					spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					// getSelectedFieldValue is used as the adapter position of the preselected
					// option.
					spinner.setSelection(field.getSelectedFieldValue(), true);
					// The field key as tag is what getFormValues, hasErrors and updateFormValues
					// use to find this input.
					spinner.setTag(field.getFieldKey());
		
					itemContainer.addView(spinner);
				// field type 2: date, edited through a date picker dialog
				}else if(field.getFieldType().intValue() == 2){
					XDSFormPageEditText itemText = new XDSFormPageEditText(getActivity(), field.getFieldType().intValue());
					itemContainer.addView(itemText);
					itemText.setText(new String(field.getFieldValue()));
					itemText.setError(field.getErrorValidationMessage());
					itemText.setTag(field.getFieldKey());
					// Removing the key listener stops typing, so the date can be changed only
					// through the picker.
					itemText.setKeyListener(null);
										
					Date selectedDate = field.getFieldValueDateParsed();
					// One picker fragment per date field, created with the field's parsed date or
					// the current time when that is null.
					final DatePickerFragment datePickerFragment = DatePickerFragment.createInstance(selectedDate);
									
					itemText.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							final EditText editText = (EditText)v;
							// The listener is set again before any show, because onCreateDialog
							// hands it to the DatePickerDialog at creation. The chosen day is
							// written as dd/MM/yyyy into both the text and the field.
							datePickerFragment.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
									Calendar calendar = Calendar.getInstance();
									calendar.set(year, monthOfYear, dayOfMonth);
									
									editText.setText(DateFormat.format("dd/MM/yyyy", calendar));
									field.setFieldValue(editText.getText().toString());
									field.setFieldValueDate(calendar.getTime());
								}
							});
							// Only the first touch of a gesture opens the picker, and the isAdded
							// check stops a second copy while one is already showing.
							if(event.getAction() == MotionEvent.ACTION_DOWN){
								if(!datePickerFragment.isAdded()){
									datePickerFragment.setSelectedDate(field.getFieldValueDateParsed());
									datePickerFragment.show(getFragmentManager(), "DatePickerFragment");
								}	
							}
							
							// Returning false lets the EditText handle the touch itself as well,
							// so it still takes focus.
							return false;
						}
					});
					
					itemText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							final EditText editText = (EditText)v;
							datePickerFragment.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
									Calendar calendar = Calendar.getInstance();
									calendar.set(year, monthOfYear, dayOfMonth);
									
									editText.setText(DateFormat.format("dd/MM/yyyy", calendar));
									field.setFieldValue(editText.getText().toString());
									field.setFieldValueDate(calendar.getTime());
								}
							});
							
							// Gaining focus opens the picker at the field's current date; losing
							// focus closes it if it is open.
							if(hasFocus){
								if(!datePickerFragment.isAdded()){
									datePickerFragment.setSelectedDate(field.getFieldValueDateParsed());
									datePickerFragment.show(getFragmentManager(), "DatePickerFragment");
								}	
							}else{
								if(datePickerFragment.isAdded())
									datePickerFragment.dismiss();
							}
						}
					});
					
				}else{
					// Every other type is a plain XDSFormPageEditText, which receives the type so
					// it can configure itself.
					XDSFormPageEditText itemText = new XDSFormPageEditText(getActivity(), field.getFieldType().intValue());
					itemContainer.addView(itemText);
					itemText.setText(new String(field.getFieldValue()));
					itemText.setError(field.getErrorValidationMessage());
					itemText.setTag(field.getFieldKey());
				}
				
				container.addView(itemView);
			}
			
			return view; 

		}

	
		/**
		 * Called with the list returned by the manager. Only EditText inputs are updated; spinners
		 * keep their selection.
		 */
		public void updateFormValues(final List<FormFieldVO> fields) {
			this.fields = fields;
			handler.post(new Runnable(){
				
				@Override
				public void run() {
					for(FormFieldVO field : fields){
						View view = container.findViewWithTag(field.getFieldKey());
						if(view instanceof EditText){
							// The typed text is copied into the returned field first, so the input
							// keeps what the user entered and only the error message from the
							// server is applied.
							field.setFieldValue(((EditText) view).getText().toString());
							((EditText) view).setText(field.getFieldLabel());
							((EditText) view).setText(field.getFieldValue());
							((EditText) view).setError(field.getErrorValidationMessage());
							((EditText) view).setTag(field.getFieldKey());
						}
					}
					
				}
			});
		
		}


		/**
		 * Reads the current input of each field back into the field objects and returns the
		 * fragment's own list, modified in place.
		 */
		public List<FormFieldVO> getFormValues() {
			container = (LinearLayout) this.view.findViewById(R.id.formPageItensContainer);
			for(FormFieldVO field : fields){
				View view = container.findViewWithTag(field.getFieldKey());
				if(view instanceof EditText){
					field.setFieldValue(((EditText) view).getText().toString());
				}else if(view instanceof Spinner){
					// For spinners the stored value is the selected option's text, not its
					// position.
					field.setFieldValue((String)((Spinner) view).getSelectedItem());
				} else if(view instanceof DatePicker) {
					DatePicker picker = ((DatePicker) view);
					int day = picker.getDayOfMonth(); 
					int month = picker.getMonth();
					int year = picker.getYear(); 

					field.setFieldValue(day + "/" + month + "/" + year);
				}
				// The parsed date is cleared on every field, whatever its type.
				field.setFieldValueDate(null);
			}
			return fields;
		}
		
		/**
		 * Reads the inputs the same way getFormValues does and flags empty required text inputs.
		 * It returns true if at least one is empty; spinners are never flagged.
		 */
		public boolean hasErrors() {
			boolean hasErros = false;
			container = (LinearLayout) this.view.findViewById(R.id.formPageItensContainer);
			for(FormFieldVO field : fields){
				View view = container.findViewWithTag(field.getFieldKey());
				if(view instanceof EditText){
					field.setFieldValue(((EditText) view).getText().toString());
					// A field counts as required only when fieldRequired is exactly 1; null or any
					// other value skips the check.
					if(field.getFieldRequired() != null && field.getFieldRequired() == 1){
						if((((EditText) view).getText() == null || "".equals(((EditText) view).getText().toString()))){
							((EditText) view).setError("Campo obrigat\u00f3rio");
							hasErros = true;
						}
					}
				}else if(view instanceof Spinner){
					field.setFieldValue((String)((Spinner) view).getSelectedItem());
				} else if(view instanceof DatePicker) {
					DatePicker picker = ((DatePicker) view);
					int day = picker.getDayOfMonth(); 
					int month = picker.getMonth();
					int year = picker.getYear(); 

					field.setFieldValue(day + "/" + month + "/" + year);
				}
				field.setFieldValueDate(null);
			}
			return hasErros; 
		}

		
		@Override
		public void onDestroy(){
			super.onDestroy();
			// Popping this page off the back stack destroys it, so the shared index steps back to
			// match the page shown again.
			pageIndex--;
		}


		@Override
		public void onViewStateRestored(Bundle savedInstanceState) {
			super.onViewStateRestored(savedInstanceState);
		}
		 
	}
	
	/**
	 * Dialog wrapper that opens a DatePickerDialog at a given date and reports the pick to the
	 * listener set from outside.
	 */
	public static class DatePickerFragment extends DialogFragment  {
		
		private Date selectedDate;
		private DatePickerDialog.OnDateSetListener listener;

		public static DatePickerFragment createInstance(Date selectedDate){
			DatePickerFragment datePickerFragment = new DatePickerFragment();
			
			Bundle bundle = new Bundle();
			// Only the epoch milliseconds are stored; a null date falls back to the time of
			// creation.
			bundle.putLong("selectedDate", selectedDate != null ? selectedDate.getTime() : new Date().getTime());
			
			datePickerFragment.setArguments(bundle);
			return datePickerFragment;
		}
		
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
        	// setSelectedDate runs before each show, so the argument date is used only when the
        	// field has no parsed date.
        	if(selectedDate == null){
        		selectedDate = new Date(getArguments().getLong("selectedDate", new Date().getTime()));
        	}
        	Calendar c = Calendar.getInstance();
        	c.setTime(selectedDate);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            
            // fall back to a fixed year for implausible dates
            if(year < 999){
            	year = 2013;
            }
            
            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dpd = new DatePickerDialog(getActivity(), listener, year, month, day);
            return dpd;
        }

        /**
         * Stores the picked day as a Date in the current time zone, keeping the current time of
         * day from Calendar.getInstance.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
        	Calendar calendar = Calendar.getInstance();
        	calendar.set(year, month, day);
        	selectedDate = calendar.getTime();
        }

		public Date getSelectedDate() {
			return selectedDate;
		}

		/**
		 * Null is allowed; onCreateDialog then uses the date from the arguments.
		 */
		public void setSelectedDate(Date selectedDate) {
			this.selectedDate = selectedDate;
		}

		/**
		 * Takes effect for the next dialog created, not for one already showing.
		 */
		public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
			this.listener = listener;
		}

	}

}
