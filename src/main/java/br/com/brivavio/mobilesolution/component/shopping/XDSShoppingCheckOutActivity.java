/*
 * Shows the checkout summary for a cart passed in the intent: its items grouped by category in a
 * sectioned list, with footer rows for ticket count, delivery value, convenience value and total.
 * onCreate copies each cart item's quantity and unit price onto its template item and orders the
 * items. It hides footer rows whose cart flags are zero and opens the delivery chooser at once
 * when the template offers delivery types. Confirming a type sends the cart to
 * ShoppingComponent.updateShoppingCart and swaps in the returned cart. A view tagged "ticket"
 * leads to XDSPaymentActivity, and a broadcast closes this screen.
 */
package br.com.brivavio.mobilesolution.component.shopping;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentDetailActivity;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingCartItemVO;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingCartVO;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingTemplateDeliveryVO;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingTemplateItemVO;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingTemplateVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.section.SectionedAdapter;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for both the finish button and the delivery-type container; onClick
 * tells them apart by the view's tag, not its id.
 */
public class XDSShoppingCheckOutActivity extends ComponentDetailActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Its delivery list decides whether the delivery row is shown and whether payment needs a
     * delivery type first.
     */
    private ShoppingTemplateVO shoppingTemplateVO;
    private ShoppingTemplateItemVO shoppingTemplateItemVO;
    /**
     * After a delivery type is confirmed, the cart returned by the server replaces this object, so
     * openPayment hands on the repriced cart.
     */
    private ShoppingCartVO shoppingCartVO;
    private ListView cartsListView;
    private LinearLayout deliveryTypeContainer;
    private SectionedAdapter adapter;
    /**
     * Filled in onCreate from the cart's items; getCategories and getItemsbyCategory read from it
     * to build the list sections.
     */
    private List<ShoppingTemplateItemVO> items;
    private ImageView deliveryStatusImageView;
    private TextView eticketsTextView;
    private TextView deliveryValueTextView;
    private TextView convenienceValueTextView;
    private TextView totalValueTextView;
    /**
     * A plain number format with exactly two fraction digits, so every money label adds the
     * currency symbol itself; in a US default locale 1234.5 prints as "1,234.50".
     */
    private NumberFormat numberFormat;
    private Button finishButton;
    private LinearLayout shoppingCheckoutResumeContainer;
    private LinearLayout shoppingCheckoutTicketContainer;
    private LinearLayout shoppingCheckoutDeliveryContainer;
    private LinearLayout shoppingCheckoutConvenienceContainer;
    private LinearLayout shoppingCheckoutTotalContainer;
    private TextView shoppingCheckoutResumeLabelContainer;
    /**
     * Created on the thread that constructs the activity; dialog and server callbacks post their
     * view updates through it.
     */
    private Handler handler;

    public XDSShoppingCheckOutActivity() {
        // Created here so the category helpers always get a list; it stays empty until onCreate
        // fills it.
        this.items = new ArrayList<ShoppingTemplateItemVO>();
        this.handler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The extras go into inherited fields before super.onCreate, so those fields are already
        // set when the base class creates itself.
        Bundle bundle = getIntent().getExtras();

        bannerUrl = bundle.getString("bannerUrl");
        contentId = bundle.getLong("contentId");
        componentDefinitionCode = bundle
                .getString("componentDefinitionCode");
        shoppingTemplateVO = (ShoppingTemplateVO) bundle
                .getSerializable("shoppingTemplateVO");
        this.shoppingTemplateItemVO = (ShoppingTemplateItemVO) bundle
                .getSerializable("shoppingTemplateItemVO");
        this.shoppingCartVO = (ShoppingCartVO) bundle
                .getSerializable("shoppingCartVO");

        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.shopping_chechout_main);

        // Registered here and unregistered in onDestroy; another screen can close this one by
        // broadcasting this action.
        registerReceiver(removeFromStackReceiver, new IntentFilter(
                "br.com.brivavio.mobilesolution.component.shopping.RemoveFromStackPaymentFinish"));

        this.actionBar.setTitle(R.string.conference_label);
        setBannerContainer((AsyncImageViewGroup) findViewById(R.id.shoppingCheckoutBannerImageViewContainer));

        // This changes the template objects the cart items carry, so the list adapter shows the
        // cart's quantity and price; a cart with no items gives an empty list.
        for (ShoppingCartItemVO item : this.shoppingCartVO.getItems()) {
            ShoppingTemplateItemVO templateItemVO = item
                    .getShoppingTemplateItemVO();
            templateItemVO.setQuantity(item.getQuantity());
            templateItemVO.setUnitPrice(item.getUnitPrice());
            this.items.add(templateItemVO);
        }

        this.numberFormat = NumberFormat.getInstance();
        Currency currency = Currency.getInstance(Locale.getDefault());
        numberFormat.setCurrency(currency);
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);

        this.cartsListView = (ListView) findViewById(R.id.shoppingCheckoutCartListView);

        this.finishButton = (Button) findViewById(R.id.shoppingCheckoutNextButton);
        this.finishButton.setOnClickListener(this);

        this.eticketsTextView = (TextView) findViewById(R.id.shoppingCheckoutEticketsTextView);
        this.deliveryValueTextView = (TextView) findViewById(R.id.shoppingCheckoutDeliveryValueTextView);

        this.convenienceValueTextView = (TextView) findViewById(R.id.shoppingCheckoutConvenienceValueTextView);
        this.totalValueTextView = (TextView) findViewById(R.id.shoppingCheckoutTotalValueTextView);

        this.shoppingCheckoutResumeContainer = (LinearLayout) findViewById(R.id.shoppingCheckoutResumeContainer);
        this.shoppingCheckoutTicketContainer = (LinearLayout) findViewById(R.id.shoppingCheckoutTicketContainer);
        this.shoppingCheckoutDeliveryContainer = (LinearLayout) findViewById(R.id.shoppingCheckoutDeliveryContainer);
        this.shoppingCheckoutConvenienceContainer = (LinearLayout) findViewById(R.id.shoppingCheckoutConvenienceContainer);
        this.shoppingCheckoutTotalContainer = (LinearLayout) findViewById(R.id.shoppingCheckoutTotalContainer);
        this.shoppingCheckoutResumeLabelContainer = (TextView) findViewById(R.id.shoppingCheckoutResumeLabelContainer);

        // Each footer flag hides its row only when it is present and equal to zero; a null flag or
        // any other value leaves the row visible.
        if (this.shoppingCartVO.getHiddenCheckoutFooterServiceValue() != null
                && this.shoppingCartVO.getHiddenCheckoutFooterServiceValue()
                        .intValue() == 0) {
            this.shoppingCheckoutConvenienceContainer.setVisibility(View.GONE);
        }

        if (this.shoppingCartVO.getHiddenCheckoutFooterTicketValue() != null
                && this.shoppingCartVO.getHiddenCheckoutFooterTicketValue()
                        .intValue() == 0) {
            this.shoppingCheckoutTicketContainer.setVisibility(View.GONE);
        }

        if (this.shoppingCartVO.getHiddenCheckoutFooterTotalValue() != null
                && this.shoppingCartVO.getHiddenCheckoutFooterTotalValue()
                        .intValue() == 0) {
            // Hiding the total also hides the summary label above the footer.
            this.shoppingCheckoutTotalContainer.setVisibility(View.GONE);
            this.shoppingCheckoutResumeLabelContainer.setVisibility(View.GONE);
        }

        // A zero value here hides the whole summary container and its label, whatever the per-row
        // flags above say.
        if (this.shoppingCartVO.getHiddenCheckoutFooter() != null
                && this.shoppingCartVO.getHiddenCheckoutFooter().intValue() == 0) {
            this.shoppingCheckoutResumeContainer.setVisibility(View.GONE);
            this.shoppingCheckoutResumeLabelContainer.setVisibility(View.GONE);
        }

        // The check reads the template's delivery list, while the dialog itself lists the cart's
        // delivery list.
        if (this.shoppingTemplateVO.getDeliveryList() != null
                && this.shoppingTemplateVO.getDeliveryList().size() > 0) {
            // The OK handler of this dialog uses deliveryStatusImageView, assigned further down;
            // it only runs after the user taps OK, by which time onCreate has finished.
            Dialog dialog = onCreateDialog(1);
            dialog.show();
        } else {
            this.shoppingCheckoutDeliveryContainer.setVisibility(View.GONE);
        }

        this.eticketsTextView.setText(""
                + this.shoppingCartVO.getTickets_Count_ToBeGenerated());
        // With a US default locale, a calculated service price of 3.5 shows as "$ 3.50".
        this.convenienceValueTextView.setText(currency.getSymbol() + " "
                + numberFormat.format(this.shoppingCartVO
                        .getServicePriceValueCalculated()));
        showDeliveryAndTotal();

        this.deliveryTypeContainer = (LinearLayout) findViewById(R.id.shoppingCheckoutDeliveryTypeChoiceContainer);
        this.deliveryTypeContainer.setOnClickListener(this);

        this.deliveryStatusImageView = (ImageView) findViewById(R.id.shoppingCheckoutDeliveryStatusImageView);
        // The starting icon shows whether the incoming cart already carries a delivery type.
        if (this.shoppingCartVO.getDeliveryTypeVO() != null) {
            this.deliveryStatusImageView.setImageResource(R.drawable.ok);
        } else {
            this.deliveryStatusImageView.setImageResource(R.drawable.item);
        }

        // Section headers reuse convertView when the list recycles one and inflate a new header
        // only when none is given.
        this.adapter = new SectionedAdapter() {
            protected View getHeaderView(String caption, int index,
                    View convertView, ViewGroup parent) {
                TextView result = (TextView) convertView;

                if (convertView == null) {
                    result = (TextView) getLayoutInflater().inflate(
                            R.layout.list_section_header, null);
                }

                result.setText(caption);

                return (result);
            }
        };

        // Collections.sort is stable, so items with the same category order keep their cart order;
        // a null category order throws when it is unboxed in compareTo.
        Collections.sort(items, new Comparator<ShoppingTemplateItemVO>() {
            public int compare(ShoppingTemplateItemVO obj1,
                    ShoppingTemplateItemVO obj2) {
                Integer i1 = obj1.getCategoryOrderBy();
                Integer i2 = obj2.getCategoryOrderBy();

                return i1.compareTo(i2);
            }
        });

        // Categories follow first appearance in the sorted list, so sections follow category
        // order: an "Adult" item with order 2 and a "Kids" item with order 1 give Kids, then
        // Adult.
        List<String> categories = getCategories();

        for (String category : categories) {
            final List<ShoppingTemplateItemVO> itemsbyCategory = getItemsbyCategory(category);

            // Each category list is a new list, so sorting by item order here leaves the main
            // items list in category order.
            Collections.sort(itemsbyCategory,
                    new Comparator<ShoppingTemplateItemVO>() {
                        public int compare(ShoppingTemplateItemVO obj1,
                                ShoppingTemplateItemVO obj2) {
                            Integer i1 = obj1.getOrderBy();
                            Integer i2 = obj2.getOrderBy();

                            return i1.compareTo(i2);
                        }
                    });

            NominalCartListAdapter nominalCartListAdapter = new NominalCartListAdapter(
                    getApplicationContext(), itemsbyCategory, false, false);
            adapter.addSection(category, nominalCartListAdapter);
        }

        this.cartsListView.setAdapter(this.adapter);
    }

    /**
     * The grand total comes from the cart. Picking a delivery type later shows the delivery value
     * and total of the cart the server prices with it.
     */
    private void showDeliveryAndTotal() {
        // Negative delivery values are shown as zero
        this.deliveryValueTextView
                .setText(numberFormat.getCurrency().getSymbol()
                        + " "
                        + numberFormat
                                .format((this.shoppingCartVO
                                        .getDeliveryTotalValueCalculated()
                                        .doubleValue() >= 0) ? this.shoppingCartVO
                                        .getDeliveryTotalValueCalculated()
                                        .doubleValue() : 0));

        // The total is the cart's grand total as given; it is not clamped like the delivery value,
        // and the delivery and convenience values shown above are not added to it here.
        double total = this.shoppingCartVO.getGrandTotal();

        this.totalValueTextView.setText(numberFormat.getCurrency().getSymbol() + " "
                + numberFormat.format(total));
    }

    /**
     * Collects distinct category names in first-seen order, using a linear contains check for each
     * item; no items gives an empty list.
     */
    private List<String> getCategories() {
        List<String> categories = new ArrayList<String>();

        if ((this.items == null) || (this.items.size() == 0)) {
            return categories;
        }

        for (ShoppingTemplateItemVO shoppingCartVO : this.items) {
            if (categories.contains(shoppingCartVO.getCategory())) {
                continue;
            }

            categories.add(shoppingCartVO.getCategory());
        }

        return categories;
    }

    /**
     * Keeps items whose category equals the given name, in their current order; every item must
     * have a non-null category, because equals is called on it.
     */
    private List<ShoppingTemplateItemVO> getItemsbyCategory(String category) {
        List<ShoppingTemplateItemVO> carts = new ArrayList<ShoppingTemplateItemVO>();

        if ((this.items == null) || (this.items.size() == 0)) {
            return carts;
        }

        for (ShoppingTemplateItemVO shoppingTemplateItemVO : this.items) {
            if (shoppingTemplateItemVO.getCategory().equals(category)) {
                carts.add(shoppingTemplateItemVO);
            }
        }

        return carts;
    }

    public void setBannerContainer(AsyncImageViewGroup bannerViewContainer) {
        // A null or empty URL hides the banner. Otherwise the container loads the image from the
        // configured S3 bucket.
        if ((this.bannerUrl == null) || ("".equals(this.bannerUrl))) {
            bannerViewContainer.setVisibility(View.GONE);
            return;
        }

        bannerViewContainer.setImageAwsBitmap(bannerUrl,
                Constants.AMAZON_BUCKET_NAME, Constants.AMAZON_ACCESS_KEY,
                Constants.AMAZON_SECRET_KEY, AsyncDownloadBitmap.Mode.S3,
                Constants.APPLICATION_NAME);
    }

    /**
     * Builds a new dialog on each call; callers show the result directly instead of going through
     * Activity's managed dialogs. Id 1 is the delivery chooser, id 2 is the missing-delivery
     * warning, and any other id gives an empty dialog.
     */
    protected Dialog onCreateDialog(int id) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
        case 1:
            final ListView listView = new ListView(this.getApplicationContext());
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // The adapter starts with the cart's current delivery type selected; on OK the choice
            // is read back through getSelectedItem.
            final ShoppingCartDeliveryTypesListAdapter adapter = new ShoppingCartDeliveryTypesListAdapter(
                    getApplicationContext(), shoppingCartVO.getDeliveryList(),
                    shoppingCartVO.getDeliveryTypeVO());
            listView.setBackgroundResource(android.R.color.white);
            listView.setCacheColorHint(android.R.color.transparent);
            listView.setAdapter(adapter);

            builder.setTitle(R.string.delivery_type)
                    .setView(listView)
                    .setPositiveButton(R.string.ok_label,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    dialog.dismiss();
                                    // A null selection is also stored in the cart, which clears
                                    // its delivery type, so the payment check in onClick blocks
                                    // again.
                                    final ShoppingTemplateDeliveryVO selectedItem = adapter
                                            .getSelectedItem();
                                    XDSShoppingCheckOutActivity.this.shoppingCartVO
                                            .setDeliveryTypeVO(adapter
                                                    .getSelectedItem());
                                    // The cart goes to the server with the delivery type
                                    // picked; the cart that comes back, priced with it, is
                                    // shown and handed to payment.
                                    if (selectedItem != null) {
                                        // The progress dialog is dismissed only in the completion
                                        // callback below.
                                        showProgressDialog(getString(R.string.waiting), null);
                                        new ShoppingComponent(XDSShoppingCheckOutActivity.this, componentDefinitionCode, contentComponentId, contentId,
                                                XDSShoppingCheckOutActivity.this).updateShoppingCart(shoppingCartVO, new ShoppingComponent.ShoppingDelegate() {
                                            public void didServiceCompleted(final Object result) {
                                                // The result is posted to the handler before it
                                                // replaces the cart, and showDeliveryAndTotal
                                                // redraws the delivery and total rows from the new
                                                // cart.
                                                handler.post(new Runnable() {
                                                    public void run() {
                                                        dismissProgressDialog();
                                                        shoppingCartVO = (ShoppingCartVO) result;
                                                        showDeliveryAndTotal();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                    // This runs without waiting for the server: it shows the
                                    // chosen option's own price in the delivery row until the
                                    // reply's calculated value replaces it. A null choice only
                                    // resets the icon and leaves the previous delivery text.
                                    handler.post(new Runnable() {
                                        public void run() {
                                            if (selectedItem != null) {
                                                XDSShoppingCheckOutActivity.this.deliveryStatusImageView
                                                        .setImageResource(R.drawable.ok);
                                                XDSShoppingCheckOutActivity.this.deliveryValueTextView
                                                        .setText(numberFormat
                                                                .getCurrency()
                                                                .getSymbol()
                                                                + " "
                                                                + numberFormat
                                                                        .format(selectedItem
                                                                                .getPrice()));
                                            } else {
                                                XDSShoppingCheckOutActivity.this.deliveryStatusImageView
                                                        .setImageResource(R.drawable.item);
                                            }
                                        }
                                    });
                                }
                            });
            break;
        case 2:
            // Warning shown when payment or a ticket item is tapped before a required delivery
            // type is set; OK just closes it.
            builder.setTitle(R.string.rule_not_igree_warning_title)
                    .setMessage(R.string.delivery_type_not_selected)
                    .setPositiveButton(R.string.ok_label,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    dialog.dismiss();
                                }
                            });
            break;
        }

        return builder.create();
    }

    /**
     * Acts only when the parent's tag is "ticket" and no delivery type is set, by showing the
     * warning; the parent must carry a tag, because equals is called on it.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (parent.getTag().equals("ticket")) {
            if (this.shoppingCartVO.getDeliveryTypeVO() == null) {
                Dialog dialog = onCreateDialog(2);
                dialog.show();
                return;
            }

        }
    }

    /**
     * Every view that reaches here must have a tag; "delivery" reopens the chooser, and "ticket"
     * moves on to payment.
     */
    public void onClick(View view) {
        if (view.getTag().equals("delivery")) {
            Dialog dialog = onCreateDialog(1);
            dialog.show();
        } else if (view.getTag().equals("ticket")) {
            // Payment is blocked only when the template offers delivery types and none is chosen;
            // with no delivery list, the user goes straight to payment.
            if ((this.shoppingTemplateVO.getDeliveryList() != null)
                    && (this.shoppingTemplateVO.getDeliveryList().size() > 0)
                    && (this.shoppingCartVO.getDeliveryTypeVO() == null)) {
                Dialog dialog = onCreateDialog(2);
                dialog.show();
                return;
            }

            openPayment();
        }
    }

    /**
     * Sends the current cart, together with the template, the template item and the context
     * fields, to XDSPaymentActivity. This activity is not finished here; only the receiver below
     * closes it.
     */
    private void openPayment() {
        Intent intent = new Intent(getApplicationContext(),
                XDSPaymentActivity.class);

        intent.putExtra("bannerUrl", bannerUrl);
        intent.putExtra("componentDefinitionCode",
                componentDefinitionCode);
        intent.putExtra("contentId", contentId);
        intent.putExtra("componentIconDrawableBytes",
                componentIconDrawableBytes);
        intent.putExtra("shoppingCartVO", shoppingCartVO);
        intent.putExtra("shoppingTemplateVO", shoppingTemplateVO);
        intent.putExtra("shoppingTemplateItemVO",
                shoppingTemplateItemVO);

        startActivity(intent);
    }

    /**
     * Finishes the checkout whenever the action registered in onCreate is broadcast.
     */
    private final BroadcastReceiver removeFromStackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            XDSShoppingCheckOutActivity.this.finish();
        }
    };

    /**
     * Unregisters the receiver from onCreate when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        // This pairs with the single registerReceiver call in onCreate.
        unregisterReceiver(this.removeFromStackReceiver);
        super.onDestroy();
    }
}
