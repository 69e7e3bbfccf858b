/*
 * Binds cart template items to list rows showing the description, a price, an optional info button
 * and an optional colour strip. In edit mode, rows whose item has the custom-price flag set to 1
 * show a price field instead of the price text. Touching that field opens a numeric dialog. A
 * value above the item's minimum is written to the field and the item, and the optional listener
 * is told; a lower value reopens the dialog with an error. The field carries its row position in
 * its tag, and the info button carries a Tag that its click handler uses to open a dialog with the
 * item's general information.
 */
package br.com.brivavio.mobilesolution.component.shopping;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingTemplateItemVO;
import br.com.brivavio.mobilesolution.uikit.utils.NumberUtils;

import java.util.List;

public class NominalCartListAdapter extends BaseAdapter implements android.view.View.OnFocusChangeListener,
        android.view.View.OnTouchListener, android.view.View.OnClickListener
{

    /**
     * Attached to a row's info button on each bind so the click handler can reach that row's item
     * without knowing its position; getView always passes "information" as the key, and the info
     * dialog reads only the item.
     */
    class Tag
    {
        public String key;
        public ShoppingTemplateItemVO item;
        public ViewHolder holder;

        public Tag(String key, ShoppingTemplateItemVO item, ViewHolder holder)
        {
            this.item = item;
            this.holder = holder;

            this.key = key;
        }
    }

    /**
     * Caches the row's child views found once at inflation so a recycled convertView can be bound
     * again without another findViewById.
     */
    class ViewHolder
    {
        public TextView description;
        public TextView price;
        public EditText customPrice;
        public ImageView information;
        public TextView indicator;
    }

    /**
     * Set only through the constructors; a flag the chosen constructor does not take stays false.
     * showInfo shows the info button, showDetail switches the price text to the quantity, unit
     * price and total, and editMode allows the custom price field.
     */
    private boolean showInfo;
    private boolean showDetail;
    private boolean editMode;

    private List<ShoppingTemplateItemVO> items;
    private Context context;

    /**
     * Optional and null until set; the dialog's OK handler checks for null before calling it.
     */
    private OnCustomValueChangeListener mOnCustomValueChangeListener;

    public NominalCartListAdapter(Context context, List<ShoppingTemplateItemVO> items, boolean showInfo)
    {
        this.context = context;
        this.items = items;
        this.showInfo = showInfo;
    }

    public NominalCartListAdapter(Context context, List<ShoppingTemplateItemVO> items, boolean showInfo,
            boolean showDetail)
    {
        this.context = context;
        this.items = items;
        this.showInfo = showInfo;
        this.showDetail = showDetail;
    }

    public NominalCartListAdapter(Context context, List<ShoppingTemplateItemVO> items, boolean showInfo,
            boolean showDetail, boolean editMode)
    {
        this.context = context;
        this.items = items;
        this.showInfo = showInfo;
        this.showDetail = showDetail;
        this.editMode = editMode;
    }

    /**
     * Returning false makes the list ask isEnabled for each row instead of treating every row as
     * enabled.
     */
    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Items with a custom price are edited in place, not selected
        ShoppingTemplateItemVO shoppingTemplateItemVO = getItem(position);
        // A row is enabled when its item exists and its custom-price flag is null or any value
        // other than 1; the check does not look at editMode, so a flagged row stays disabled even
        // when its field is hidden.
        return shoppingTemplateItemVO != null
                && (shoppingTemplateItemVO.getUnitPriceCustomEnabled() == null || shoppingTemplateItemVO
                        .getUnitPriceCustomEnabled() != 1);
    }

    @Override
    public int getCount()
    {
        // A null list counts as zero rows, so the list never asks for items that are not there.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public ShoppingTemplateItemVO getItem(int position)
    {
        // No null or range check; the list only passes positions below getCount.
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // On first inflation the adapter itself is registered as the field's touch listener and
        // the info button's click listener, once per inflated view.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.shopping_cart_nominal_item, null);
            holder = new ViewHolder();
            holder.description = (TextView) convertView
                    .findViewById(R.id.shoppingCartNominalItemDescriptionTextView);
            holder.price = (TextView) convertView.findViewById(R.id.shoppingCartNominalItemPriceTextView);
            holder.information = (ImageView) convertView
                    .findViewById(R.id.shoppingCartNominalItemInfoImageView);
            holder.customPrice = (EditText) convertView
                    .findViewById(R.id.shoppingCartNominalItemCustomPriceEditText);
            holder.indicator = (TextView) convertView
                    .findViewById(R.id.shoppingCartNominalItemReadyColorView);

            holder.customPrice.setOnTouchListener(this);
            holder.information.setOnClickListener(this);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind because a recycled field may still carry the position of the row it
        // showed before; showCustomPriceDialog reads this tag to find the item.
        holder.customPrice.setTag(Integer.valueOf(position));

        ShoppingTemplateItemVO shoppingTemplateItemVO = getItem(position);

        // The field replaces the price text only when edit mode is on and the flag is exactly 1;
        // in every other case the plain price text is shown.
        if (editMode && shoppingTemplateItemVO.getUnitPriceCustomEnabled() != null
                && shoppingTemplateItemVO.getUnitPriceCustomEnabled() == 1)
        {
            if (shoppingTemplateItemVO.getUnitPriceCustomEnabled() == 1)
            {
                Double unitPrice = shoppingTemplateItemVO.getUnitPrice();
                // A null or zero unit price leaves the field empty instead of showing 0.
                holder.customPrice.setText(unitPrice == null || unitPrice == 0 ? "" : formatNumber(unitPrice));
                holder.customPrice.setVisibility(View.VISIBLE);
                holder.price.setVisibility(View.GONE);
            }
            else
            {
                holder.customPrice.setVisibility(View.GONE);
                holder.price.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            holder.customPrice.setVisibility(View.GONE);
            holder.price.setVisibility(View.VISIBLE);
        }

        if (showInfo)
        {
            holder.information.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.information.setVisibility(View.GONE);
        }

        if (showDetail)
        {
            // Quantity is shown without decimals only when it is whole, so it matches the total.
            holder.price.setText(new StringBuilder()
                    .append(formatNumber(shoppingTemplateItemVO.getQuantity())).append(" X ")
                    .append(NumberUtils.formatDefaultCurrency(shoppingTemplateItemVO.getUnitPrice()))
                    .append(" = ")
                    .append(NumberUtils.formatDefaultCurrency(shoppingTemplateItemVO.getQuantity() * shoppingTemplateItemVO.getUnitPrice())).toString());
        }
        else
        {
            holder.price.setText(NumberUtils.formatDefaultCurrencyWithSymbol(shoppingTemplateItemVO.getUnitPrice()));
        }

        // A new Tag on every bind replaces the recycled one, so the info dialog shows the item now
        // in this row.
        holder.information.setTag(new Tag("information", shoppingTemplateItemVO, holder));
        holder.description.setText(shoppingTemplateItemVO.getDescriptionItem());

        // The strip is shown only when all three colour parts are non-null; otherwise it is
        // hidden, so a recycled row does not keep an old colour.
        if (shoppingTemplateItemVO.getTicketColorR() != null
                && shoppingTemplateItemVO.getTicketColorG() != null
                && shoppingTemplateItemVO.getTicketColorB() != null)
        {
            holder.indicator.setVisibility(View.VISIBLE);
            // Color.rgb takes each part as 0 to 255.
            holder.indicator
                    .setBackgroundColor(Color.rgb(shoppingTemplateItemVO.getTicketColorR(),
                            shoppingTemplateItemVO.getTicketColorG(), shoppingTemplateItemVO.getTicketColorB()));
        }
        else
        {
            holder.indicator.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Whole numbers drop the decimal part: 3.0 becomes "3", while 2.5 stays "2.5". Math.rint
     * returns the nearest whole value, so equality means the number has no fraction.
     */
    private static String formatNumber(double number)
    {
        return number == Math.rint(number) ? String.valueOf((long) number) : String.valueOf(number);
    }

    /**
     * Only swaps the list; the caller must call notifyDataSetChanged for the rows to redraw.
     */
    public void setItems(List<ShoppingTemplateItemVO> items)
    {
        this.items = items;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        EditText editText = (EditText) v;

        if (!hasFocus)
        {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        EditText editText = (EditText) v;

        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            showCustomPriceDialog(editText, null);

            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }

        return false;
    }

    /**
     * Builds a new dialog on every call, including the re-prompt after a rejected value. The input
     * starts with the row field's current text and shows errorMessage when it is non-null.
     */
    public void showCustomPriceDialog(final EditText editText, String errorMessage)
    {
        // Precondition: the field must carry the Integer position tag that getView sets.
        int position = (Integer) editText.getTag();

        final ShoppingTemplateItemVO shoppingTemplateItemVO = getItem(position);

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.shopping_cart_custom_value_label);

        final EditText priceInput = new EditText(context);
        priceInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        priceInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        priceInput.setLayoutParams(editText.getLayoutParams());
        priceInput.setText(editText.getText());
        priceInput.setEms(10);
        priceInput.setFocusable(true);
        priceInput.setHint(R.string.shopping_cart_value_label);
        priceInput.setHintTextColor(ColorStateList.valueOf(Color.LTGRAY));
        priceInput.setFocusableInTouchMode(true);

        if (errorMessage != null)
        {
            priceInput.setError(errorMessage);
        }

        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks for the soft keyboard so the user can type in the dialog input straight away.
        imm.showSoftInput(priceInput, InputMethodManager.SHOW_FORCED);

        alert.setView(priceInput);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // The row text and the item's unit price are updated only for an accepted value.
                String text = priceInput.getText().toString();
                // Empty input closes the dialog with nothing changed.
                if (text.length() == 0)
                {
                    return;
                }
                // Unparseable text would throw here; the input type only restricts which keyboard
                // is shown.
                double value = Double.valueOf(text);

                // Strictly greater: with a minimum of 10, entering 10 is rejected and 11 is
                // accepted.
                if (value > shoppingTemplateItemVO.getUnitPriceCustomMinimum())
                {
                    // The item's unit price is set before the listener runs, so the listener
                    // already sees the new price on the item.
                    editText.setText(priceInput.getText());
                    shoppingTemplateItemVO.setUnitPrice(value);
                    if (mOnCustomValueChangeListener != null)
                    {
                        mOnCustomValueChangeListener.onChange(shoppingTemplateItemVO, value);
                    }
                }
                else
                {
                    // Reopen the dialog showing the minimum allowed value
                    String errorMessage = context.getString(R.string.shooping_cart_min_value_error);
                    // The string resource holds the literal token "#VALOR", which is replaced by
                    // the minimum formatted with its currency symbol.
                    errorMessage = errorMessage.replace(
                            "#VALOR",
                            NumberUtils.formatDefaultCurrencyWithSymbol(shoppingTemplateItemVO
                                    .getUnitPriceCustomMinimum()));

                    // The dialog closes when its button is pressed, and this call opens a fresh
                    // one that keeps the same row field and shows the error.
                    showCustomPriceDialog(editText, errorMessage);
                }
            }
        });

        // Cancel leaves both the row field and the item unchanged.
        alert.setNegativeButton(R.string.do_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {

            }
        });

        alert.create().show();
    }

    public void setOnCustomValueChangeListener(OnCustomValueChangeListener onCustomValueChangeListener)
    {
        this.mOnCustomValueChangeListener = onCustomValueChangeListener;
    }

    /**
     * Called only for an accepted value, after the item's unit price has been set to it.
     */
    public static interface OnCustomValueChangeListener
    {
        void onChange(ShoppingTemplateItemVO item, double value);
    }

    /**
     * Registered only on the info buttons, whose tag is always a Tag. It plays the click animation
     * and then opens the info dialog.
     */
    @Override
    public void onClick(View v)
    {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.view_click);
        v.startAnimation(anim);

        onCreateInformationDialog((Tag) v.getTag());
    }

    /**
     * Builds and shows the dialog with the item's general information and returns it; onClick
     * ignores the returned dialog.
     */
    public Dialog onCreateInformationDialog(Tag tag)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.ticket_detail_title)
                .setMessage(tag.item.getGeneralInformation())
                .setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

}
