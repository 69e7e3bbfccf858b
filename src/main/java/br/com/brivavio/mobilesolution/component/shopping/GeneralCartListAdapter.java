/*
 * Backs a list of shopping template items, one row per item showing description, price, quantity,
 * a cart icon and an optional information icon. getView binds each row and attaches a Tag holding
 * the row's item and views to each icon. onClick sends taps on the information icon to a message
 * dialog and any other tap to a single-choice quantity dialog. A choice is written straight into
 * the item, the row's text and icon, and selectedQuantity; getItensWithQuantity later collects the
 * items whose quantity is above zero.
 */
package br.com.brivavio.mobilesolution.component.shopping;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingTemplateItemVO;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * Lists template items in rows, each with its own quantity, picked from a 0 to 20 list.
 */
public class GeneralCartListAdapter extends BaseAdapter implements View.OnClickListener {


	private Context context;
	private List<ShoppingTemplateItemVO> items;
	/**
	 * A choice's index equals its quantity, so index 3 means 3. The item's current quantity, cast
	 * to int, is passed as the checked index.
	 */
	private CharSequence[] amount = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20"};
	private boolean showInfo;
	/**
	 * The last value picked in any row's dialog, shared by all rows; it starts at the
	 * constructor's initialQuantity.
	 */
	private int selectedQuantity = 0;


	public GeneralCartListAdapter(Context context, List<ShoppingTemplateItemVO> items, int initialQuantity, boolean showInfo) {

		this.context = context;
		this.items = items;
		this.showInfo = showInfo;
		this.selectedQuantity = initialQuantity;
	}


	@Override
	public int getCount() {

		// A null list counts as empty, so no rows are shown.
		if (items == null || items.size() <= 0) {
			return 0;
		}

		return items.size();
	}


	@Override
	public ShoppingTemplateItemVO getItem(int position) {

		return items.get(position);
	}


	@Override
	public long getItemId(int position) {

		// Every row reports id 0.
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Rows are inflated once and then recycled. The holder keeps the child views, and
		// listeners are attached only at inflation because the listener is this adapter for every
		// row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.shopping_cart_general_list_item, null);
			holder = new ViewHolder();

			holder.description = (TextView) convertView.findViewById(R.id.shoppingCartGeneralItemDescriptionTextView);
			holder.price = (TextView) convertView.findViewById(R.id.shoppingCartGeneralItemPriceTextView);
			holder.information = (ImageView) convertView.findViewById(R.id.shoppingCartGeneralItemInfoImageView);
			holder.quantity = (TextView) convertView.findViewById(R.id.shoppingCartGeneralItemQuantityTextView);
			holder.cart = (ImageView) convertView.findViewById(R.id.shoppingCartGeneralItemCartImageView);

			holder.cart.setOnClickListener(this);
			holder.information.setOnClickListener(this);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The information tag is refreshed only while the icon is visible; when it is GONE the
		// icon takes no clicks.
		if (showInfo) {
			holder.information.setVisibility(View.VISIBLE);

			holder.information.setTag(new Tag("information", getItem(position), holder));
		} else {
			holder.information.setVisibility(View.GONE);
		}

		// The quantity is truncated to int for display, so 2.7 shows as 2. The position stored on
		// this view is what the quantity dialog uses to find the item to change.
		holder.quantity.setText("" + (int) getItem(position).getQuantity());
		holder.quantity.setTag(position);
		// Rebinding a recycled row replaces this tag, so a later dialog acts on the row's current
		// item. The add icon marks zero and the put icon any other quantity.
		holder.cart.setTag(new Tag("cart", getItem(position), holder));
		if ((int) getItem(position).getQuantity() == 0) {
			holder.cart.setImageResource(R.drawable.ic_cart_add);
		} else {
			holder.cart.setImageResource(R.drawable.ic_cart_put);
		}

		// A new formatter is made for each row, with locale grouping and exactly two decimals. The
		// currency symbol is prepended by hand, so under a US locale 1234.5 shows as "$ 1,234.50".
		NumberFormat numberFormat = NumberFormat.getInstance();
		Currency currency = Currency.getInstance(Locale.getDefault());
		numberFormat.setCurrency(currency);
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setMinimumFractionDigits(2);

		holder.description.setText(getItem(position).getDescriptionItem());
		holder.price.setText(currency.getSymbol() + " " + numberFormat.format(getItem(position).getUnitPrice()));

		return convertView;
	}

	@Override
	public void onClick(View v) {

		// Both icons share this listener; it branches on the view id, not on the Tag key.
		v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.view_click));

		if (v.getId() == R.id.shoppingCartGeneralItemInfoImageView) {
			onCreateInformationDialog((GeneralCartListAdapter.Tag) v.getTag());
		} else {
			onCreateQuantityChoiceDialog((GeneralCartListAdapter.Tag) v.getTag());
		}

	};

	/**
	 * Builds and shows the picker and returns it. A pick applies at once and dismisses, with no
	 * confirm button. Picking index 3 sets selectedQuantity to 3, shows the put icon and "3", and
	 * sets the item at the quantity view's stored position to 3.
	 */
	public Dialog onCreateQuantityChoiceDialog(final Tag tag) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Selecione a quantidade").setSingleChoiceItems(amount, (int) tag.item.getQuantity(), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						selectedQuantity = which;
						if (selectedQuantity == 0) {
							tag.holder.cart.setImageResource(R.drawable.ic_cart_add);
						} else {
							tag.holder.cart.setImageResource(R.drawable.ic_cart_put);
						}
						tag.holder.quantity.setText("" + selectedQuantity);

						// The item is found through the position tag, which the same getView call
						// that set tag.item stored on this row's quantity view.
						final int position = (Integer) tag.holder.quantity.getTag();
						ShoppingTemplateItemVO item = items.get(position);
						item.setQuantity(selectedQuantity);

						dialog.dismiss();
					}
				});
		AlertDialog as = builder.create();
		as.show();
		return as;
	}

	public Dialog onCreateInformationDialog(final Tag tag) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Shows the item's general information with an OK button that only dismisses.
		builder.setTitle(R.string.ticket_detail_title).setMessage(tag.item.getGeneralInformation()).setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
		AlertDialog as = builder.create();
		as.show();
		return as;
	}

	/**
	 * This is the last pick from any row, not a total; the chosen items come from
	 * getItensWithQuantity.
	 */
	public int getSelectedQuantity() {

		return selectedQuantity;
	}

	public void setItems(List<ShoppingTemplateItemVO> items) {

		// The list is replaced without notifying the list; rows refresh only after
		// notifyDataSetChanged.
		this.items = items;
	}

	/**
	 * Filters on the quantity stored in each item, so it reflects dialog picks and any quantity
	 * set earlier. A null list throws NullPointerException here, while getCount treats it as
	 * empty.
	 */
	public List<ShoppingTemplateItemVO> getItensWithQuantity(){
		
		List<ShoppingTemplateItemVO> selecteds = new ArrayList<ShoppingTemplateItemVO>();
		for (ShoppingTemplateItemVO shoppingTemplateItemVO : this.items) {
			if (shoppingTemplateItemVO.getQuantity() > 0) {
				selecteds.add(shoppingTemplateItemVO);
			}
		}
		return selecteds;
	}

	/**
	 * Child views of one row, kept as the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {

		public TextView description;
		public TextView price;
		public TextView quantity;
		public ImageView information;
		public ImageView cart;
	}

	/**
	 * Attached to an icon to carry the item and holder from the row's latest bind into the
	 * dialogs.
	 */
	class Tag {

		public ShoppingTemplateItemVO item;
		public ViewHolder holder;
		public String key;

		public Tag(String key, ShoppingTemplateItemVO item, ViewHolder holder) {

			this.item = item;
			this.holder = holder;
			this.key = key;
		}
	}
}
