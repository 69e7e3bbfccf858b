/*
 * Shows the shopping template's items as a sectioned list, one section per category, and turns the
 * chosen quantities into a cart when the done callback arrives. onCreate sorts the items by
 * category order, collects the categories in first-seen order, and wraps each category's items,
 * sorted by their own order, in a GeneralCartListAdapter section. The button asks the shopping
 * component for a buying cart, and done takes a cart result. done fills that cart from every
 * section's items with a quantity and then opens the form pager, opens the rules, or updates the
 * cart. Results from those screens come back through onActivityResult, and a completed update
 * opens delivery. A broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * closes the screen.
 */
package br.com.brivavio.mobilesolution.component.shopping;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingCartItemVO;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingCartVO;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingTemplateItemVO;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingTemplateVO;
import br.com.brivavio.mobilesolution.uikit.section.SectionedAdapter;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The Class XDSGeneralActivity.
 */
public class XDSGeneralActivity extends XDSShoppingBaseActivity implements View.OnClickListener, MenuItem.OnMenuItemClickListener{

	/** The listFragment. */
	private SherlockListFragment listFragment;

	/** The adapter. */
	private SectionedAdapter adapter;

	/** The items. */
	private ArrayList<ShoppingTemplateItemVO> items;

	/**
	 * Values read from the "result" extra in onActivityResult; a result intent without that extra
	 * counts as RESULT_FORM.
	 */
	public static final int RESULT_FORM = 1;
	public static final int RESULT_RULES = 2;
	
	/**
	 * Finishes this activity when a broadcast with the action registered in onCreate arrives.
	 */
	private final BroadcastReceiver removeFromStackReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			XDSGeneralActivity.this.finish();
		}
	};
	
	/*
	 * (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockFragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		//Super
		super.onCreate(savedInstanceState);

		//Setting the content
		super.setContentView(R.layout.shopping_cart_nominal_view);
		

		registerReceiver(removeFromStackReceiver,	new IntentFilter("br.com.brivavio.mobilesolution.component.shopping.RemoveFromStackPaymentFinish"));

		//Getting the extras
		Bundle bundle = getIntent().getExtras();
		// Assumes the launching intent carries extras, since getExtras returns null when there are
		// none.
		this.bannerUrl = bundle.getString("bannerUrl");
		this.contentId=bundle.getLong("contentId");
		this.componentDefinitionCode = bundle.getString("componentDefinitionCode");

		//Instantiating the item
		this.shoppingTemplateVO = (ShoppingTemplateVO) bundle.getSerializable("shoppingTemplateVO");

		this.shoppingCartVO = (ShoppingCartVO) bundle.getSerializable("shoppingCartVO");
		
		this.listFragment = (SherlockListFragment) this.getSupportFragmentManager().findFragmentById(R.id.cartNominalListFragment);
		
		//Setting the banner container
		super.setBannerContainer((AsyncImageViewGroup) this.findViewById(R.id.cartNominalContentBannerImageViewContainer));

		//Saving reference
		Button proccessItensButton = (Button)findViewById(R.id.cartNominalButton);
		proccessItensButton.setVisibility(View.VISIBLE);
		proccessItensButton.setOnClickListener(this);
		
		// Passes the inherited contentComponentId field, which this method does not assign.
		this.shoppingComponent = new ShoppingComponent(this,this.componentDefinitionCode,this.contentComponentId,this.contentId,this);
		
		// Copies the template's map values into a list so they can be sorted; the map's own
		// iteration order is not relied on.
		this.items = new ArrayList<ShoppingTemplateItemVO>(this.shoppingTemplateVO.getItems().values());
		
		this.adapter = new SectionedAdapter() {

			// Reuses convertView as the header TextView when one is given, otherwise inflates a
			// new header with no parent.
			@SuppressLint("InflateParams")
			@Override
			protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
				TextView result = (TextView) convertView;
				if (convertView == null) {
					result = (TextView)getLayoutInflater().inflate(R.layout.list_section_header, null);          
				}         
				result.setText(caption);          
				return(result);
			}
		};
		
		// Sorting by category order first makes getCategories, which keeps first-seen order,
		// return categories in that order. For example, items in B (order 2) and A (order 1)
		// become A then B, so the sections read A, B. Collections.sort is stable, so items with
		// equal category orders keep their earlier relative order.
		Collections.sort(this.items, new Comparator<ShoppingTemplateItemVO>() {
			@Override
			public int compare(ShoppingTemplateItemVO item1,
					ShoppingTemplateItemVO item2) {
				
				Integer categoryOrder1 = item1.getCategoryOrderBy();
				Integer categoryOrder2 = item2.getCategoryOrderBy();
				
				return categoryOrder1.compareTo(categoryOrder2);
			}
		});
		
		List<String> categories = getCategories();
		
		// Each category name becomes a section header caption, and its items become that section's
		// rows.
		for (final String category : categories){
			List<ShoppingTemplateItemVO> itemsbyCategory = getItemsbyCategory(category);

			// Sorts the per-category list, a new list, so this.items keeps its category ordering.
			Collections.sort(itemsbyCategory, new Comparator<ShoppingTemplateItemVO>() {
				@Override
				public int compare(ShoppingTemplateItemVO item1,
						ShoppingTemplateItemVO item2) {
					
					Integer order1 = item1.getOrderBy();
					Integer order2 = item2.getOrderBy();
					
					return order1.compareTo(order2);
				}
			});
			
			GeneralCartListAdapter nominalCartListAdapter = new GeneralCartListAdapter(this,itemsbyCategory,0,true);
			adapter.addSection(category, nominalCartListAdapter);	
		}

		this.listFragment.setListAdapter(this.adapter);
		// Shows the list instead of the fragment's progress indicator.
		this.listFragment.setListShown(true);
		
		// Shows the dialog only when the template carries an after-items message.
		if (this.shoppingTemplateVO.getMessageAfterItemsDidShow() != null){
			this.showDialog();
		}
		
	}

	/**
	 * Returns the distinct categories in first-appearance order, comparing with equals through
	 * List.contains; it returns an empty list when items is null or empty.
	 */
	private List<String> getCategories() {
		List<String> categories = new ArrayList<String>();

		if ((this.items!=null) && this.items.size() != 0){

			for (ShoppingTemplateItemVO ticket:this.items){
				if (!categories.contains(ticket.getCategory())){
					categories.add(ticket.getCategory());
				}	
			}
		}
		return categories;
	}

	/**
	 * Returns a new list of the items whose category equals the argument, in this.items order, or
	 * an empty list when items is null or empty.
	 */
	private List<ShoppingTemplateItemVO> getItemsbyCategory(String category) {
		List<ShoppingTemplateItemVO> carts = new ArrayList<ShoppingTemplateItemVO>();

		if ((this.items!=null) && this.items.size() != 0){

			for (ShoppingTemplateItemVO shoppingTemplateItemVO:this.items){
				if (shoppingTemplateItemVO.getCategory().equals(category)){
					carts.add(shoppingTemplateItemVO);
				}	
			}
		}
		return carts;
	}

	/**
	 * Clears the received cart's items and rebuilds them from the rows with a quantity in every
	 * section. With no such rows it shows an error dialog and returns early, leaving the cart
	 * empty. Otherwise, forms take priority, and a cart update is sent directly only when neither
	 * the cart nor the selected template item has a rule.
	 */
	public void done(Object result) {
		
		this.shoppingCartVO = (ShoppingCartVO) result;
		this.shoppingCartVO.setItems(null);
		
		List<Adapter> adapters = adapter.getAdapters();
		List<ShoppingTemplateItemVO> itensWithQuantity = new ArrayList<ShoppingTemplateItemVO>();
		
		for (Adapter adapter:adapters){
			// The cast holds because onCreate adds only GeneralCartListAdapter sections.
			GeneralCartListAdapter nominalCartListAdapter = (GeneralCartListAdapter)adapter;
			List<ShoppingTemplateItemVO> itens = nominalCartListAdapter.getItensWithQuantity();
			if (itens.size() > 0){
				itensWithQuantity.addAll(itens);
			}
		}
		
		if (itensWithQuantity.size() == 0){
			handler.post(new Runnable() {
				public void run() {
					showDialog(getString(R.string.waiting), getString(R.string.no_ticket_added_error));
					dismissProgressDialog();
				}
			});
			return;
		}
		
		for (ShoppingTemplateItemVO shoppingTemplateItemVO : itensWithQuantity){
			// The integer quantity is widened to double, so 3 becomes 3.0.
			this.shoppingCartVO.addItem(new ShoppingCartItemVO(shoppingTemplateItemVO,(double) shoppingTemplateItemVO.getQuantity()));
		}
		
		// selectedShoppingTemplateItemVO is an inherited field not assigned in this class.
		if (this.shoppingCartVO.getFormVOList() != null && this.shoppingCartVO.getFormVOList().size() > 0){
			this.openFormPager();
		} else if (this.shoppingCartVO.getRule() == null && (selectedShoppingTemplateItemVO == null || selectedShoppingTemplateItemVO.getRule() == null)){
			this.shoppingComponent.updateShoppingCart(this.shoppingCartVO, this);
		} else {
			this.openRules();
		}
		
		this.handler.post(new Runnable() {
			public void run() {
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Replaces the cart with the updated one returned by the component, then opens delivery.
	 */
	@Override
	public void didServiceCompleted(Object result) {
		this.dismissProgressDialog();

		this.shoppingCartVO = (ShoppingCartVO) result;
		this.openDelivery();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A null result intent does nothing, and any code other than the two constants is ignored.
		if (data != null) {

			int code = data.getIntExtra("result", RESULT_FORM);

			// The forms step leads to the rules step; the rules step leads to the cart update with
			// a progress dialog.
			if (code == RESULT_FORM){
				openRules();
			} else if (code == RESULT_RULES){
				showProgressDialog(getString(R.string.waiting), getString(R.string.shopping_waiting));
				shoppingComponent.updateShoppingCart(this.shoppingCartVO, this);	
			}
		}
	}

	@Override
	public void error(final Exception exception) {
		handler.post(new Runnable() {
			public void run() {
				dismissProgressDialog();
				showDialog(getString(R.string.waiting), exception != null ? exception.getLocalizedMessage() : null);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(removeFromStackReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// Requests a buying cart for this template, then posts the progress dialog through the
		// handler.
		this.shoppingComponent.getShoppingCartVOBuying(this.shoppingTemplateVO.getShoppingTemplateid());
		
		handler.post(new Runnable() {
			public void run() {
				showProgressDialog(getString(R.string.waiting), null);
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds one action-bar item with group, id and order all set to 1.
		menu.add(1, 1, 1, R.string.tickets_map)
		.setIcon(R.drawable.ic_action_point)
		.setOnMenuItemClickListener(this)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Dispatches on the item's order, not its id, so the order of 1 set in onCreateOptionsMenu
		// is what selects the map.
		switch (item.getOrder()){
		case 1:
			this.openMap();
			break;
		}
		return true;
	}

	private void openMap(){
		// Opens the map only for a non-null, non-empty URL; otherwise the tap does nothing but is
		// still reported as handled.
		if (this.shoppingTemplateVO!= null && this.shoppingTemplateVO.getUrlImageMapinDoor() != null && !this.shoppingTemplateVO.getUrlImageMapinDoor().equals("")){
			Intent intent = new Intent(this.getApplicationContext(),XDSTicketMapActivity.class);
			intent.putExtra("urlImagePlaceMap", this.shoppingTemplateVO.getUrlImageMapinDoor());
			startActivity(intent);
		}
	}
}
