/*
 * Lists a shopping template's items grouped into category sections and, when one is chosen, starts
 * a purchase. It asks ShoppingComponent for a cart, adds the item with quantity 1, saves the cart,
 * and then opens the form pager, the rules screen or checkout, depending on what the saved cart
 * holds. The cart arrives through done, since this class is the UpdateUIDelegate, and each save
 * answers through a ShoppingDelegate. selectedShoppingTemplateItemVO carries the chosen item
 * through these callbacks and into the launched screens, and onActivityResult moves the chain on
 * from forms to rules to checkout.
 */
package br.com.brivavio.mobilesolution.component.shopping;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentDetailActivity;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingCartItemVO;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingCartVO;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingTemplateItemVO;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingTemplateVO;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.uikit.pages.XDSFormPagesActivity;
import br.com.brivavio.mobilesolution.uikit.section.SectionedAdapter;
import br.com.brivavio.mobilesolution.uikit.utils.NumberUtils;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;
import br.com.brivavio.mobilesolution.uikit.view.SavedStateWrapper;

import com.actionbarsherlock.app.SherlockListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NominalCartActivity extends ComponentDetailActivity implements AdapterView.OnItemClickListener, UpdateUIDelegate, NominalCartListAdapter.OnCustomValueChangeListener {

	/**
	 * Used both as request codes for launched screens and as values of the "result" extra read in
	 * onActivityResult; checkout is also launched with RESULT_RULES.
	 */
	public static final int RESULT_FORM = 1;
	public static final int RESULT_RULES = 2;

	private ShoppingTemplateVO shoppingTemplateVO;
	private ShoppingComponent shoppingComponent;
	private ShoppingCartVO shoppingCartVO;
	private SectionedAdapter adapter;
	private String componentDefinitionCode;
	private SherlockListFragment listFragment;
	private Handler handler = new Handler();
	/**
	 * The item being bought. A row tap or price change sets it, and done, the rules check and the
	 * launched screens all read it, so it must still hold that item when the cart arrives.
	 */
	private ShoppingTemplateItemVO selectedShoppingTemplateItemVO;
	/**
	 * The template map's values copied into a list so they can be sorted for the sections.
	 */
	private ArrayList<ShoppingTemplateItemVO> items;

	/**
	 * Registered in onCreate and unregistered in onDestroy; its broadcast finishes this activity.
	 */
	private final BroadcastReceiver removeFromStackReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.shopping_cart_nominal_view);

		registerReceiver(removeFromStackReceiver, new IntentFilter("br.com.brivavio.mobilesolution.component.shopping.RemoveFromStackPaymentFinish"));

		// The launching intent must carry these extras. bannerUrl and contentId belong to the base
		// activity and are passed on to every screen opened later.
		Bundle bundle = getIntent().getExtras();
		bannerUrl = bundle.getString("bannerUrl");
		contentId = bundle.getLong("contentId");
		componentDefinitionCode = bundle.getString("componentDefinitionCode");
		shoppingTemplateVO = (ShoppingTemplateVO) bundle.getSerializable("shoppingTemplateVO");

		listFragment = (SherlockListFragment) getSupportFragmentManager().findFragmentById(R.id.cartNominalListFragment);
		super.setBannerContainer((AsyncImageViewGroup) findViewById(R.id.cartNominalContentBannerImageViewContainer));

		((Button) findViewById(R.id.cartNominalButton)).setVisibility(View.GONE);

		// This activity is passed as the delegate, so the cart requested later comes back through
		// done.
		shoppingComponent = new ShoppingComponent(this, componentDefinitionCode, contentComponentId, contentId, this);
		items = new ArrayList<ShoppingTemplateItemVO>(shoppingTemplateVO.getItems().values());

		// A header reuses the recycled TextView when one is given. Rows come from the per-category
		// adapters added as sections below.
		adapter = new SectionedAdapter() {

			@SuppressLint("InflateParams")
			@Override
			protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {

				TextView result = (TextView) convertView;

				if (convertView == null) {
					result = (TextView) getLayoutInflater().inflate(R.layout.list_section_header, null);
				}

				result.setText(caption);

				return result;
			}
		};
		
		// Sorting by category order first makes getCategories, which keeps first-seen order, list
		// sections in that order. Category orders 2, 1, 2 for categories B, A, B give sections A
		// then B.
		Collections.sort(items, new Comparator<ShoppingTemplateItemVO>() {

			@Override
			public int compare(ShoppingTemplateItemVO item1, ShoppingTemplateItemVO item2) {

				Integer categoryOrder1 = item1.getCategoryOrderBy();
				Integer categoryOrder2 = item2.getCategoryOrderBy();
				return categoryOrder1.compareTo(categoryOrder2);
			}
		});

		List<String> categories = getCategories();
		for (String category : categories) {

			List<ShoppingTemplateItemVO> itemsbyCategory = getItemsbyCategory(category);
			// Within a section, items sort by their own order. Each section gets its own adapter,
			// with this activity told of custom price changes.
			Collections.sort(itemsbyCategory, new Comparator<ShoppingTemplateItemVO>() {

				@Override
				public int compare(ShoppingTemplateItemVO item1, ShoppingTemplateItemVO item2) {

					Integer order1 = item1.getOrderBy();
					Integer order2 = item2.getOrderBy();
					return order1.compareTo(order2);
				}
			});

			NominalCartListAdapter nominalCartListAdapter = new NominalCartListAdapter(this,
					itemsbyCategory, true, false, true);
			nominalCartListAdapter.setOnCustomValueChangeListener(this);
			adapter.addSection(category, nominalCartListAdapter);
		}

		listFragment.setListAdapter(adapter);
		listFragment.setListShown(true);
		listFragment.getListView().setOnItemClickListener(this);
		
		// A template message, when there is one, is shown once the list is in place.
		if(shoppingTemplateVO.getMessageAfterItemsDidShow() != null){
			showDialog();
		}
	}

	/**
	 * Distinct categories in the order they first appear among the sorted items; contains compares
	 * with equals.
	 */
	private List<String> getCategories() {

		List<String> categories = new ArrayList<String>();

		if (items == null || items.size() == 0) {
			return categories;
		}

		for (ShoppingTemplateItemVO shoppingTemplateItemVO : items) {
			if (!categories.contains(shoppingTemplateItemVO.getCategory())) {
				categories.add(shoppingTemplateItemVO.getCategory());
			}
		}
		return categories;
	}

	/**
	 * Items whose category equals the given one, in their category-sorted order.
	 */
	private List<ShoppingTemplateItemVO> getItemsbyCategory(String category) {

		List<ShoppingTemplateItemVO> carts = new ArrayList<ShoppingTemplateItemVO>();

		if (items == null || items.size() == 0) {
			return carts;
		}

		for (ShoppingTemplateItemVO shoppingTemplateItemVO : items) {
			if (shoppingTemplateItemVO.getCategory().equals(category)) {
				carts.add(shoppingTemplateItemVO);
			}
		}
		return carts;
	}

	private void showDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(shoppingTemplateVO.getTitle());
        builder.setMessage(shoppingTemplateVO.getMessageAfterItemsDidShow());
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

		// The position counts within the sectioned adapter, headers included, so the item comes
		// from that adapter and not from a section.
		selectedShoppingTemplateItemVO = (ShoppingTemplateItemVO) this.adapter.getItem(position);

		// A custom-price item that still lacks a valid price asks for one instead of buying. With
		// custom enabled at 1 and a minimum of 5, a price of 0 or 3 opens the dialog, while 7 buys
		// at once.
		if(selectedShoppingTemplateItemVO.getUnitPriceCustomEnabled() != null 
				&& selectedShoppingTemplateItemVO.getUnitPriceCustomEnabled() == 1 
				&& selectedShoppingTemplateItemVO.getUnitPrice() != null
				&& (selectedShoppingTemplateItemVO.getUnitPrice() == 0 ||
				(selectedShoppingTemplateItemVO.getUnitPrice() < selectedShoppingTemplateItemVO.getUnitPriceCustomMinimum()))){
			
			// The row's price field gives the dialog its first text and layout params and takes
			// the accepted value.
			EditText editText = (EditText) v.findViewById(R.id.shoppingCartNominalItemCustomPriceEditText);
			showCustomPriceDialog(editText, getString(R.string.shooping_cart_min_value_error));
		}else {
			proccessShoppingTemplateItemSelected();
		}
	}
	
	/**
	 * newValue is not read; the price is already stored on the item, so only the selection and the
	 * purchase remain.
	 */
	@Override
	public void onChange(ShoppingTemplateItemVO shoppingTemplateItemVO, double newValue) {

		selectedShoppingTemplateItemVO = shoppingTemplateItemVO;
		proccessShoppingTemplateItemSelected();
	}

	/**
	 * The waiting dialog is shown through the Handler, and the cart request then answers in done,
	 * whose save callback dismisses it.
	 */
	private void proccessShoppingTemplateItemSelected() {

		handler.post(new Runnable() {

			public void run() {

				showProgressDialog(getString(R.string.waiting), null);
			}
		});

		shoppingComponent.getShoppingCartVOBuying(shoppingTemplateVO.getShoppingTemplateid());

	}

	@Override
	public void done(Object result) {

		// Adds the selected item with quantity 1 to the cart that was fetched, then saves it.
		shoppingCartVO = (ShoppingCartVO) result;

		shoppingCartVO.addItemNominal(new ShoppingCartItemVO(selectedShoppingTemplateItemVO, new Double(1)));

		shoppingComponent.updateShoppingCart(shoppingCartVO, new ShoppingComponent.ShoppingDelegate() {

			@Override
			public void didServiceCompleted(Object result) {

				shoppingCartVO = (ShoppingCartVO) result;
				
				// Forms come first, then a rule on the saved cart or the item, otherwise checkout.
				// The progress dialog is dismissed through the Handler after the next screen is
				// started.
				if (shoppingCartVO.getFormVOList() != null && shoppingCartVO.getFormVOList().size() > 0) {

					openFormPager();

				}else if (shoppingCartVO.getRule() != null || selectedShoppingTemplateItemVO.getRule() != null) {

					openRules();

				} else {
					
					openDelivery();
				}

				handler.post(new Runnable() {

					@Override
					public void run() {

						dismissProgressDialog();
					}
				});
			}
		});	
	}

	/**
	 * Shows a numeric field copied from the row's field, with errorMessage shown when it isn't
	 * null. OK keeps a value only if it is strictly above the minimum and otherwise opens a new
	 * dialog with the minimum put in for #VALOR; with a minimum of 5, entering 5 reopens and 6
	 * buys.
	 */
	public void showCustomPriceDialog(final EditText editText, String errorMessage) {

		// Captured now, so the OK handler keeps this item even if the selection changes.
		final ShoppingTemplateItemVO shoppingTemplateItemVO = selectedShoppingTemplateItemVO;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.shopping_cart_custom_value_label);

		final EditText view = new EditText(this);
		// The number class without the decimal flag keeps input to whole numbers, which
		// Double.valueOf then parses.
		view.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		view.setInputType(InputType.TYPE_CLASS_NUMBER);
		view.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// The row field's own params object is reused for the dialog field.
		view.setLayoutParams(editText.getLayoutParams());
		view.setText(editText.getText());
		view.setEms(10);
		view.setFocusable(true);
		view.setHint(R.string.shopping_cart_value_label);
		view.setHintTextColor(ColorStateList.valueOf(Color.LTGRAY));
		view.setFocusableInTouchMode(true);

		
		if (errorMessage != null) {
			view.setError(errorMessage);
		}
		// Asks for the soft keyboard for the field before the dialog is shown.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);

		builder.setView(view);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				// An empty field changes nothing. The row text and the item's price are updated
				// only for an accepted value.
				String text = view.getText().toString();
				if (text.length() == 0) {
					return;
				}
				double value = Double.valueOf(text);
				
				// An accepted value is copied to the row, stored as the unit price, and bought
				// through onChange.
				if(value > shoppingTemplateItemVO.getUnitPriceCustomMinimum()){
					editText.setText(view.getText());
					shoppingTemplateItemVO.setUnitPrice(value);
					onChange(shoppingTemplateItemVO, value);			
				}else{
					String errorMessage = getString(R.string.shooping_cart_min_value_error);
					errorMessage = errorMessage.replace("#VALOR", NumberUtils.formatDefaultCurrencyWithSymbol(shoppingTemplateItemVO.getUnitPriceCustomMinimum()));
					showCustomPriceDialog(editText, errorMessage);
				}
			}
		});

		// Cancel only closes the dialog and changes nothing.
		builder.setNegativeButton(R.string.do_cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.create().show();
	}
	
	/**
	 * Passes the cart's forms to the pager, naming the template and the cart by id; the pager is
	 * launched with request code RESULT_FORM.
	 */
	private void openFormPager() {

		Intent intent = new Intent(getApplicationContext(), XDSFormPagesActivity.class);
		intent.putExtra("bannerUrl", bannerUrl);
		intent.putExtra("contentId", contentId);
		intent.putExtra("componentDefinitionCode", componentDefinitionCode);


		intent.putExtra("componentIconDrawableBytes", componentIconDrawableBytes);
		intent.putExtra("urlNewComponent", "");

		intent.putExtra("entityTemplate", "ShoppingTemplate");
		intent.putExtra("entityTemplateId", shoppingCartVO.getShoppingTemplateId());
		intent.putExtra("entityAnswer", "ShoppingCart");
		intent.putExtra("entityAnswerId", shoppingCartVO.getShoppingCartId());

		intent.putExtra("backgroundColor", 0);
		
		intent.putExtra("formVOList", new SavedStateWrapper("formVOList", shoppingCartVO.getFormVOList()));

		startActivityForResult(intent, RESULT_FORM);
	}
	
	/**
	 * Opens the rules screen with the template and the selected item.
	 */
	private void openRules() {

		Intent intent = new Intent(getApplicationContext(), XDSRulesActivity.class);

		intent.putExtra("bannerUrl", bannerUrl);
		intent.putExtra("contentId", contentId);
		intent.putExtra("componentDefinitionCode", componentDefinitionCode);
		intent.putExtra("shoppingTemplateVO", shoppingTemplateVO);
		intent.putExtra("shoppingTemplateItemVO", selectedShoppingTemplateItemVO);
		intent.putExtra("componentIconDrawableBytes", componentIconDrawableBytes);

		startActivityForResult(intent, RESULT_RULES);
	}
	
	/**
	 * Opens checkout with the saved cart, the template and the selected item.
	 */
	private void openDelivery() {

		Intent intent = new Intent(getApplicationContext(), XDSShoppingCheckOutActivity.class);

		intent.putExtra("bannerUrl", bannerUrl);
		intent.putExtra("contentId", contentId);
		intent.putExtra("componentDefinitionCode", componentDefinitionCode);
		intent.putExtra("componentIconDrawableBytes", componentIconDrawableBytes);

		intent.putExtra("shoppingCartVO", shoppingCartVO);
		intent.putExtra("shoppingTemplateVO", shoppingTemplateVO);
		intent.putExtra("shoppingTemplateItemVO", selectedShoppingTemplateItemVO);
		

		startActivityForResult(intent, RESULT_RULES);
	}
	
	/**
	 * Moves on by the "result" extra, not the request code. No data does nothing, and a missing
	 * extra counts as RESULT_FORM. After forms come rules; after rules the cart is saved again and
	 * checkout opens through the Handler. Data with result 2 saves and then opens checkout, and
	 * data with no extra opens rules.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {

			int code = data.getIntExtra("result", NominalCartActivity.RESULT_FORM);

			if (code == NominalCartActivity.RESULT_FORM) {

				openRules();

			} else if (code == NominalCartActivity.RESULT_RULES) {

				showProgressDialog(getString(R.string.waiting), getString(R.string.shopping_waiting));
				shoppingComponent.updateShoppingCart(shoppingCartVO, new ShoppingComponent.ShoppingDelegate() {

					@Override
					public void didServiceCompleted(Object result) {

						ShoppingCartVO shoppingCartVO = (ShoppingCartVO) result;
						NominalCartActivity.this.shoppingCartVO = shoppingCartVO;

						handler.post(new Runnable() {

							@Override
							public void run() {

								dismissProgressDialog();
								
								openDelivery();
							}
						});
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {

		// Unregisters before super.onDestroy, pairing the registration made in onCreate.
		unregisterReceiver(removeFromStackReceiver);

		super.onDestroy();
	}
}
