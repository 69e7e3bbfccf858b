/*
 * Binds each ContentVO to a favorite list row showing its name, a date or date range, and an icon.
 * The icon is fetched asynchronously in S3 mode, or a bundled placeholder is used when there is no
 * URL. Rows are recycled through a ViewHolder kept in the view's tag, and a null or empty list
 * gives zero rows.
 */
package br.com.brivavio.mobilesolution.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.content.domain.core.valueobjects.ContentVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ContentFravoriteListAdapter extends BaseAdapter {

    private List<ContentVO> contents;
    private Context context;

    public ContentFravoriteListAdapter(Context context, List<ContentVO> contents) {

        this.context = context;
        this.contents = contents;
    }

    @Override
    public int getCount() {
        // Null and empty lists both count as zero rows.
        return contents != null && contents.size() > 0 ? contents.size() : 0;
    }

    @Override
    public ContentVO getItem(int position) {
        // Returns null when there is no data. On a non-empty list, an out-of-range position throws
        // from List.get.
        return contents != null && contents.size() > 0 ? contents.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The content id serves as the row id, and 0 is used when there is no data.
        return contents != null && contents.size() > 0 ? getItem(position).getContentId() : 0;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Child views are looked up only for a new row; recycled rows reuse the holder from the
        // tag. Because of this, every field below is set on each call, so no value from an earlier
        // row is left behind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.content_favorite_list_item, null);

            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.contentItemName);
            holder.date = (TextView) convertView.findViewById(R.id.contentItemDate);
            holder.asyncImageViewGroup = (AsyncImageViewGroup) convertView.findViewById(R.id.imageContainer);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(getItem(position).getName());

        Date startDate = getItem(position).getStartDate();
        Date endDate = getItem(position).getEndDate();

        // With no start date the text is empty. With no end date, or an end equal to the start,
        // the start is shown in the locale's medium style. Otherwise the two dates form a range.
        if (startDate != null) {
            if (endDate == null || startDate.compareTo(endDate) == 0) {
                holder.date.setText(SimpleDateFormat.getDateInstance(DateFormat.MEDIUM).format(startDate));
            }
            else {
                // getYear is offset from 1900 for both dates, so the equality test still compares
                // calendar years. Within one year the start omits the year (day/month -
                // day/month/year); across years both sides show day/month/year.
                if (startDate.getYear() == endDate.getYear()) {
                    SimpleDateFormat f = new SimpleDateFormat("dd/MM");
                    SimpleDateFormat f2 = new SimpleDateFormat("dd/MM/yyyy");

                    holder.date.setText(f.format(startDate) + " - " + f2.format(endDate));
                }
                else {
                    SimpleDateFormat f2 = new SimpleDateFormat("dd/MM/yyyy");

                    holder.date.setText(f2.format(startDate) + " - " + f2.format(endDate));
                }
            }
        }
        else {
            holder.date.setText("");
        }

        String url = getItem(position).getIconUrl();

        // With a URL, the image is stretched to fill the view, drawn with rounded corners, and
        // downloaded using the bucket, key and application constants. Without one, the no_image
        // drawable is shown.
        if (url != null) {
            ImageView icon = holder.asyncImageViewGroup.getImageView();
            icon.setScaleType(ImageView.ScaleType.FIT_XY);

            holder.asyncImageViewGroup.setRoundedCornerBitmap(true);

            holder.asyncImageViewGroup.setImageAwsBitmap(url,
                    Constants.AMAZON_BUCKET_NAME, Constants.AMAZON_ACCESS_KEY,
                    Constants.AMAZON_SECRET_KEY, AsyncDownloadBitmap.Mode.S3,
                    Constants.APPLICATION_NAME);
        }
        else {
            holder.asyncImageViewGroup.setImageResource(R.drawable.no_image);
        }

        return convertView;
    }

    /**
     * Only replaces the list; the caller must call notifyDataSetChanged for the rows to redraw.
     */
    public void setContents(List<ContentVO> contents) {
        this.contents = contents;
    }

    /**
     * Holds a row's child views so findViewById runs once per inflated row.
     */
    class ViewHolder {

        public AsyncImageViewGroup asyncImageViewGroup;
        public TextView name;
        public TextView date;
    }
}
