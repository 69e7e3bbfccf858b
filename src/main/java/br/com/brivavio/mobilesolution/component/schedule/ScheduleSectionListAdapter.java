/*
 * Shows schedule items grouped under track-title headers by feeding a SectionAdapter from prebuilt
 * sections. The constructor flattens every section into one list and fills two maps keyed by
 * section index, one holding the section's items and one its header text. Rows are read from the
 * maps, while click positions and getScheduleItem refer to the flat list. Row binding matches
 * ScheduleListAdapter, including the background lookup of speaker names that is posted back to the
 * row's speaker TextView.
 */
package br.com.brivavio.mobilesolution.component.schedule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.domain.schedule.valueobjects.ScheduleItemVO;
import br.com.brivavio.mobilesolution.domain.speaker.valueobjects.SpeakerItemVO;
import br.com.brivavio.mobilesolution.uikit.listview.SectionAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class ScheduleSectionListAdapter extends SectionAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	private List<ScheduleItemVO> schedules;
	private int headerSize = 0;
	private HashMap<Integer, String> datesMap = new HashMap<Integer, String>();
	private HashMap<Integer, ArrayList<ScheduleItemVO>> map = new HashMap<Integer, ArrayList<ScheduleItemVO>>();
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private ScheduleSpeakerComponent scheduleSpeakerComponent;

	@SuppressLint("UseSparseArrays")
	public ScheduleSectionListAdapter(Context context, List<ScheduleSectionFactory> schedules, long contentComponentId) {
		this.mContext = context;
		this.schedules = new ArrayList<ScheduleItemVO>();
		
		// Section i uses key i in both maps, which keeps header i aligned with its rows; the cast
		// needs each section's list to be an ArrayList, as buildSections creates.
		for (int i = 0; i < schedules.size(); i++) {
			this.schedules.addAll(schedules.get(i).getSchedules());
			map.put(i, (ArrayList<ScheduleItemVO>) schedules.get(i).getSchedules());
			datesMap.put(i, schedules.get(i).getTrackTitle());
		}
		inflater = LayoutInflater.from(mContext);
		// There must be at least one item across all sections, because this reads the content id
		// of the first flattened item.
		scheduleSpeakerComponent = new ScheduleSpeakerComponent(context, ScheduleSpeakerComponent.DEFINITION_CODE, contentComponentId, this.schedules.get(0).getContentId(), null);
        
        // There is one header per section, so this count is the number of sections.
        headerSize = datesMap.size();
	}

	@Override
	public int numberOfSections() {
		return headerSize;
	}

	@Override
	public int numberOfRows(int section) {
		// The section index must be below numberOfSections, or the map lookup returns null.
		ArrayList<ScheduleItemVO> aux = map.get(section);
		return aux.size();
	}

	@Override
	@SuppressLint("InflateParams")
	public View getRowView(int section, int row, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.schedule_list_item, null);
			holder = new ViewHolder();
			holder.favorite = (ImageView) convertView.findViewById(R.id.scheduleFavoriteImage);
			holder.title = (TextView) convertView.findViewById(R.id.scheduleTitleTextView);
			holder.dates = (TextView) convertView.findViewById(R.id.scheduleStartAndEndDatesTextView);
			holder.speaker = (TextView) convertView.findViewById(R.id.scheduleSpeakerNameTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The item is looked up in the per-section map by section and row, not by flat position.
		ScheduleItemVO scheduleItemVO = getRowItem(section, row);
		holder.title.setText(scheduleItemVO.getTitle());
		holder.dates.setText(DateFormat.format("kk:mm", scheduleItemVO.getStartDate()) + " - " + DateFormat.format("kk:mm", scheduleItemVO.getEndDate()) + "  " + scheduleItemVO.getLocal());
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

	@SuppressWarnings("deprecation")
	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					mContext.getResources().getLayout(R.layout.default_simple_list_item), null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.defaultSimpleListItemTextView);
		String date = datesMap.get(section);
		// Text and colours are applied only for header type 0, as reported by the base adapter.
		if (getSectionHeaderItemViewType(section) == 0) {
			textView.setText(date);
			textView.setBackgroundColor(mContext.getResources().getColor(R.color.LightGrey));
			textView.setTextColor(ColorStateList.valueOf(Color.DKGRAY));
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
	public ScheduleItemVO getRowItem(int section, int row) {
		return map.get(section).get(row);
	}

	/**
	 * Replaces only the flat list used for click positions and getScheduleItem; the per-section
	 * maps and headers keep the constructor's data.
	 */
	public void setVacinas(List<ScheduleItemVO> schedules) {
		this.schedules = schedules;
	}
	
	@Override
	public void onRowItemClick(AdapterView<?> parent, final View view, int section, int row, long id) {
		super.onRowItemClick(parent, view, section, row, id);
		// indexOf turns section and row into a flat index and finds the first equal item: with
		// sections of 3 and 2 distinct items, section 1 row 0 becomes 3. setOnItemClickListener
		// must be called before any row is clicked.
		mOnItemClickListener.onItemClick(parent, view, schedules.indexOf(getRowItem(section, row)), id);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}
	
	// Loads the speaker names in the background and posts them to the given TextView.
	private void getSpeakersThread(final View view, final long contentId, final long scheduleItemId) {
        // The key names the item, so content 5 and item 12 give "5:12". A recycled TextView bound
        // to another item gets a new key and the older result is dropped, while a result for the
        // same item still applies.
        final String requestKey = contentId + ":" + scheduleItemId;
        view.setTag(requestKey);
        new Thread(new Runnable() {
            public void run() {
            	List<SpeakerItemVO> speakers = scheduleSpeakerComponent.findSpeakersBySchedule(contentId, scheduleItemId);
            	String speakersName = "";
            	if (speakers != null && speakers.size() > 0) {
	                for (SpeakerItemVO speakerItemVO : speakers) {
	                	if (speakerItemVO != null) {
	                		speakersName = speakersName + speakerItemVO.toString() + ", ";
	                	}
					}
	                
	                // Drops the trailing separator; the step is skipped when no non-null speaker
	                // was found, which leaves the line empty.
	                if (!"".equals(speakersName)) {
	                	speakersName = speakersName.substring(0, speakersName.lastIndexOf(", ")); 
	                }
            	}
                final String result = speakersName;
                view.post(new Runnable() {
                    public void run() {
                    	if (requestKey.equals(view.getTag())) {
                    		((TextView) view).setText(result);
                    	}
                    }
                });
            }
        }).start();
    }


	/**
	 * The position is an index into the flat list, either built in the constructor or set by
	 * setVacinas.
	 */
	public ScheduleItemVO getScheduleItem(int position) {
		return schedules.get(position);
	}
}
