/*
 * Binds ContentVO items to content_list_item rows, each showing a name, a formatted date or date
 * range, and an icon loaded asynchronously in S3 mode. When there is no URL, the icon falls back
 * to a bundled placeholder. Recycled rows keep their child views in a ViewHolder stored as the
 * view's tag, and a null or empty list yields no rows.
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

public class ContentListAdapter extends BaseAdapter {

    private List<ContentVO> contents;
    private Context context;

    public ContentListAdapter(Context context, List<ContentVO> contents) {

        this.context = context;
        this.contents = contents;
    }

    @Override
    public int getCount() {
        // Reports zero rows for both a null and an empty list.
        return contents != null && contents.size() > 0 ? contents.size() : 0;
    }

    @Override
    public ContentVO getItem(int position) {
        // Null when there is no data. A bad position on a non-empty list throws from List.get.
        return contents != null && contents.size() > 0 ? contents.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the content id, and fall back to 0 when the list is null or empty.
        return contents != null && contents.size() > 0 ? getItem(position).getContentId() : 0;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // New rows are inflated and their views cached in a holder; recycled rows take the holder
        // from the tag. Every bound field below is rewritten on each call so that reused rows
        // carry nothing over.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.content_list_item, null);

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

        // Date text rules: a missing start gives empty text. A missing end, or an end equal to the
        // start, shows the start in the locale's medium style. Any other pair is shown as a range.
        if (startDate != null) {
            if (endDate == null || startDate.compareTo(endDate) == 0) {
                holder.date.setText(SimpleDateFormat.getDateInstance(DateFormat.MEDIUM).format(startDate));
            }
            else {
                // getYear has the same 1900 offset on both sides, so equality still means the same
                // calendar year. In that case the start drops its year (day/month -
                // day/month/year); otherwise both dates show day/month/year.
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

        // A present URL sets fill-to-fit scaling and rounded corners, then starts the download
        // with the bucket, key and application constants. A null URL shows no_image.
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
     * Swaps the list without notifying observers; call notifyDataSetChanged afterwards for the
     * change to show.
     */
    public void setContents(List<ContentVO> contents) {
        this.contents = contents;
    }

    /**
     * Keeps a row's child views so each is looked up once per inflation.
     */
    class ViewHolder {

        public AsyncImageViewGroup asyncImageViewGroup;
        public TextView name;
        public TextView date;
    }
}
