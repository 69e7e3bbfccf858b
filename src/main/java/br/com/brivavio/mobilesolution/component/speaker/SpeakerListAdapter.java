/*
 * Feeds a plain list view with speaker rows showing name, company and a rounded photo. Rows are
 * inflated from speaker_list_item and recycled through a ViewHolder kept in each view's tag.
 */
package br.com.brivavio.mobilesolution.component.speaker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.domain.speaker.valueobjects.SpeakerItemVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import java.util.List;

public class SpeakerListAdapter extends BaseAdapter {


    private Context context;
    private List<SpeakerItemVO> speakers;

    public SpeakerListAdapter(Context context, List<SpeakerItemVO> speakers){

        this.context = context;
        this.speakers = speakers;

    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 rows.
        return this.speakers != null && this.speakers.size() > 0 ? this.speakers.size() : 0;
    }

    @Override
    public SpeakerItemVO getItem(int position) {
        // Returns null only for a null or empty list; a position outside the list throws from
        // List.get.
        return this.speakers != null && this.speakers.size() > 0 ? this.speakers.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the speaker's contentId, so all speakers of one content share the same id.
        return this.speakers != null && this.speakers.size() > 0 ? this.getItem(position).getContentId() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A new row is inflated and its child views cached in a holder; a recycled row reuses that
        // holder and skips the lookups.
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(this.context);

            convertView = inflater.inflate(R.layout.speaker_list_item, null);

            holder = new ViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.speakerItemName);

            holder.company = (TextView) convertView.findViewById(R.id.speakerItemCompany);

            holder.asyncImageViewGroup = (AsyncImageViewGroup) convertView.findViewById(R.id.imageContainer);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(this.getItem(position).getName());

        holder.company.setText(this.getItem(position).getCompanyName());

        String url = this.getItem(position).getPhotoUrl();

        // Only a null URL gets the no_image placeholder; any other string, including an empty one,
        // is passed to the S3 loader.
        if(url != null){

            ImageView icon = holder.asyncImageViewGroup.getImageView();
            icon.setScaleType(ImageView.ScaleType.FIT_XY);

            holder.asyncImageViewGroup.setRoundedCornerBitmap(true);

            holder.asyncImageViewGroup.setImageAwsBitmap(url, Constants.AMAZON_BUCKET_NAME, Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY, AsyncDownloadBitmap.Mode.S3, Constants.APPLICATION_NAME);


        }else  holder.asyncImageViewGroup.setImageResource(R.drawable.no_image);


        return convertView;
    }


    /**
     * Replaces the backing list; getCount and getView read the new one on their next call.
     */
    public void setContents(List<SpeakerItemVO> speakers){this.speakers = speakers; }

    /**
     * Caches a row's three child views so rebinding needs no findViewById.
     */
    class ViewHolder {

        public TextView name;
        public TextView company;
        public AsyncImageViewGroup asyncImageViewGroup;
    }
}
