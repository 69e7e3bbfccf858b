/*
 * Binds a list of result items to rows that show each item's position, athlete name and number.
 * Row views are reused through a ViewHolder kept in the row tag. A null list counts as empty.
 */
package br.com.brivavio.mobilesolution.sportsimpleresult;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.sportsimpleresult.R;
import br.com.brivavio.mobilesolution.domain.sportsimpleresult.valueobjects.SportSimpleResultItemVO;

import java.util.List;

public class SportSimpleResultGenderListAdapter extends BaseAdapter {
	private Context mContext;
	private List<SportSimpleResultItemVO> mItens;

	/**
	 * Caches a row's three text views, so a recycled row skips findViewById.
	 */
	class ViewHolder {
		public TextView position;
		public TextView name;
		public TextView number;
	}

	public SportSimpleResultGenderListAdapter(Context context, List<SportSimpleResultItemVO> itens) {
		this.mContext = context;
		this.mItens = itens;
	}

	@Override
	public int getCount() {
		return mItens == null ? 0 : mItens.size();
	}

	@Override
	public SportSimpleResultItemVO getItem(int position) {
		// An index outside the list throws from List.get, so callers must remove any header offset
		// first.
		return mItens.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the item's result id, not its position.
		return getItem(position).getSportSimpleResultItemId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new row is inflated only when no recycled view is offered; otherwise its holder is
		// read back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sport_simple_result_gender_list_item_view, null);

			holder = new ViewHolder();
			holder.position = (TextView) convertView.findViewById(R.id.sportSimpleResultGenderItemPositionTextView);
			holder.name = (TextView) convertView.findViewById(R.id.sportSimpleResultGenderItemNameTextView);
			holder.number = (TextView) convertView.findViewById(R.id.sportSimpleResultGenderItemNumberTextView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SportSimpleResultItemVO sportSimpleResultItemVO = getItem(position);
		
		holder.name.setText(sportSimpleResultItemVO.getAtlheticName());
		// Appending an empty string turns the value into a String, so setText shows it as text.
		holder.position.setText(sportSimpleResultItemVO.getPositionGeneral()+ "");
		holder.number.setText(sportSimpleResultItemVO.getAtlheticNumber());
		
		return convertView;
	}
}
