/*
 * Feeds a list view with video gallery items, one row per item showing title, creation date,
 * length and a thumbnail. Rows are recycled through a ViewHolder kept as the view's tag, and
 * setContents swaps the backing list.
 */
package br.com.brivavio.mobilesolution.component.gallery;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.domain.gallery.valueobjects.GalleryItemVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import java.util.List;

public class GalleryVideoListAdapter extends BaseAdapter
{

	//
	// ATTRIBUTES
	//
	private Context context;

	private List<GalleryItemVO> galleries;

	//
	// CONSTRUCTOR
	//
	public GalleryVideoListAdapter(Context context, List<GalleryItemVO> galleries)
	{
		this.context = context;
		this.galleries = galleries;

	}

	@Override
	public int getCount()
	{
		// A null or empty list counts as zero rows.
		return galleries != null && galleries.size() > 0 ? galleries.size() : 0;
	}

	@Override
	public GalleryItemVO getItem(int position)
	{
		// Returns null for a null or empty list; otherwise position must be inside the list.
		return galleries != null && galleries.size() > 0 ? galleries.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is the item's contentId, not its position, and 0 when the list is null or
		// empty.
		return galleries != null && galleries.size() > 0 ? getItem(position).getContentId() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;

		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);

			// A new row is inflated only when the list view offers no recycled one; its child
			// views are looked up once and cached in the holder.
			convertView = inflater.inflate(R.layout.gallery_item_video, null);

			holder = new ViewHolder();

			holder.title = (TextView) convertView.findViewById(R.id.galleryVideoTitleTextView);
			holder.date = (TextView) convertView.findViewById(R.id.galleryVideoDataTextView);
			holder.duration = (TextView) convertView.findViewById(R.id.galleryVideoDuractionTextView);
			holder.thumbnail = (AsyncImageViewGroup) convertView.findViewById(R.id.galleryVideoThumbnailImageView);

			convertView.setTag(holder);

		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(getItem(position).getTitle());
		// Formats the creation date in the medium date style of the device locale.
		holder.date.setText(DateFormat.getMediumDateFormat(context).format(getItem(position).getCreationDate()));
		holder.duration.setText(getItem(position).getLength());

		String dataThumbnail = getItem(position).getDataThumbnailUrl();

		if (dataThumbnail != null)
		{

			ImageView imageView = holder.thumbnail.getImageView();

			// FIT_XY stretches the thumbnail to fill the view, ignoring its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			holder.thumbnail.setImageAwsBitmap(dataThumbnail, Constants.AMAZON_BUCKET_NAME, Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY, AsyncDownloadBitmap.Mode.WEB, Constants.APPLICATION_NAME);

		}
		else
		{
			// Recycled rows get the placeholder too, so an earlier item's thumbnail is not left
			// showing.
			holder.thumbnail.setImageResource(R.drawable.no_image);
		}

		return convertView;
	}

	class ViewHolder
	{
		public TextView title, date, duration;

		public AsyncImageViewGroup thumbnail;
	}

	/**
	 * Update the content list
	 * 
	 * @param galleries
	 * 
	 */
	public void setContents(List<GalleryItemVO> galleries)
	{
		// Only replaces the list; the caller must call notifyDataSetChanged for the view to
		// redraw.
		this.galleries = galleries;
	}
}
