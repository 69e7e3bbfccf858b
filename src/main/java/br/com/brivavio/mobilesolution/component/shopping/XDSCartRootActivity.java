/*
 * Lists the shopping templates and their ticket entries, and opens the matching screen on tap.
 * `onResume` asks the service for fresh data and starts the cached file read. Both results arrive
 * in `done`, which may run off the UI thread, so every list change is posted to `handler`. A
 * broadcast sent after a successful payment shows the returned message and reloads. The receiver
 * is registered in `onCreate` and unregistered in `onDestroy`.
 */
package br.com.brivavio.mobilesolution.component.shopping;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import br.com.brivavio.mobilesolution.component.ComponentListActivity;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingCartVO;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

public class XDSCartRootActivity extends ComponentListActivity {

	private ShoppingComponent shoppingComponent;

	private List<XDSCartRootOption> carts;

	private ShoppingComponent.ShoppingComponentWrapper wrapper;

	private ShoppingCartListAdapter adapter;

	/**
	 * Expects the intent to carry a ShoppingCartVO under the "shoppingCartVO" extra.
	 */
	private final BroadcastReceiver transactionPaymentSuccessfullyReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			 
			ShoppingCartVO shoppingCartVO = (ShoppingCartVO) intent.getSerializableExtra("shoppingCartVO");
			
			new AlertDialog.Builder(XDSCartRootActivity.this)
			               .setTitle(R.string.ticket_generated_title)
			               .setMessage(shoppingCartVO.getMessageAfterTicketsDidGenerate())
			               .setPositiveButton(R.string.ok_label, null)
			               .show();
			
			// Reloads with the progress indicator so the list reflects the newly generated
			// tickets.
			loadData(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Bundle bundle = getIntent().getExtras();
		contentId = bundle.getLong("contentId");
		contentComponentId = bundle.getLong("contentComponentId");
		bannerUrl = bundle.getString("bannerUrl");
		componentName = bundle.getString("componentName");
		componentDefinitionCode = bundle.getString("componentDefinitionCode");

		// The component is assigned before `super.onCreate`, so the base class already has it when
		// its own `onCreate` runs.
		this.component = new ShoppingComponent(this, this.componentDefinitionCode, this.contentComponentId, this.contentId, XDSCartRootActivity.this);
		shoppingComponent = (ShoppingComponent) this.component;

		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.shopping_main);

		registerReceiver(transactionPaymentSuccessfullyReceiver, new IntentFilter(ShoppingComponent.TRANSACTION_PAYMENT_SUCCESSFULLY));

		super.setListFragment((SherlockListFragment) getSupportFragmentManager().findFragmentById(R.id.shoppingListFragment));
		super.setBannerContainer((AsyncImageViewGroup) findViewById(R.id.shoppingContentBannerImageViewContainer));
	}

	@Override
	protected void onResume() {
		super.onResume();

		loadData(false);

		// The cached copy is shown only if the service reply has not already arrived.
		shoppingComponent.initializeShoppingComponentVO();
	}

	/**
	 * With `showProgress` the list is hidden until `updateUI` or the empty branch of `done` shows
	 * it again.
	 */
	private void loadData(boolean showProgress) {
		((ShoppingComponent) this.component).getShoppingComponent();

		if (showProgress) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (listFragment != null && listFragment.isAdded()) {
						listFragment.setListShown(false);
					}
				}
			});
		}
	}

	private void updateUI() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (listFragment != null && listFragment.isAdded()) {
					// The adapter is built once and then refilled. The empty branch of `done` sets
					// it to null, so the next non-empty load builds a new one.
					if (adapter == null) {
						adapter = new ShoppingCartListAdapter(getApplicationContext(), carts, wrapper.shoppingComponentVO);
						listFragment.setListAdapter(adapter);
					} else {
						adapter.setCarts(wrapper.shoppingComponentVO, carts);
						adapter.notifyDataSetChanged();
					}

					listFragment.setListShown(true);
				}
			}
		});

	}

	@Override
	public void done(Object data) {
		super.done(data);
		wrapper = (ShoppingComponent.ShoppingComponentWrapper) data;

		this.carts = wrapper.carts;

		// No entries: drop the adapter and show the "tickets empty" text in place of the list.
		if (this.carts == null || this.carts.size() == 0) {
			if (this.carts == null || this.carts.size() == 0) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (listFragment != null && listFragment.isAdded()) {
							listFragment.setListAdapter(null);
							adapter = null;
							listFragment.setListShown(true);
							listFragment.setEmptyText(getString(R.string.tickets_empty));
						}
					}
				});
			}

		} else {
			updateUI();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {

		Intent intent = new Intent();
		intent.putExtra("bannerUrl", this.bannerUrl);
		intent.putExtra("contentId", this.contentId);
		intent.putExtra("componentName", this.componentName);
		intent.putExtra("componentDefinitionCode", this.componentDefinitionCode);
		intent.putExtra("componentIconDrawableBytes", componentIconDrawableBytes);

		// Positions follow the pairing built by the component: even is a template entry, odd is
		// its ticket entry. For example, position 3 is the ticket entry of the second template.
		XDSCartRootOption xdsCartRootOption = carts.get(postion);

		if (postion % 2 == 0) {
			// Nominal templates open NominalCartActivity; all others open XDSGeneralActivity.
			if (xdsCartRootOption.shoppingTemplateVO.getNominalShopping() == true) {
				intent.setClass(getApplicationContext(), NominalCartActivity.class);
			} else {
				intent.setClass(getApplicationContext(), XDSGeneralActivity.class);
			}

			intent.putExtra("shoppingTemplateVO", xdsCartRootOption.shoppingTemplateVO);

			startActivity(intent);
		} else {

			int ticketsCount = 0;

			// A null ticket list counts as zero, which leads to the template's "not available"
			// toast.
			if (xdsCartRootOption.shoppingTemplateVO.getTicketsCount() == null) {
				ticketsCount = 0;
			} else {
				ticketsCount = xdsCartRootOption.shoppingTemplateVO.getTicketsCount().size();
			}

			if (ticketsCount > 0) {

				intent.setClass(getApplicationContext(), XDSTicketsActivity.class);
				intent.putExtra("shoppingTemplateVO", xdsCartRootOption.shoppingTemplateVO);

				startActivity(intent);
			} else {
				Toast.makeText(XDSCartRootActivity.this, xdsCartRootOption.shoppingTemplateVO.getTicketNotAvailableMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {

		// Items are matched by their order value, not their id. Order 1 shows a spinner in the
		// item and reloads with progress.
		switch (item.getOrder()) {
		case 1:

			item.setActionView(R.layout.sherlock_ics_progress_bar);
			loadData(true);
			break;
		}

		return true;
	}

	@Override
	protected void onDestroy() {

		unregisterReceiver(transactionPaymentSuccessfullyReceiver);

		super.onDestroy();
	}
}
