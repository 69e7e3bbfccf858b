/*
 * Groups exhibitors into titled sections by category name and supplies the header and row views
 * for a sectioned list. The constructor walks the exhibitor list once. It gives each new non-empty
 * category the next section index and files each item under its category. The section count, row
 * counts and row lookups all read the two index-keyed maps it fills. A row click is translated
 * back to the item's position in the flat list before it reaches the listener set through
 * setOnItemClickListener.
 */
package br.com.brivavio.mobilesolution.component.exhibitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.R;
import br.com.brivavio.mobilesolution.domain.exhibitor.valueobjects.ExhibitorItemVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.listview.SectionAdapter;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class ExhibitorSectionListAdapter extends SectionAdapter {
	/**
	 * Number of sections, fixed when the constructor finishes.
	 */
	private int headerSize = 0;

	/**
	 * Maps a section index to its category name, which is used as the header text.
	 */
	private HashMap<Integer, String> datesMap = new HashMap<Integer, String>();
	/**
	 * Maps a section index to the items of that category, kept in input order.
	 */
	private HashMap<Integer, ArrayList<ExhibitorItemVO>> map = new HashMap<Integer, ArrayList<ExhibitorItemVO>>();

	private Context mContext;
	private ArrayList<ExhibitorItemVO> menus;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private LayoutInflater inflater;

	@SuppressLint("UseSparseArrays")
	public ExhibitorSectionListAdapter(Context context,
			ArrayList<ExhibitorItemVO> menuList) {
		mContext = context;
		menus = menuList;
		inflater = LayoutInflater.from(mContext);

		// Holds categories in order of first appearance, and a category's index here is its
		// section index. For example, categories A, B, A and null give section 0 = A with items 0
		// and 2, section 1 = B with item 1, and the null item is left out.
		List<String> categorias = new ArrayList<String>();
		for (int i = 0; i < menus.size(); i++) {
			ExhibitorItemVO menu = menus.get(i);
			ArrayList<ExhibitorItemVO> listaAuxiliar = new ArrayList<ExhibitorItemVO>();

			String s = menu.getCategoryName() == null ? "" : menu
					.getCategoryName();

			// Items with a null or empty category get no section, so they are never shown as rows.
			if (!s.equals("")) {
				if (!categorias.contains(s)) {
					categorias.add(s);
					// The category was just appended, so size minus one is both its index here and
					// its new section number.
					datesMap.put((categorias.size() - 1), s);
					listaAuxiliar = new ArrayList<ExhibitorItemVO>();
					map.put((categorias.size() - 1), listaAuxiliar);
				}
				// indexOf finds the section both for a category just added and for one already
				// seen.
				ArrayList<ExhibitorItemVO> aux = map.get(categorias.indexOf(s));
				aux.add(menu);
			}
		}
		headerSize = datesMap.size();
	}

	@Override
	public int numberOfSections() {
		return headerSize;
	}

	@Override
	public int numberOfRows(int section) {
		// Every index from 0 to numberOfSections minus 1 has a list built in the constructor.
		ArrayList<ExhibitorItemVO> aux = map.get(section);
		return aux.size();
	}

	@Override
	public View getRowView(int section, int row, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		String url = null;

		// Uses the view holder pattern: a recycled row carries its holder in its tag, so the view
		// lookups run only once per inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.exhibitor_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.exhibitorItemName);
			holder.booth = (TextView) convertView
					.findViewById(R.id.exhibitorBooth);
			holder.asyncImageViewGroup = (AsyncImageViewGroup) convertView
					.findViewById(R.id.imageContainer);
			holder.favoriteImage = (ImageView) convertView
					.findViewById(R.id.exhibitorFavoriteRatingBar);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(getRowItem(section, row).getName());
		holder.booth.setText(mContext.getString(R.string.booth) + ": "
				+ getRowItem(section, row).getBooths());

		if (getRowItem(section, row).isFavorite()) {
			holder.favoriteImage.setImageResource(R.drawable.rating_full);
		} else {
			holder.favoriteImage.setImageResource(R.drawable.rating_empty);
		}

		// Without a logo URL the image area keeps its place in the layout but is hidden. With a
		// URL, the image is fetched in S3 mode using the application constants.
		url = getRowItem(section, row).getLogoUrl();
		holder.asyncImageViewGroup.setVisibility(url != null ? View.VISIBLE : View.INVISIBLE);
		if (url != null)
			holder.asyncImageViewGroup.setImageAwsBitmap(url, Constants.AMAZON_BUCKET_NAME, Constants.AMAZON_ACCESS_KEY,
					Constants.AMAZON_SECRET_KEY, AsyncDownloadBitmap.Mode.S3, Constants.APPLICATION_NAME);

		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(mContext.getResources().getLayout(
					R.layout.default_simple_list_item), null);
		}
		TextView textView = (TextView) convertView
				.findViewById(R.id.defaultSimpleListItemTextView);

		String date = datesMap.get(section);
		// Header text and styling are applied only for header view type 0, so a header of any
		// other type keeps the recycled view's content.
		if (getSectionHeaderItemViewType(section) == 0) {
			textView.setText(date);
			textView.setBackgroundColor(mContext.getResources().getColor(
					R.color.LightGrey));
			textView.setTextColor(ColorStateList.valueOf(Color.DKGRAY));
			textView.setEms(10);
			textView.setMaxLines(1);
		}
		return convertView;
	}

	@Override
	public int getSectionHeaderViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasSectionHeaderView(int section) {
		return true;
	}

	@Override
	public ExhibitorItemVO getRowItem(int section, int row) {
		// Indexes by section and then by row into the grouped lists, not into the flat list.
		return map.get(section).get(row);
	}

	/**
	 * Replaces only the flat list read by getExhibitorItemVO and by click translation, while the
	 * sections built in the constructor stay as they are.
	 */
	public void setMenus(ArrayList<ExhibitorItemVO> menus) {
		this.menus = menus;
	}

	/**
	 * Clamps out-of-range positions: a negative position gives the first item and size or more
	 * gives the last. With 5 items, position 7 returns index 4.
	 */
	public ExhibitorItemVO getExhibitorItemVO(int position) {
		return position < 0 ? menus.get(0) : position >= menus.size() ? menus
				.get(menus.size() - 1) : menus.get(position);
	}

	@Override
	public void onRowItemClick(AdapterView<?> parent, View view, int section,
			int row, long id) {
		super.onRowItemClick(parent, view, section, row, id);

		// The listener receives the item's index in the flat list, found by indexOf, so equal
		// items map to the first match.
		mOnItemClickListener.onItemClick(parent, view,
				menus.indexOf(getRowItem(section, row)), id);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	class ViewHolder {
		public TextView booth;
		public TextView name;
		public AsyncImageViewGroup asyncImageViewGroup;
		public ImageView favoriteImage;
	}
}
