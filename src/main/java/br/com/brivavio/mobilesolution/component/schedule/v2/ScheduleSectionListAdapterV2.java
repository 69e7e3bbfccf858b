/*
 * Groups schedule items into date-headed sections for a sectioned list, marks favorites, loads
 * speaker names per row, and filters items by title. The constructor buckets items by their
 * formatted start date into datesMap (section to header text) and map (section to rows), and works
 * out where today's section starts. getRowView binds each row and starts a background speaker
 * lookup; favorite clicks go through scheduleComponent and then notify the FeaturedChangeCallback.
 * The filter searches the list kept in schedules2 and, on publish, swaps schedules, both maps and
 * the section count together.
 */
package br.com.brivavio.mobilesolution.component.schedule.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.schedule.R;
import br.com.brivavio.mobilesolution.component.schedule.ScheduleComponent;
import br.com.brivavio.mobilesolution.component.schedule.ScheduleSpeakerComponent;
import br.com.brivavio.mobilesolution.domain.schedule.valueobjects.ScheduleItemVO;
import br.com.brivavio.mobilesolution.domain.speaker.valueobjects.SpeakerItemVO;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.uikit.listview.SectionAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class ScheduleSectionListAdapterV2 extends SectionAdapter implements Filterable, UpdateUIDelegate {
	
	private Context mContext;
	private List<ScheduleItemVO> schedules;
	/**
	 * Keeps the list passed to the constructor, so filtering always searches every item while
	 * schedules is replaced by each filter result.
	 */
	private List<ScheduleItemVO> schedules2;
	private LayoutInflater inflater;
	
	private FeaturedChangeCallback featuredChangeCallback;
	
	private int headerSize=0;
	private ScheduleComponent scheduleComponent;
	private ScheduleSpeakerComponent scheduleSpeakerComponent;
	
	private HashMap<Integer, String> datesMap = new HashMap<Integer, String>();
	private HashMap<Integer, ArrayList<ScheduleItemVO>> map = new HashMap<Integer, ArrayList<ScheduleItemVO>>();
	private String dateFormat;
	/**
	 * Holds a section index while the constructor runs, then a flattened list position that counts
	 * header rows.
	 */
	private int hojePosition;

	@SuppressLint("UseSparseArrays")
	public ScheduleSectionListAdapterV2(Context context, List<ScheduleItemVO> schedules, long contentComponentId, String scheduleComponentDefintionCode, String speakerComponentDefinitionCode, FeaturedChangeCallback featuredChangeCallback, String dateFormat) {
		super();
		mContext = context;
		this.schedules = schedules;
		this.schedules2 = schedules;
		this.featuredChangeCallback = featuredChangeCallback;
		this.dateFormat = dateFormat;
		
		// On a null or empty list the constructor stops here: there are no sections, and inflater
		// and both components stay null.
		if (schedules == null || schedules.isEmpty()) {
			return;
		}
			
		this.datesMap = new HashMap<Integer, String>();
		this.map = new HashMap<Integer, ArrayList<ScheduleItemVO>>();
		
		List<String> categorias = new ArrayList<String>();
		this.hojePosition = 0;
		Calendar hoje = Calendar.getInstance();
		for (int i = 0; i < schedules.size(); i++) {

			ScheduleItemVO menu = schedules.get(i);	
			
			ArrayList<ScheduleItemVO> listaAuxiliar = new ArrayList<ScheduleItemVO>();
			// The section key is the start date formatted with dateFormat, so items share a
			// section when their formatted dates are equal.
			String aux = DateFormat.format(this.dateFormat, menu.getStartDate()).toString();				
			
			if (!categorias.contains(aux)) {				
				categorias.add(aux);
				this.datesMap.put(categorias.size()-1, aux);	
				listaAuxiliar = new ArrayList<ScheduleItemVO>();
				this.map.put(categorias.size()-1, listaAuxiliar);
				
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(menu.getStartDate());
				
				// Today's section is the first whose opening item starts today. A match at section
				// 0 cannot be told apart from no match.
				if (hoje.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH) && 
                    hoje.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) &&
					hoje.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
					this.hojePosition == 0) {
					this.hojePosition = categorias.size() - 1;
				}
			}
			
			// Each item joins the most recently created section, so sections match their keys only
			// when items with equal keys are contiguous in the input.
			map.get(categorias.size()-1).add(menu);
		}
		
		// Converts the section index to a list position by adding each earlier section's rows plus
		// its header: with sections of 3 and 2 rows and today at section 2, the position is
		// (3+1)+(2+1)=7.
		if(this.hojePosition > 0){
			int aux = 0;
			for(int i = 0; i < this.hojePosition; i++){
				aux = aux + (map.get(i).size() + 1);
			}
			this.hojePosition = aux;
		}
		
		inflater = LayoutInflater.from(mContext);
		
		// Both components take the content id of the first item; only scheduleComponent reports
		// back to this adapter.
		this.scheduleComponent = new ScheduleComponent(context, scheduleComponentDefintionCode, contentComponentId, this.schedules.get(0).getContentId(), this);
		this.scheduleSpeakerComponent = new ScheduleSpeakerComponent(context, scheduleComponentDefintionCode, speakerComponentDefinitionCode, contentComponentId, this.schedules.get(0).getContentId(), null);
		
		this.headerSize = this.datesMap.size();
	}

	public int numberOfSections() {
		return this.headerSize;
	}

	/**
	 * Sections missing from map report zero rows.
	 */
	public int numberOfRows(int section) {
		if(this.map != null){
			ArrayList<ScheduleItemVO> aux = this.map.get(section);
			return aux != null ? aux.size() : 0;
		}
		return 0;
	}
	
	/**
	 * Returns the flattened position computed in the constructor, not a section number; 0 also
	 * means today was not found.
	 */
	public int getTodaySectionNumber(){
		return this.hojePosition;
	}

	@SuppressLint("InflateParams")
	public View getRowView(int section, int row, View convertView, ViewGroup parent) {		
				
		ViewHolder holder = null;
		View rowView = null;
		
		if (convertView == null) {
			rowView = LayoutInflater.from(this.mContext).inflate(R.layout.schedule_list_item, null);
			holder = new ViewHolder();
			holder.favorite = (ImageView) rowView.findViewById(R.id.scheduleFavoriteImage);	
			holder.title = (TextView) rowView.findViewById(R.id.scheduleTitleTextView);
			holder.dates = (TextView) rowView.findViewById(R.id.scheduleStartAndEndDatesTextView);
			holder.speaker = (TextView) rowView.findViewById(R.id.scheduleSpeakerNameTextView);		
			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (ViewHolder) rowView.getTag();
		}
		
		final ScheduleItemVO scheduleItemVO = this.getRowItem(section, row);
		final ViewHolder holder1 = holder;
		
		holder.title.setText(scheduleItemVO.getTitle());
		// Start and end use "kk:mm", which is a 24-hour clock running 01-24 (the day is the
		// section's). The location is appended after two spaces only when it is non-null.
		holder.dates.setText(android.text.format.DateFormat.format("kk:mm", scheduleItemVO.getStartDate()) + " - " + android.text.format.DateFormat.format("kk:mm", scheduleItemVO.getEndDate()) + (scheduleItemVO.getLocal() == null ? "" : "  " + scheduleItemVO.getLocal()));
		// Speaker names fill in asynchronously; see getSpeakersThread.
		this.getSpeakersThread(holder.speaker, scheduleItemVO.getContentId(), scheduleItemVO.getScheduleItemId());
				
		if(scheduleItemVO.isFavorite()){
			holder.favorite.setImageResource(R.drawable.rating_full);
		}else{
			holder.favorite.setImageResource(R.drawable.rating_empty);
		}
		
		// The flag is flipped first, and its new value picks both the icon and whether to favorite
		// or unfavorite.
		holder.favorite.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {		
				scheduleItemVO.setFavorite(!scheduleItemVO.isFavorite());
				
				if(scheduleItemVO.isFavorite()){
					holder1.favorite.setImageResource(R.drawable.rating_full);
					setFavorite(scheduleItemVO);
				}else{
					holder1.favorite.setImageResource(R.drawable.rating_empty);
					unSetFavorite(scheduleItemVO);
				}
			}
		});

		return rowView;	
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = inflater.inflate(
					mContext.getResources().getLayout(R.layout.default_simple_list_item), null);
		}
		TextView textView = (TextView) convertView
				.findViewById(R.id.defaultSimpleListItemTextView);
		String date = datesMap.get(section);

		// Only header view type 0 gets the date text and the grey styling.
		if (this.getSectionHeaderItemViewType(section) == 0) {
			textView.setText(date);
			textView.setBackgroundColor(mContext.getResources().getColor(
					R.color.LightGrey));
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

	/**
	 * Null when there are no sections or the section is missing or empty; a row past the section's
	 * end throws IndexOutOfBoundsException.
	 */
	public ScheduleItemVO getRowItem(int section, int row) {
		return (this.map == null ? null
				: (this.map.get(section) == null ? null
						: (this.map.get(section).size() == 0 ? null : this.map
								.get(section).get(row))));
		
	}

	/**
	 * Replaces only schedules; the sections and schedules2, which the filter searches, are left as
	 * they were.
	 */
	public void setVacinas(List<ScheduleItemVO> vacinas) {
		this.schedules = vacinas;
	}

	class ViewHolder {
		public TextView title;
		public TextView dates;
		public TextView speaker;
		public ImageView favorite;
	}

	private AdapterView.OnItemClickListener mOnItemClickListener;

	@Override
	public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
		super.onRowItemClick(parent, view, section, row, id);
		// Maps section and row back to an index in schedules with indexOf; after filtering this is
		// the filtered list, which is also what getScheduleItem reads. setOnItemClickListener must
		// have been called first.
		mOnItemClickListener.onItemClick(parent, view, schedules.indexOf(this.getRowItem(section, row)), id);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}
	
	private void getSpeakersThread(final View view, final long contentId, final long scheduleItemId){
		// A new token on the speaker view marks the latest lookup; a recycled row rebound to
		// another item gets a new token, so an older result is dropped when it arrives.
		final Object bindToken = new Object();
		view.setTag(bindToken);
		final Thread thread = new Thread(new Runnable() {
			public void run() {
				List<SpeakerItemVO> speakers = scheduleSpeakerComponent.findSpeakersBySchedule(contentId, scheduleItemId);		
				
				String speakersName = "";
				
				// Non-null speakers are joined with ", " and the trailing separator is cut: A and
				// B give "A, B, " and then "A, B". With no speakers the text becomes empty.
				if (speakers != null && speakers.size() > 0) {				
					for(SpeakerItemVO speakerItemVO : speakers){
						if(speakerItemVO != null){
							speakersName +=  speakerItemVO.toString() + ", ";
						}
					}
					
					if(!"".equals(speakersName)){
						speakersName = speakersName.substring(0, speakersName.lastIndexOf(", "));
					}
				}
				
				// The result is applied on the UI thread via post, only if this view is still bound
				// to the lookup that produced it.
				final String resultNames = speakersName;
				view.post(new Runnable() {
					public void run() {
						if (view.getTag() == bindToken) {
							((TextView) view).setText(resultNames);
						}
					}
				});
			}
		});
		
		thread.start();
		
	}
	
	public ScheduleItemVO getScheduleItem(int position){
		return schedules.get(position);
	}
	
	Filter myFilter = new Filter() {

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// A null constraint produces null values, which sets schedules to null and invalidates
			// the data. The sections built on the filter's thread replace the shown ones here, on
			// the UI thread, together with the list they were built from.
			Object[] filtered = (Object[]) results.values;
			if (filtered == null) {
				schedules = null;
			} else {
				schedules = (ArrayList<ScheduleItemVO>) filtered[0];
				datesMap = (HashMap<Integer, String>) filtered[1];
				map = (HashMap<Integer, ArrayList<ScheduleItemVO>>) filtered[2];
				headerSize = datesMap.size();
			}

			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

		@SuppressWarnings("unused")
		@Override
		@SuppressLint("DefaultLocale")
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults filterResults = new FilterResults();

			ArrayList<ScheduleItemVO> tempGlossaryList = new ArrayList<ScheduleItemVO>();

			// Runs on the filter's worker thread. Matching is a case-insensitive substring test on
			// titles; an empty constraint matches every item, and a null one builds no result.
			if (constraint != null && schedules2 != null) {
				int length = schedules2.size();

				for (int i = 0; i < length; i++) {

					ScheduleItemVO item = schedules2.get(i);

					if (item.getTitle().toLowerCase().contains(constraint.toString().toLowerCase())) {
						tempGlossaryList.add(item);
					}
				}
				
				
				List<String> categorias = new ArrayList<String>();
				HashMap<Integer, String> filteredDatesMap = new HashMap<Integer, String>();
				HashMap<Integer, ArrayList<ScheduleItemVO>> filteredMap = new HashMap<Integer, ArrayList<ScheduleItemVO>>();
	 			
				ScheduleItemVO menu = null;
				ArrayList<ScheduleItemVO> listaAuxiliar = new ArrayList<ScheduleItemVO>();
				String aux = null;
				// Sections are rebuilt the same way as in the constructor, but today's position is
				// not recomputed.
				for (int j = 0; j < tempGlossaryList.size(); j++) {
					menu = tempGlossaryList.get(j);
					
					listaAuxiliar = new ArrayList<ScheduleItemVO>();
					aux = DateFormat.format(dateFormat, menu.getStartDate()).toString();
					
					if (!categorias.contains(aux)) {				
						categorias.add(aux);
						filteredDatesMap.put(categorias.size()-1, aux);
						listaAuxiliar = new ArrayList<ScheduleItemVO>();
						filteredMap.put(categorias.size()-1, listaAuxiliar);
					}
					
					filteredMap.get(categorias.size()-1).add(menu);
				}

				filterResults.values = new Object[] {tempGlossaryList, filteredDatesMap, filteredMap};
				// The count decides in publishResults between notifying a change and invalidating
				// the data.
				filterResults.count = tempGlossaryList.size();
			}

			return filterResults;
		}
	};

	@Override
	public Filter getFilter() {
		return myFilter;
	}
	
	/**
	 * Records the favorite for the user and locally through scheduleComponent, then tells the
	 * callback, if any, so the screen can reload.
	 */
	private final void setFavorite(final ScheduleItemVO schedule) {
		scheduleComponent.setScheduleItemAsFavoriteForUser(schedule.getScheduleItemId());
		schedule.setFavorite(true);
		scheduleComponent.setFavoriteLocal(schedule);
		if (featuredChangeCallback != null) {
			featuredChangeCallback.onFearutedChanged();
		}
	}
	
	/**
	 * Mirrors setFavorite: clears the favorite for the user and locally, then tells the callback,
	 * if any.
	 */
	private final void unSetFavorite(final ScheduleItemVO schedule) {
		scheduleComponent.unsetScheduleItemAsFavoriteForUser(schedule.getScheduleItemId());			
		schedule.setFavorite(false);
		scheduleComponent.unSetFavoriteLocal(schedule);
		if (featuredChangeCallback != null) {
			featuredChangeCallback.onFearutedChanged();
		}
	}
	
	/**
	 * Called after a favorite changes; ScheduleFilterActivity implements it by reloading its
	 * filter list.
	 */
	public interface FeaturedChangeCallback {
		public void onFearutedChanged();
	}
	
	@Override
	public void done(Object vo) { }

	@Override
	public void error(Exception ex) {
		// Errors reported by scheduleComponent are only printed.
		System.out.println(ex.getMessage());
	}
	
}
