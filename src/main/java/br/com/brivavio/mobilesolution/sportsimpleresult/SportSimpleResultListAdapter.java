/*
 * Feeds a list of result items to a ListView, and each row shows the item's general position and
 * athlete name. The list can be replaced through setItens, and getCount treats a null list as
 * empty. getView reuses recycled rows through a ViewHolder stored in the row's tag, so each row's
 * two text views are looked up only once.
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

public class SportSimpleResultListAdapter extends BaseAdapter {
	
    private Context mContext;
    private List<SportSimpleResultItemVO> mItens;

    public SportSimpleResultListAdapter(Context c, List<SportSimpleResultItemVO> itens) {
        mContext = c;
        mItens = itens;
    }
    
    /**
     * Only the reference is swapped here. The ListView is not told of the change, so a
     * notifyDataSetChanged call is needed before it redraws.
     */
    public void setItens(List<SportSimpleResultItemVO> itens){
    	this.mItens = itens;
    }
    
    public int getCount() {
        return mItens == null ? 0 : mItens.size();
    }

    public SportSimpleResultItemVO getItem(int position) {
        return mItens.get(position);
    }

    /**
     * The row id comes from the item's own result id, not from its position in the list.
     */
    public long getItemId(int position) {
        return getItem(position).getSportSimpleResultItemId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        
    	View view = convertView;
        ViewHolder holder;
        
        // A null convertView means there is no recycled row to reuse. The code then inflates a row
        // and caches its text views in a holder set as the tag; otherwise it reads back the holder
        // stored earlier.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.sport_simple_result_list_item_view, null);
            holder = new ViewHolder();
            holder.position = (TextView)view.findViewById(R.id.sportSimpleResultItemPositionTextView);
            holder.name = (TextView)view.findViewById(R.id.sportSimpleResultItemNameTextView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        
        SportSimpleResultItemVO result = getItem(position);
        
        holder.name.setText(result.getAtlheticName());
        // Appending "" makes the position into text, so it is not taken as a resource id.
        holder.position.setText(result.getPositionGeneral() + "");
       
        return view;
    }
    
    class ViewHolder {
    	public TextView position;
    	public TextView name;
    }
    

}
