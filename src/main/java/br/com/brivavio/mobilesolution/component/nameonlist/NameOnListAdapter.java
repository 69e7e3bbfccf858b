/*
 * Supplies person rows and first-letter section headers to the sticky-header list view. Rows and
 * headers reuse recycled views through holder objects kept in each view's tag. A row shows the
 * person's full name and, when there is a photo URL, loads the photo asynchronously with rounded
 * corners; otherwise it shows a placeholder. The header id is the first character of the full
 * name, so rows share a header only if the list is sorted by name.
 */
package br.com.brivavio.mobilesolution.component.nameonlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.domain.nameonlist.valueobjects.NameOnListItemPeopleVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.listview.StickyListHeadersAdapter;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import java.util.List;

public class NameOnListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	private List<NameOnListItemPeopleVO> people;
	private LayoutInflater inflater;
	private Context mContext;

	class HeaderViewHolder {
		TextView text;
	}

	class ViewHolder {
		public TextView name;
		public AsyncImageViewGroup asyncImageViewGroup;
	}

	public NameOnListAdapter(Context context, List<NameOnListItemPeopleVO> people) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		this.people = people;
	}

	public void setContets(List<NameOnListItemPeopleVO> people) {
		this.people = people;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows; getItem and the header methods index the list with no
		// null check.
		return people == null ? 0 : people.size();
	}

	@Override
	public NameOnListItemPeopleVO getItem(int position) {
		return people.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the person's list item id, or 0 when it is missing, so several rows can report id
		// 0.
		return (getItem(position) != null && getItem(position).getNameOnListItemId() != null) ? getItem(position)
				.getNameOnListItemId() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent; the holder caches the two child views so findViewById runs
			// only once per recycled row.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.nameonlist_item_view, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.nameOnListPeopleTextView);
			holder.asyncImageViewGroup = (AsyncImageViewGroup) convertView
					.findViewById(R.id.nameOnListPeopleImageView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(getItem(position).getFullName());

		String url = getItem(position).getFacebookPhotoUrl();
		if (url != null) {
			ImageView icon = holder.asyncImageViewGroup.getImageView();
			icon.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.asyncImageViewGroup.setRoundedCornerBitmap(true);
			holder.asyncImageViewGroup.setImageAwsBitmap(url, Constants.AMAZON_BUCKET_NAME,
					Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY, AsyncDownloadBitmap.Mode.WEB, Constants.APPLICATION_NAME);
		} else {
			holder.asyncImageViewGroup.setImageResource(R.drawable.no_image);
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The first character becomes the numeric id: "Maria" gives 'M', 77, while "maria" gives
		// 109 and so a separate section.
		return getItem(position).getFullName().subSequence(0, 1).charAt(0);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.listview_section_header_2, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.listviewSectionHeaderTextView);
			convertView.setBackgroundResource(R.color.BlueFacebookLight);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		holder.text.setText(getItem(position).getFullName().subSequence(0, 1));
		return convertView;
	}
}
