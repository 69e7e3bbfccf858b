/*
 * Groups speakers into titled sections for a header list view. The constructor sorts the list and
 * fills two maps keyed by section index: one holds the section titles, the other the speakers in
 * each section. SectionAdapter reads the section and row counts and the row and header views from
 * these maps. A row click is turned back into an index in the sorted list and passed on to the
 * listener set by setOnItemClickListener.
 */
package br.com.brivavio.mobilesolution.component.speaker;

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

import br.com.brivavio.mobilesolution.domain.speaker.valueobjects.SpeakerItemVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.listview.SectionAdapter;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class SpeakerSectionListAdapter extends SectionAdapter{
	
	private Context mContext;

	private LayoutInflater inflater;

	private AdapterView.OnItemClickListener mOnItemClickListener;

	/**
	 * Number of distinct sections; stays 0 for a null or empty list.
	 */
	private int headerSize = 0;

	/**
	 * Section index to title, numbered 0 upward in the order sections first appear in the sorted
	 * list.
	 */
	private HashMap<Integer, String> datesMap;
    private HashMap<Integer, ArrayList<SpeakerItemVO>> map;
    
    /**
     * The caller's own list, sorted in place; clicks and getSpeakerItem index into it.
     */
    private List<SpeakerItemVO> speakers;
	
	@SuppressLint("UseSparseArrays")
	public SpeakerSectionListAdapter(Context context, List<SpeakerItemVO> speakers){

        this.datesMap = new HashMap<Integer, String>();
        this.map = new HashMap<Integer, ArrayList<SpeakerItemVO>>();

		mContext = context;
        
        this.speakers = speakers;

		inflater = LayoutInflater.from(mContext);

        if(speakers != null && !speakers.isEmpty()){
            // Sorts the caller's list in place by its natural order. Each item joins its own
            // section: sections A, B, A give headers A and B, and the third item lands under A.
            Collections.sort(this.speakers);
            List<String> categorias = new ArrayList<String>();
            ArrayList<SpeakerItemVO> listaAuxiliar;

            for(int i = 0; i < speakers.size(); i++){
                SpeakerItemVO menu = speakers.get(i);
                listaAuxiliar = new ArrayList<SpeakerItemVO>();

                // contains and indexOf compare with equals, so items whose section is null form
                // one group of their own.
                String aux = menu.getSection();
                if (!categorias.contains(aux)){
                    categorias.add(aux);
                    datesMap.put(categorias.size() - 1, aux);
                    listaAuxiliar = new ArrayList<SpeakerItemVO>();
                    map.put(categorias.size()-1, listaAuxiliar);
                }
                // Each item scans the list of titles, so construction grows with items times
                // sections.
                map.get(categorias.indexOf(aux)).add(menu);
            }
            headerSize = datesMap.size();
        }
	}

    @Override
    public int numberOfSections() {
    	
        // An empty adapter still reports one section, whose header finds no title in datesMap.
        return headerSize == 0 ? 1 : headerSize;
    }

    @Override
    public int numberOfRows(int section) {
    	
        ArrayList<SpeakerItemVO> aux = (ArrayList<SpeakerItemVO>) map.get(section);
        
        // with no speakers there is one empty section and no rows
        return aux == null ? 0 : aux.size();
      }

    
    @SuppressLint("InflateParams")
	@Override
    public View getRowView(int section, int row, View convertView, ViewGroup parent) {

    	ViewHolder holder = null;
    	
    	if(convertView == null){
    		
    		convertView = inflater.inflate(R.layout.speaker_list_item, null);
    		
    		holder = new ViewHolder();
    		
    		holder.name = (TextView) convertView.findViewById(R.id.speakerItemName);
    		
    		holder.company = (TextView) convertView.findViewById(R.id.speakerItemCompany);
    		
    		holder.asyncImageViewGroup = (AsyncImageViewGroup) convertView.findViewById(R.id.imageContainer);
    		
    		convertView.setTag(holder);
    		
    	}else{
    		
    	      holder = (ViewHolder) convertView.getTag();
    	}
    	
        // map keys run from 0 to headerSize - 1, each holding that section's speakers in sorted
        // order.
        SpeakerItemVO position = getRowItem(section, row);
    	
    	holder.name.setText(position.getName());
    	
    	holder.company.setText(position.getCompanyName());

        String url = position.getPhotoUrl();

        // Only a null URL gets the placeholder; any other string goes to the S3 loader.
        if(url != null){

            ImageView icon = holder.asyncImageViewGroup.getImageView();
            icon.setScaleType(ImageView.ScaleType.FIT_XY);

            holder.asyncImageViewGroup.setRoundedCornerBitmap(true);

            holder.asyncImageViewGroup.setImageAwsBitmap(url, Constants.AMAZON_BUCKET_NAME, Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY, AsyncDownloadBitmap.Mode.S3, Constants.APPLICATION_NAME);


        }else  holder.asyncImageViewGroup.setImageResource(R.drawable.no_image);
        
    	return convertView;
      }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = inflater.inflate(mContext.getResources().getLayout(R.layout.default_simple_list_item), null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.defaultSimpleListItemTextView);
        String date = datesMap.get(section);

        // Styling is applied only to header type 0; getSectionHeaderViewTypeCount declares a
        // single header type.
        if (getSectionHeaderItemViewType(section) == 0) {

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
    
    @Override
    public SpeakerItemVO getRowItem(int section, int row) {
    	
        // Both lookups throw for a section or row outside the built maps.
        return map.get(section).get(row);
    }


	/**
	 * Swaps the list behind clicks and getSpeakerItem, but the sections built by the constructor
	 * stay as they were.
	 */
	public void setVacinas(List<SpeakerItemVO> speakers) {

		this.speakers = speakers;

	}

    @Override
    public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {

        super.onRowItemClick(parent, view, section, row, id);

        // With sorted speakers [x, y, z], x and z in section 0 and y in section 1, section 0 row 1
        // is z, sent as index 2. The listener must be set before the first click.
        mOnItemClickListener.onItemClick(parent, view, speakers.indexOf(getRowItem(section, row)), id);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * position indexes the sorted list, matching the index sent by onRowItemClick.
     */
    public SpeakerItemVO getSpeakerItem(int position) {

        return speakers.get(position);
    }

    /**
     * Caches a row's three child views for reuse when a row view is recycled.
     */
    class ViewHolder {
        public TextView name;
        public TextView company;
        public AsyncImageViewGroup asyncImageViewGroup;
    }
}
