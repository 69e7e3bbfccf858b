/*
 * A BaseAdapter that binds exhibitors to list rows showing the name, booth label, favourite star
 * and logo. Row views are reused through a ViewHolder kept in each view's tag. setContents swaps
 * the backing list, and the caller must then notify the adapter of the change.
 */
package br.com.brivavio.mobilesolution.component.exhibitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.domain.exhibitor.valueobjects.ExhibitorItemVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import java.util.List;

public class ExhibitorListAdapter extends BaseAdapter {
	private List<ExhibitorItemVO> exhibitors;
	private Context context;

	public ExhibitorListAdapter(Context context, List<ExhibitorItemVO> exhibitors) {
		this.context = context;
		this.exhibitors = exhibitors;
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows.
		return this.exhibitors != null && this.exhibitors.size() > 0 ? this.exhibitors.size() : 0;
	}

	@Override
	public ExhibitorItemVO getItem(int position) {
		// Returns null for an empty list; otherwise the position must be within range, or get
		// throws.
		return this.exhibitors != null && this.exhibitors.size() > 0 ? this.exhibitors.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Returns the item's content id, so rows of one content share an id; for example, three
		// rows of content 7 each report 7.
		return this.exhibitors != null && this.exhibitors.size() > 0 ? this.getItem(position).getContentId().longValue() : 0L;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflates and looks up the child views only for a new row; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.exhibitor_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.exhibitorItemName);
			holder.booth = (TextView) convertView.findViewById(R.id.exhibitorBooth);
			holder.asyncImageViewGroup = (AsyncImageViewGroup) convertView.findViewById(R.id.imageContainer);
			holder.favoriteImage = (ImageView) convertView.findViewById(R.id.exhibitorFavoriteRatingBar);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(this.getItem(position).getName());
		holder.booth.setText(this.context.getString(R.string.booth)+": "+this.getItem(position).getBooths());
		// The star is set in both branches because recycled rows keep the previous item's image.
		if(this.getItem(position).isFavorite())
			holder.favoriteImage.setImageResource(R.drawable.rating_full);
		else
			holder.favoriteImage.setImageResource(R.drawable.rating_empty);

		String bitmapUrl = this.getItem(position).getLogoUrl();
		// Rows without a logo URL hide the group as INVISIBLE, which keeps its space in the
		// layout.
		if(bitmapUrl != null) {
			holder.asyncImageViewGroup.setVisibility(View.VISIBLE);
	    	holder.asyncImageViewGroup.setImageAwsBitmap(bitmapUrl, Constants.AMAZON_BUCKET_NAME, Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY, AsyncDownloadBitmap.Mode.S3, Constants.APPLICATION_NAME);
	    } else {
			holder.asyncImageViewGroup.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
	
	/**
	 * The adapter does not refresh itself here; the caller must call notifyDataSetChanged.
	 */
	public void setContents(List<ExhibitorItemVO> exhibitors) {
		this.exhibitors = exhibitors;
	}

	/**
	 * Caches one row's child views, so getView avoids calling findViewById again on a recycled
	 * row.
	 */
	class ViewHolder {
		public AsyncImageViewGroup asyncImageViewGroup;
		public TextView name, booth;
		public ImageView favoriteImage;
	}
}
