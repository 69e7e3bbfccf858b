/*
 * Feeds a flat list of schedule items to an Android list, where each row shows a title, a start
 * and end time with the location, a favorite star and the speaker names. Rows reuse their inflated
 * views through a ViewHolder kept in the row's tag. The speaker line is filled later: a background
 * thread queries the shared ScheduleSpeakerComponent and posts the joined names back to the UI
 * thread.
 */
package br.com.brivavio.mobilesolution.component.schedule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.domain.schedule.valueobjects.ScheduleItemVO;
import br.com.brivavio.mobilesolution.domain.speaker.valueobjects.SpeakerItemVO;

import java.util.List;

public class ScheduleListAdapter extends BaseAdapter {
	
	private List<ScheduleItemVO> schedules;
	private Context context;
	private ScheduleSpeakerComponent scheduleSpeakerComponent;
	
	public ScheduleListAdapter(Context context, List<ScheduleItemVO> schedules, long contentComponentId) {
		this.context = context;
		this.schedules = schedules;
		// The speaker component is bound to the first item's content id, and a null or empty list
		// falls back to 0.
		long firstContentId = (this.schedules != null) && !this.schedules.isEmpty() ? this.schedules.get(0).getContentId() : 0L;
		scheduleSpeakerComponent = new ScheduleSpeakerComponent(context, ScheduleSpeakerComponent.DEFINITION_CODE, contentComponentId, firstContentId, null);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return (schedules != null) && (schedules.size() > 0) ? schedules.size() : 0;
	}

	@Override
	public ScheduleItemVO getItem(int position) {
		return (schedules != null) && (schedules.size() > 0) ? schedules.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the item's content id, so items with the same content id get the same id;
		// with no items it is 0.
		long itemId = (schedules != null) && (schedules.size() > 0) ? getItem(position).getContentId() : 0L;
		return itemId;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// Child views are inflated and looked up only for a fresh row; a recycled row gets its
		// holder back from the tag, which avoids repeating the findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.schedule_list_item, null);
			holder = new ViewHolder();
			holder.favorite = (ImageView) convertView.findViewById(R.id.scheduleFavoriteImage);
			holder.title = (TextView) convertView.findViewById(R.id.scheduleTitleTextView);
			holder.dates = (TextView) convertView.findViewById(R.id.scheduleStartAndEndDatesTextView);
			holder.speaker = (TextView) convertView.findViewById(R.id.scheduleSpeakerNameTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ScheduleItemVO scheduleItemVO = getItem(position);
		holder.title.setText(scheduleItemVO.getTitle());
		// kk is the 1 to 24 hour clock, so a 9:05 to 10:30 session in Room A reads "09:05 - 10:30
		// Room A", with two spaces before the location.
		holder.dates.setText(DateFormat.format("kk:mm", scheduleItemVO.getStartDate()) + " - " + DateFormat.format("kk:mm", scheduleItemVO.getEndDate()) + "  " + scheduleItemVO.getLocal());
		// A new lookup starts every time the row is bound, recycled rows included.
		getSpeakersThread(holder.speaker, scheduleItemVO.getContentId(), scheduleItemVO.getScheduleItemId());
		
		if (scheduleItemVO.isFavorite()) {
			holder.favorite.setImageResource(R.drawable.rating_full);
		} else {
			holder.favorite.setImageResource(R.drawable.rating_empty);
		}
		return convertView;
	}
	
	class ViewHolder {
		public ImageView favorite;
		public TextView title;
		public TextView dates;
		public TextView speaker;
	}
	
	// Loads the speaker names in the background and posts them to the given TextView.
	private void getSpeakersThread(final View view, final long contentId, final long scheduleItemId) {
        // A new object per call marks the latest binding of this TextView; this tag belongs to the
        // speaker TextView and is separate from the holder stored on the row view.
        final Object bindToken = new Object();
        view.setTag(bindToken);
        new Thread(new Runnable() {
            public void run() {
            	List<SpeakerItemVO> speakers = scheduleSpeakerComponent.findSpeakersBySchedule(contentId, scheduleItemId);
            	String speakersName = "";
            	if (speakers != null && speakers.size() > 0) {
	                for (SpeakerItemVO speakerItemVO : speakers) {
	                	if (speakerItemVO != null) {
	                		// Each non-null speaker is added with a trailing separator, so
	                		// speakers A then B give "A, B, ".
	                		speakersName = speakersName + speakerItemVO.toString() + ", ";
	                	}
					}
	                
	                // Trims the last separator, turning "A, B, " into "A, B"; the check skips the
	                // trim when every speaker was null, since lastIndexOf would then return -1.
	                if (!"".equals(speakersName)) {
	                	speakersName = speakersName.substring(0, speakersName.lastIndexOf(", ")); 
	                }
            	}
                // The posted runnable writes the text only if this view is still bound to the
                // lookup that produced it.
                final String resultNames = speakersName;
                view.post(new Runnable() {
                    public void run() {
                    	if (view.getTag() == bindToken) {
                    		((TextView) view).setText(resultNames);
                    	}
                    }
                });
            }
        }).start();
    }

	/**
	 * Replaces the list that getCount, getItem and getView read; the speaker component keeps the
	 * content id taken in the constructor.
	 */
	public void setContents(List<ScheduleItemVO> schedules) {
		this.schedules = schedules;
	}
}
