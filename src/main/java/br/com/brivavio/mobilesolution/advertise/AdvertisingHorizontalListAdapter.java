/*
 * Feeds a list of AdvertisingVO into a list view, with one banner image per item. The item id is
 * the advertising id. getView reuses recycled rows through a ViewHolder kept in the row's tag and
 * starts an asynchronous image load for the item's banner URL.
 */
package br.com.brivavio.mobilesolution.advertise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import br.com.brivavio.mobilesolution.advertise.domain.core.valueobjects.AdvertisingVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import java.util.List;

public class AdvertisingHorizontalListAdapter extends BaseAdapter{
	
	private List<AdvertisingVO> mAdvertisiments;
	private LayoutInflater mLayoutInflater;
    
    public AdvertisingHorizontalListAdapter(Context context, List<AdvertisingVO> advertisiments) {
    	this.mAdvertisiments = advertisiments;
        mLayoutInflater = LayoutInflater.from(context);
    }
	
	@Override
	public int getCount() {
		// A null list shows as empty; getItem and getItemId still expect a non-null list.
		return (mAdvertisiments == null)? 0 : mAdvertisiments.size();
	}

	@Override
	public AdvertisingVO getItem(int position) {
		return mAdvertisiments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mAdvertisiments.get(position).getAdvertisingId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		AdvertisingVO advertising = getItem(position);

		if (convertView == null) {
			holder = new ViewHolder();

			// The row is inflated without a parent, so the layout root's layout params are not
			// applied.
			convertView = mLayoutInflater.inflate(R.layout.advertising_horizontal_list_item, null);
			holder.imageView = (AsyncImageViewGroup) convertView.findViewById(R.id.advertisingHorizontalListItemImageView);
			holder.imageView.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);

			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so no view lookup by id is repeated.
			holder = (ViewHolder) convertView.getTag();
		} 
		
		//Load da imagem.
		holder.imageView.setImageAwsBitmap(advertising.getUrlBanner(), Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY, Constants.APPLICATION_NAME);
		// The scale type is set again on every bind, after the image load call, so banners stay
		// stretched to fill the view.
		holder.imageView.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
		return convertView;
	}
	
	class ViewHolder {
		public AsyncImageViewGroup imageView;
	}
}
