/*
 * Adapts a list of alerts to rows that show the title, the creation date and an unread marker.
 * Recycled rows are reused through a ViewHolder kept in the view's tag. The list reference is
 * shared with the caller and replaced by setAlertItems, which does not notify, so the caller must
 * call notifyDataSetChanged afterwards.
 */
package br.com.brivavio.mobilesolution.component.alert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.domain.alert.valueobjects.AlertItemVO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AlertListAdapter extends BaseAdapter {
	private List<AlertItemVO> alerts;

	private Context context;

	public AlertListAdapter(Context context, List<AlertItemVO> alerts) {
		this.context = context;
		this.alerts = alerts;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return alerts != null && alerts.size() > 0 ? alerts.size() : 0;
	}

	@Override
	public AlertItemVO getItem(int position) {
		// Returns null for a null or empty list; otherwise List.get throws for a position out of
		// range.
		return alerts != null && alerts.size() > 0 ? alerts.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return alerts != null && alerts.size() > 0 ? getItem(position)
				.getAlertItemId() : 0;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Rows are inflated only when no recycled view is offered; the holder avoids repeating the
		// findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.alert_list_item, null);

			holder = new ViewHolder();
			holder.title = ((TextView) convertView
					.findViewById(R.id.alertItemTitle));
			holder.date = ((TextView) convertView
					.findViewById(R.id.alertItemDate));
			holder.readUnreadImageView = (ImageView) convertView
					.findViewById(R.id.readUnreadImageView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(getItem(position).getTitle());

		SimpleDateFormat dateFormatter = new SimpleDateFormat(
				"dd/MM/yyyy HH:mm");
		holder.date.setText(dateFormatter.format(getItem(position)
				.getCreationDate()));

		Date readDate = getItem(position).getReadDateTime();
		// The marker shows while the alert has no read date; INVISIBLE keeps its space, so the
		// rows stay aligned.
		if (readDate == null) {
			holder.readUnreadImageView.setVisibility(View.VISIBLE);
		} else {
			holder.readUnreadImageView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * Replaces the list without notifying observers.
	 */
	public void setAlertItems(List<AlertItemVO> alerts) {
		this.alerts = alerts;
	}

	class ViewHolder {
		public TextView date;
		public TextView title;
		public ImageView readUnreadImageView;
	}

}
