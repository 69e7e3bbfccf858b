/*
 * Binds cart root options to rows showing a title and an image, loaded remotely in S3 mode when
 * the option has a URL and a placeholder drawable otherwise. The row kind comes only from position
 * parity, so the list must alternate buying and tickets rows. Odd rows with an image show a badge
 * with the template's ticket count; every other row hides the badge.
 */
package br.com.brivavio.mobilesolution.component.shopping;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingComponentVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;
import br.com.brivavio.mobilesolution.uikit.view.BadgeView;

import java.util.List;

/**
 * List of cart root options, two rows per template: its buying row, then its tickets row. Only a
 * tickets row can show a ticket-count badge.
 */
public class ShoppingCartListAdapter extends BaseAdapter
{

    /**
     * Caches the row's views, including the badge attached to the image container when the row is
     * inflated.
     */
    class ViewHolder
    {
        public TextView title;
        public AsyncImageViewGroup asyncImageViewGroup;
        public BadgeView badgeView;
    }

    /**
     * Each entry supplies the row's label, image URL and, for tickets rows, the template whose
     * ticket list sizes the badge.
     */
    private List<XDSCartRootOption> carts;
    private Context context;
    private ShoppingComponentVO shoppingComponentVO;

    public ShoppingCartListAdapter(Context context, List<XDSCartRootOption> carts, ShoppingComponentVO svo)
    {
        this.context = context;
        this.carts = carts;
        this.shoppingComponentVO = svo;
    }

    @Override
    public int getCount()
    {
        // A null or empty list counts as zero rows.
        return this.carts != null && this.carts.size() > 0 ? this.carts.size() : 0;
    }

    @Override
    public XDSCartRootOption getItem(int position)
    {
        // Null when the list is null or empty; otherwise there is no range check.
        return this.carts != null && this.carts.size() > 0 ? this.carts.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if (convertView == null)
        {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.shopping_cart_list_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.shoppingCartTitle);
            holder.asyncImageViewGroup = (AsyncImageViewGroup) convertView
                    .findViewById(R.id.shoppingCartImageContainer);
            // One badge per inflated view, starting empty and hidden, and reused on every later
            // bind of that view.
            holder.badgeView = new BadgeView(context, holder.asyncImageViewGroup);
            holder.badgeView.setText("");
            holder.badgeView.hide();
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        XDSCartRootOption cartRootOption = getItem(position);

        // A buying row (even position) never shows a badge. It is hidden on every bind because a
        // recycled row may still show one.
        if (position % 2 == 0)
        {
            holder.title.setText(cartRootOption.textLabel);

            String url = cartRootOption.urlImage;

            // A null URL shows the placeholder drawable instead of loading anything.
            if (url != null)
            {
                ImageView imageView = holder.asyncImageViewGroup.getImageView();
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                holder.asyncImageViewGroup.setRoundedCornerBitmap(true);
                // Starts an asynchronous load with rounded corners, using the S3 settings from
                // Constants.
                holder.asyncImageViewGroup.setImageAwsBitmap(url, Constants.AMAZON_BUCKET_NAME,
                        Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY, AsyncDownloadBitmap.Mode.S3,
                        Constants.APPLICATION_NAME);

            }
            else
            {
                holder.asyncImageViewGroup.setImageResource(R.drawable.no_image);
            }

            holder.badgeView.hide();
        }
        else
        {
            // Odd positions are tickets rows: title and image are bound as for a buying row, then
            // the badge is set.
            holder.title.setText(cartRootOption.textLabel);

            String url = cartRootOption.urlImage;

            if (url != null)
            {
                ImageView imageView = holder.asyncImageViewGroup.getImageView();
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                // The group's own image view is passed back to it after its scale type is set.
                holder.asyncImageViewGroup.setImageView(imageView);
                holder.asyncImageViewGroup.setRoundedCornerBitmap(true);
                holder.asyncImageViewGroup.setImageAwsBitmap(url, Constants.AMAZON_BUCKET_NAME,
                        Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY, AsyncDownloadBitmap.Mode.S3,
                        Constants.APPLICATION_NAME);

                // Badge shows the ticket count of the row's template
                int size = 0;
                // A null ticket list counts as 0.
                if (cartRootOption.shoppingTemplateVO.getTicketsCount() != null)
                {
                    // The badge number is the size of the ticket list: three tickets show "3".
                    size = cartRootOption.shoppingTemplateVO.getTicketsCount().size();
                }

                // A count of zero hides the badge, so a recycled row that showed one does not keep
                // it.
                if (size > 0)
                {
                    holder.badgeView.setText("" + size);

                    holder.badgeView.setTextSize(12);
                    holder.badgeView.setBadgeMargin(1);
                    holder.badgeView.show();
                }
                else
                {
                    holder.badgeView.hide();
                }
            }
            else
            {
                // Without an image URL no badge is shown.
                holder.asyncImageViewGroup.setImageResource(R.drawable.no_image);
                holder.badgeView.hide();
            }
        }

        return convertView;
    }

    /**
     * Only swaps the list; the caller must call notifyDataSetChanged to redraw.
     */
    public void setCarts(List<XDSCartRootOption> carts)
    {
        this.carts = carts;
    }

    /**
     * Replaces the component and the list together, without notifying the list.
     */
    public void setCarts(ShoppingComponentVO shoppingComponentVO, List<XDSCartRootOption> carts)
    {
        this.shoppingComponentVO = shoppingComponentVO;
        this.carts = carts;
    }

}
