/*
 * Binds a list of favourite contents to rows that show each content's name and icon. Icons with a
 * URL are loaded asynchronously from an S3 bucket with rounded corners; others get a placeholder
 * image. Each row's id is the content id, which long-press handlers use to look the content up.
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

import java.util.List;

public class ContentFavoriteHorizontalListAdapter extends BaseAdapter {
	
	private List<ContentVO> contents;
	private Context context;

	public ContentFavoriteHorizontalListAdapter(Context context, List<ContentVO> contents) {
		this.context = context;
		this.contents = contents;
	}
	
	/**
	 * Replaces the list; the view only updates after notifyDataSetChanged is called.
	 */
	public void setContets(List<ContentVO> contets){
		this.contents = contets;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return contents != null && contents.size() > 0 ? contents.size() : 0;
	}

	@Override
	public ContentVO getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Used as the row id, so AdapterView callbacks receive the content id.
		return getItem(position).getContentId();
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Inflates and caches the child views only for new rows; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.content_favorite_horizontal_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.contentFavoriteItemHorizontalNameTextView);
			holder.asyncImageViewGroup = (AsyncImageViewGroup) convertView.findViewById(R.id.contentFavoriteItemHorizontalImageContainer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(getItem(position).getName());

		String url = getItem(position).getIconUrl();
		// The placeholder is set whenever there is no URL, so a recycled row never keeps the
		// previous content's icon.
		if (url != null) {
			ImageView icon = holder.asyncImageViewGroup.getImageView();
			icon.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.asyncImageViewGroup.setRoundedCornerBitmap(true);
			holder.asyncImageViewGroup.setImageAwsBitmap(url, Constants.AMAZON_BUCKET_NAME, Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY, AsyncDownloadBitmap.Mode.S3, Constants.APPLICATION_NAME);
		} else {
			holder.asyncImageViewGroup.setImageResource(R.drawable.no_image);
		}

		return convertView;

	}

	class ViewHolder {
		public TextView name;
		public AsyncImageViewGroup asyncImageViewGroup;
	}

}
