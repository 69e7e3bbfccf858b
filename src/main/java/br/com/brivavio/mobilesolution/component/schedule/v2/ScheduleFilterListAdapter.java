/*
 * Binds schedule filter entries to rows with a title and a checkbox, and persists each toggle.
 * getView fills a recycled or newly inflated row through a ViewHolder and attaches one click
 * listener to both the title and the checkbox. A click flips the entry's activated flag in memory,
 * resyncs the checkbox, and saves the entry through the adapter's own ScheduleFilterComponent on a
 * new thread.
 */
package br.com.brivavio.mobilesolution.component.schedule.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.schedule.R;
import br.com.brivavio.mobilesolution.component.schedule.ScheduleFilterComponent;
import br.com.brivavio.mobilesolution.domain.schedule.valueobjects.ScheduleFilterVO;

import java.util.List;

public class ScheduleFilterListAdapter extends BaseAdapter {

	private Context context;
	private List<ScheduleFilterVO> schedules;
	private ScheduleFilterComponent scheduleFilterComponent;

	public ScheduleFilterListAdapter(Context context, String definitionCode, List<ScheduleFilterVO> schedules, long contentComponentId, long contentId) {
		super();
		this.context = context;
		this.schedules = schedules;
		// The component gets a null delegate, so saves started by row clicks report their outcome
		// to no one.
		scheduleFilterComponent = new ScheduleFilterComponent(context, definitionCode, contentComponentId, contentId, null);
	}

	/**
	 * Null and empty lists both count as zero rows.
	 */
	public int getCount() {
		return schedules != null && schedules.size() > 0 ? schedules.size() : 0;
	}

	public ScheduleFilterVO getItem(int position) {
		return schedules != null && schedules.size() > 0 ? schedules.get(position) : null;
	}

	public long getItemId(int position) {
		// Row ids are the entry's track id, or 0 when the list is null or empty.
		return schedules != null && schedules.size() > 0 ? this.getItem(position).getTrackId() : 0;
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		View rowView = null;

		// Rows are inflated without a parent and the holder is kept as the row's tag, so recycled
		// rows skip findViewById.
		if (convertView == null) {
			rowView = LayoutInflater.from(this.context).inflate(R.layout.schedule_filter_list_item, null);
			holder = new ViewHolder();
			holder.activated = (CheckBox) rowView.findViewById(R.id.scheduleFavoriteCheckBox);	
			holder.title = (TextView) rowView.findViewById(R.id.scheduleTitleTextView);
			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (ViewHolder) rowView.getTag();
		}
			
		final ScheduleFilterVO scheduleFilterVO = this.getItem(position);		
		final ViewHolder holder1 = holder;
		
		holder.title.setText(scheduleFilterVO.getTrackTitle());
		holder.activated.setChecked(scheduleFilterVO.isActivated());
		
		// The listener is rebuilt on each bind, so it captures the entry at the row's current
		// position, not the one a recycled view showed before.
		View.OnClickListener clickListener = new View.OnClickListener() {		
			public void onClick(View v) {
				scheduleFilterVO.setActivated(!scheduleFilterVO.isActivated());
				// Setting the box from the model keeps title clicks and box clicks in agreement,
				// since on a direct click the box has already toggled itself.
				holder1.activated.setChecked(scheduleFilterVO.isActivated());
				schedules.set(position, scheduleFilterVO);
				final Thread thread = new Thread(new Runnable() {
					public void run() {	
						// The save runs off the UI thread; the click returns before the update
						// finishes.
						scheduleFilterComponent.update(scheduleFilterVO);	
					}
				});
				thread.start();
			}
		};
		
		holder.title.setOnClickListener(clickListener);
		holder.activated.setOnClickListener(clickListener);

		return rowView;
	}
	
	class ViewHolder {
		public TextView title;
		public CheckBox activated;
	}

	public void setContents(List<ScheduleFilterVO> schedules) {
		// Replaces the list without notifying the ListView.
		this.schedules = schedules;
	}

	public List<ScheduleFilterVO> getContents() {
		return this.schedules;
	}

}
