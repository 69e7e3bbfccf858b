/*
 * Binds a list of Friend objects to rows showing a name, a checkbox and a picture, grouped under
 * sticky headers by each name's first character and filtered by a name substring. mFriends is what
 * the list shows, and mFriendsCopy is the full list the filter searches. Both point to the same
 * list until a filter result replaces mFriends. The Friend objects are shared with the activity,
 * so a checkbox click writes the checked flag straight into the list the activity later returns.
 */
package br.com.brivavio.mobilesolution.facebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.facebook.entity.Friend;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.listview.StickyListHeadersAdapter;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class FacebookFriendsListAdapter extends BaseAdapter implements StickyListHeadersAdapter, Filterable {

	private Context mContext;
	private List<Friend> mFriends;
	private List<Friend> mFriendsCopy;
	private List<String> idsSelecteds = new ArrayList<String>();


	public FacebookFriendsListAdapter(Context context, List<Friend> friends) {
		
		mContext = context;
		mFriends = friends;
		// Both fields start as the same list object; filtering reassigns only mFriends.
		mFriendsCopy = friends;
	}
	
	/**
	 * Replaces both the shown list and the full list, so an active filter is dropped until the
	 * search text changes again.
	 */
	public void updateFriends(List<Friend> friendLists) {
		
		mFriends = friendLists;
		mFriendsCopy = friendLists;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mFriends != null ? mFriends.size() : 0;
	}

	@Override
	public Friend getItem(int position) {
		return mFriends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled row keeps its child views in a ViewHolder stored as its tag, so findViewById
		// runs only once for each inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.facebook_friends_item_view, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.facebookFriendsItemNameTextView);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.facebookFriendsItemNameCheckBox);
			holder.image = (AsyncImageViewGroup) convertView.findViewById(R.id.facebookFriendsItemImageView);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The checkbox is reset from the Friend every time because a recycled row still shows the
		// previous friend's state.
		holder.checkBox.setSelected(getItem(position).isChecked());
		holder.checkBox.setChecked(getItem(position).isChecked());
		// The checkbox tag is pointed at this row's current Friend, so the click listener updates
		// the friend the row shows now, not the one the row was first built for.
		holder.checkBox.setTag(getItem(position));
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				CheckBox chk = (CheckBox) v;
				Friend friend = (Friend) chk.getTag();
				friend.setChecked(chk.isChecked());
			}
		});
		
		holder.name.setText(getItem(position).getName());

		String url = getItem(position).getImage();
		// A null image URL shows the bundled no_image drawable; otherwise the picture loads
		// asynchronously in WEB mode with rounded corners.
		if (url != null) {

			ImageView icon = holder.image.getImageView();
			icon.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.image.setRoundedCornerBitmap(true);
			holder.image.setImageAwsBitmap(url, Constants.AMAZON_BUCKET_NAME, Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY, AsyncDownloadBitmap.Mode.WEB, Constants.APPLICATION_NAME);
		} else {
			holder.image.setImageResource(R.drawable.no_image);
		}

		return convertView;
	}

	class ViewHolder {
		public TextView name;
		public CheckBox checkBox;
		public AsyncImageViewGroup image;
	}

	/**
	 * The header id is the code of the first character, so "Ana" and "Alice" share header 65,
	 * while "alice" gets 97 and a separate header.
	 */
	@Override
	public long getHeaderId(int position) {
		return getItem(position).getName().subSequence(0, 1).charAt(0);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		
		if (convertView == null) {
			holder = new HeaderViewHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.listview_section_header_2, parent, false);
			convertView.setBackgroundResource(R.color.BlueFacebookLight);
			holder.text = (TextView) convertView.findViewById(R.id.listviewSectionHeaderTextView);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		
		// The header shows the same first character that getHeaderId groups by.
		holder.text.setText(getItem(position).getName().subSequence(0, 1));
		return convertView;
	}

	class HeaderViewHolder {
		TextView text;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@SuppressLint("DefaultLocale")
	@Override
	public Filter getFilter() {

		// performFiltering runs on a worker thread and publishResults on the UI thread, so only
		// publishResults touches mFriends.
		return new Filter() {

			@Override
			protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
				// NOTE: this function is *always* called from the UI thread.

				if (constraint.equals("")) {
					mFriends = mFriendsCopy;
				} else {
					mFriends = (List<Friend>) results.values; // has the filtered
																// values
				}
				
				notifyDataSetChanged(); // notifies the data with new filtered
										// values
			}

			@SuppressLint("DefaultLocale")
			@Override
			protected Filter.FilterResults performFiltering(CharSequence constraint) { // Let's do some filtering logic
				Filter.FilterResults oReturn = new Filter.FilterResults();
				ArrayList<Friend> results = new ArrayList<Friend>();
				// Works on a copy of the full list. The match is a case-insensitive substring, so
				// "an" matches both "Ana" and "Juliana". A null constraint leaves values unset.
				ArrayList<Friend> friends = new ArrayList<Friend>(mFriendsCopy);
				
				if (constraint != null) {
					
					if (friends != null && friends.size() > 0) {
						
						for (Friend f : friends) {
							
							if (f.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
								results.add(f);
							}
						}
					}
					
					oReturn.values = results;
				}
				
				return oReturn;
			}
		};
	}
}
