/*
 * Supplies the rows for the friend-list screen. Each row shows the list name, the number of
 * friends selected in it when there are any, and an image loaded asynchronously or a placeholder.
 * Row 0 holds the owner entry and is disabled. The activity changes the FriendList objects in
 * place and then calls updateFriendList to redraw.
 */
package br.com.brivavio.mobilesolution.facebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.facebook.entity.FriendList;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import java.util.List;

public class FacebookFriendListListAdapter extends BaseAdapter {

    private Context mContext;
    private List<FriendList> mfriendLists;

    public FacebookFriendListListAdapter(final Context pContext, final List<FriendList> friendLists) {
        mContext = pContext;
        mfriendLists = friendLists;
    }

    /**
     * Stores the given list reference without copying it and asks every bound view to redraw.
     */
    public void updateFriendList(final List<FriendList> friendLists) {
        mfriendLists = friendLists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of an exception.
        return mfriendLists != null ? mfriendLists.size() : 0;
    }

    @Override
    public FriendList getItem(final int position) {
        return mfriendLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0. Positions, not ids, identify rows here.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Rows are inflated only when no recycled view is available, and the holder saves
            // repeated findViewById calls.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.facebook_friendlist_item_view, null);

            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.facebookFriendListsItemNameTextView);
            holder.image = (AsyncImageViewGroup) convertView.findViewById(R.id.facebookFriendListsItemImageView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Appends the count of selected friends, for example "Work ( 3 )" when three friends are
        // selected.
        if(getItem(position).getSelectedFriends() != null && getItem(position).getSelectedFriends().size() > 0) {
        	holder.name.setText(getItem(position).getName() + " ( " + getItem(position).getSelectedFriends().size() + " )");
        }
        else {
        	holder.name.setText(getItem(position).getName());
        }
        
        final String url = getItem(position).getImage();

        if (url != null) {
            final ImageView icon = holder.image.getImageView();
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.image.setRoundedCornerBitmap(true);
            // Loads the image in WEB mode, passing the bucket, keys and application name from
            // Constants.
            holder.image.setImageAwsBitmap(url, Constants.AMAZON_BUCKET_NAME,
                Constants.AMAZON_ACCESS_KEY,
                Constants.AMAZON_SECRET_KEY, AsyncDownloadBitmap.Mode.WEB,
                Constants.APPLICATION_NAME);
        }
        else {
            // Lists without an image URL show the no_image drawable.
            holder.image.setImageResource(R.drawable.no_image);
        }
        
        return convertView;
    }
    @Override
    public boolean isEnabled(int position) {
       // Disables row 0, the owner entry, so it cannot be clicked.
       return position != 0;
    }

    class ViewHolder {
        public TextView name;
        public AsyncImageViewGroup image;
    }
}
