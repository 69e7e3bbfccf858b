/*
 * Lets the user type a team name or number, sends it through a SportSimpleResultComponent and
 * lists the items that come back; a button opens the by-gender ranking screen. The search starts
 * from the editor action, the component answers through done, and updateUI fills or refreshes the
 * adapter. The last result list and the search text go into the saved state and are put back on
 * recreation without a new service call.
 */
package br.com.brivavio.mobilesolution.sportsimpleresult;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentListActivity;
import br.com.brivavio.mobilesolution.component.sportsimpleresult.R;
import br.com.brivavio.mobilesolution.domain.sportsimpleresult.valueobjects.SportSimpleResultItemVO;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;
import br.com.brivavio.mobilesolution.uikit.view.SavedStateWrapper;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;

import java.util.List;

public class SportSimpleResultActivity extends ComponentListActivity implements TextView.OnEditorActionListener, AdapterView.OnItemClickListener {

	/**
	 * Last search result, and also what onSaveInstanceState writes, so it stays null until a
	 * search returns.
	 */
	protected List<SportSimpleResultItemVO> simpleResultItems;
	private String searchName;
	protected TextView sportSimpleResultSearchTextView;
	private Button firstonesButton;
	private SportSimpleResultListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The inherited fields are assigned before super.onCreate, so they already hold this
		// screen's values while the superclass sets itself up. The component gets this activity as
		// its UI delegate, so its replies arrive in done.
		Bundle extras = getIntent().getExtras();
		bannerUrl = extras.getString("bannerUrl");
		componentName = extras.getString("componentName");
		componentDefinitionCode = extras.getString("componentDefinitionCode");
		contentId = extras.getLong("contentId");
		contentComponentId = extras.getLong("contentComponentId");
		component = new SportSimpleResultComponent(this, componentDefinitionCode, contentComponentId, contentId, this);
		isSynchrnizable = false;

		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.sport_simple_result_main_view);

		super.dismissProgress();

		super.setListFragment((SherlockListFragment) getSupportFragmentManager().findFragmentById(R.id.sportSimpleResultListFragment));
		super.setBannerContainer((AsyncImageViewGroup) findViewById(R.id.sportSimpleResultContentBannerImageViewContainer));

		sportSimpleResultSearchTextView = (TextView) findViewById(R.id.sportSimpleResultSearchTextView);
		sportSimpleResultSearchTextView.setOnEditorActionListener(this);

		// oculta o teclado de entrada de texto automaticamente
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		firstonesButton = (Button) findViewById(R.id.sportSimpleResultFirstotesButton);
		firstonesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The gender screen gets the banner, the content id and the definition code it
				// needs to build its own component.
				Intent intent = new Intent(getApplicationContext(), SportSimpleResultGenderActivity.class);
				intent.putExtra("bannerUrl", bannerUrl);
				intent.putExtra("contentId", contentId);
				intent.putExtra("componentDefinitionCode", componentDefinitionCode);
				startActivity(intent);
			}
		});

		// Restores the last search and its results after recreation instead of calling the service
		// again. If no search had run, the saved list is null and the search prompt is shown
		// instead.
		if (savedInstanceState != null && savedInstanceState.containsKey("simpleResultItems")) {
			simpleResultItems = (List<SportSimpleResultItemVO>) ((SavedStateWrapper) savedInstanceState.getSerializable("simpleResultItems")).getData();
			searchName = savedInstanceState.getString("searchName");
			
			sportSimpleResultSearchTextView.setText(searchName);
			
			if (simpleResultItems != null) {
				updateUI(simpleResultItems);
			} else {
				loadData();
			}
		} else {
			loadData();
		}
	}

	/**
	 * Fetches nothing: it shows the list area with a prompt asking for the team number or name,
	 * which stays visible while the list has no items.
	 */
	private void loadData() {
		if (listFragment != null) {
			listFragment.setListShown(true);
			listFragment.setEmptyText("Digite o n\u00famero ou nome da equipe no campo acima");
		}
	}

	private void getAllAvailableSportSimpleResultItemsFromContentAndComponentCodeDefinition(String search) {
		// The term is stored before the call, so onSaveInstanceState keeps it even if the screen
		// is recreated before the reply arrives.
		this.searchName = search;

		// The reply comes back through the component to done, which hands it to updateUI.
		super.showProgress(null);
		
		((SportSimpleResultComponent) component).getAllAvailableSportSimpleResultItemsFromContentAndComponentCodeDefinition(searchName);
	}

	/**
	 * A null result leaves the current list as it is. The first result installs the adapter and
	 * later ones only refresh it; each shows the list again in place of the search's progress.
	 * Those list changes are posted through handler.
	 */
	void updateUI(List<SportSimpleResultItemVO> result) {
		// The result is stored even when null, so a null reply also clears what
		// onSaveInstanceState will save.
		this.simpleResultItems = result;
		
		if (simpleResultItems != null) {
			if (adapter == null) {
				adapter = new SportSimpleResultListAdapter(getApplicationContext(), result);
			} else {
				adapter.setItens(simpleResultItems);
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listFragment.getListAdapter() == null) {
						listFragment.setListAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					listFragment.setListShown(true);
				}
			});
		} 
	}
	
	@Override
	public void done(Object result) {
		super.done(result);
		
		// super.done runs first, then the reply to the only component call made here is cast to
		// the item list.
		updateUI((List<SportSimpleResultItemVO>) result);
	}

	@Override
	public void error(Exception exception) {
		super.error(exception);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// IME_NULL is the action id the editor reports for the Enter key, so pressing Enter starts
		// the search with the current text.
		if (actionId == EditorInfo.IME_NULL) {
			String text = sportSimpleResultSearchTextView.getText().toString();
			getAllAvailableSportSimpleResultItemsFromContentAndComponentCodeDefinition(text);

			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard once the search is sent, using the window of the view that has
			// focus.
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		// Returning false leaves the event unconsumed, so the editor's default handling still
		// runs.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getApplicationContext(), SportSimpleResultItemDetailActivity.class);
		intent.putExtra("bannerUrl", bannerUrl);
		// The whole item at the clicked position is passed to the detail screen as an extra.
		intent.putExtra("sportSimpleResultItemVO", adapter.getItem(position));
		startActivity(intent);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The wrapper is written even when no search has run, so in onCreate containsKey alone
		// does not mean that results exist.
		outState.putSerializable("simpleResultItems", new SavedStateWrapper("simpleResultItems", simpleResultItems));
		outState.putString("searchName", searchName);
		super.onSaveInstanceState(outState);
	}

}
