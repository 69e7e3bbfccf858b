/*
 * Binds delivery options to rows with their term, a price with a currency symbol, and a radio
 * button. The selection is kept in two places: the mSelectedItem field and each item's selected
 * flag, both updated while rows are bound. Checking a radio button clears every flag, flags that
 * button's item and rebinds all rows through notifyDataSetChanged, which moves the checks to
 * match. getSelectedItem reads the flags, not the field.
 */
package br.com.brivavio.mobilesolution.component.shopping;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingTemplateDeliveryVO;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class ShoppingCartDeliveryTypesListAdapter extends BaseAdapter
{

    /**
     * Caches the row's views so a recycled convertView is bound without another lookup.
     */
    class ViewHolder
    {
        public TextView description;
        public TextView price;
        public RadioButton radioButton;
    }

    private Context mContext;

    private List<ShoppingTemplateDeliveryVO> mItems;

    private LayoutInflater mInflater;

    /**
     * The constructor's value is matched to rows by delivery type id, not by identity, and is
     * replaced by the matching list item when that row is bound.
     */
    private ShoppingTemplateDeliveryVO mSelectedItem;

    public ShoppingCartDeliveryTypesListAdapter(Context context, List<ShoppingTemplateDeliveryVO> items,
            ShoppingTemplateDeliveryVO selectedItemId)
    {
        mContext = context;
        mItems = items;
        mInflater = LayoutInflater.from(mContext);
        mSelectedItem = selectedItemId;
    }

    @Override
    public int getCount()
    {
        // A null list counts as zero rows.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public ShoppingTemplateDeliveryVO getItem(int position)
    {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The delivery type id serves as the row id, and getView compares the selection against
        // it.
        return getItem(position).getDeliveryTypeId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.shopping_cart_delivery_type_item, null);
            holder = new ViewHolder();
            holder.description = (TextView) convertView
                    .findViewById(R.id.shoppingCartDeliveryTypeDescriptionTextView);
            holder.price = (TextView) convertView.findViewById(R.id.shoppingCartDeliveryTypeValueTextView);
            holder.radioButton = (RadioButton) convertView
                    .findViewById(R.id.shoppingCartDeliveryTypeRadioButton);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        final ShoppingTemplateDeliveryVO item = getItem(position);

        // Formatted with the default locale and exactly two decimals; for example, 12.5 under an
        // en-US default shows "$ 12.50".
        NumberFormat nf = NumberFormat.getInstance();
        Currency currency = Currency.getInstance(Locale.getDefault());
        nf.setCurrency(currency);
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);

        holder.description.setText(item.getTermDelivery());
        holder.price.setText(new StringBuilder(String.valueOf(currency.getSymbol())).append(" ").append(nf.format(item.getPrice()))
                .toString());
        // The button carries its item so the check listener can read it from the button instead of
        // from a captured position.
        holder.radioButton.setTag(item);

        // Binding marks the selection: the matching row is checked and flagged, every other row
        // is not. With no selection yet, the first row becomes the selected one.
        if (mSelectedItem != null)
        {
            // Ids are compared, so a selection object that is not in the list still selects the
            // row with the same delivery type id.
            if (mSelectedItem.getDeliveryTypeId() == getItemId(position))
            {
                holder.radioButton.setChecked(true);
                mSelectedItem = item;
                mSelectedItem.setSelected(true);
            }
            else
            {
                holder.radioButton.setChecked(false);
                item.setSelected(false);
            }
        }
        else
        {
            // With no selection, row 0 is checked and becomes the selection.
            if (position == 0)
            {
                holder.radioButton.setChecked(true);
                mSelectedItem = item;
                mSelectedItem.setSelected(true);
            }
            else
            {
                holder.radioButton.setChecked(false);
                mSelectedItem = null;
                item.setSelected(false);
            }
        }

        // Replaced on every bind so a recycled button reports its current item. A checked button
        // makes its item the selection, and binding again moves the flags and the other buttons.
        holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Unchecking is ignored; only a newly checked button changes the selection.
                if (isChecked)
                {
                    for (ShoppingTemplateDeliveryVO other : mItems)
                    {
                        other.setSelected(false);
                    }
                    mSelectedItem = (ShoppingTemplateDeliveryVO) buttonView.getTag();
                    mSelectedItem.setSelected(true);
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    /**
     * Returns the first item whose selected flag is set, or null when none is; the list must not
     * be null.
     */
    public ShoppingTemplateDeliveryVO getSelectedItem()
    {
        for (ShoppingTemplateDeliveryVO shoppingTemplateDeliveryVO : mItems)
        {
            if (shoppingTemplateDeliveryVO.isSelected())
            {
                return shoppingTemplateDeliveryVO;
            }
        }

        return null;
    }

}
