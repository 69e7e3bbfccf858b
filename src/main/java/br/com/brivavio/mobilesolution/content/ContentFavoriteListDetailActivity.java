/*
 * Hosts one full-screen favourites list, either live or remember, chosen from the launching
 * intent's extras. The container is a FrameLayout built in code, and the Up button closes the
 * activity.
 */
package br.com.brivavio.mobilesolution.content;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class ContentFavoriteListDetailActivity extends SherlockFragmentActivity {

	public static final String STATE_REMEMBER_EXTRA = "stateRememberExtra";
	public static final String STATE_LIVE_EXTRA = "stateLiveExtra";

	public static final int STATE_LIVE = 0;
	public static final int STATE_REMEMBER = 1;

	/**
	 * Fixed id that lets the fragment transaction target the frame built in code.
	 */
	private static final int CONTENT_VIEW_ID = 10101010;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frameLayout = new FrameLayout(getApplicationContext());
		frameLayout.setId(CONTENT_VIEW_ID);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		frameLayout.setLayoutParams(params);
		frameLayout.setBackgroundColor(getResources().getColor(R.color.gray_4));
		setContentView(frameLayout);

		getSupportActionBar().setTitle(R.string.favorite_events);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_action_myevents);

		Bundle bundle = getIntent().getExtras();
		// STATE_LIVE_EXTRA takes priority, falling back to STATE_REMEMBER_EXTRA and then 0. For
		// example, extras holding only STATE_REMEMBER_EXTRA = 1 give state 1 and the remember
		// list.
		int state = bundle.getInt(STATE_LIVE_EXTRA, bundle.getInt(STATE_REMEMBER_EXTRA));

		// Adds the fragment only on first creation; after recreation the fragment manager restores
		// it.
		if (savedInstanceState == null) {
			SherlockFragment listFragment = null;
			// Any state other than STATE_LIVE opens the remember list.
			if (state == STATE_LIVE) {
				listFragment = ContentFavoriteLiveListFragment.createInstance(getIntent().getExtras());
			} else {
				listFragment = ContentFavoriteRememberListFragment.createInstance(getIntent().getExtras());
			}
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(CONTENT_VIEW_ID, listFragment);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.commit();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = true;
		
		switch (item.getItemId()) {
		// Up finishes the activity and returns false.
		case android.R.id.home:
			super.finish();
			result = false;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result;
	}
}
