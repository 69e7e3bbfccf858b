/*
 * Adapter for the service list; each row shows an item's description, its category and an image.
 * The list it holds is replaced through setContents, and the caller must call notifyDataSetChanged
 * afterwards. Rows are recycled, with a ViewHolder caching their subviews.
 */
package br.com.brivavio.mobilesolution.component.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.domain.service.valueobjects.ServiceItemVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import java.util.List;

public class ServiceListAdapter extends BaseAdapter {
	private Context context;
	private List<ServiceItemVO> services;
	public ServiceListAdapter(Context context, List<ServiceItemVO> services) {
		this.context=context;
		this.services=services;
	}

	@Override
	public int getCount() {
		// A null or empty list counts as zero rows.
		return this.services!=null && this.services.size()>0?this.services.size():0;
	}

	@Override
	public ServiceItemVO getItem(int position) {
		return this.services!=null && this.services.size()>0 ? this.services.get(position):null;
	}

	@Override
	public long getItemId(int pos) {
		// Row ids are the item's contentId, so every row of the same content reports the same id.
		return this.services!=null && this.services.size()>0 ? this.getItem(pos).getContentId():0;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
         ViewHolder holder = null;
         // A new row is inflated only when no recycled view is given; its holder is stored as the
         // tag so reuse skips the findViewById lookups.
         if (convertView == null)
         {
             LayoutInflater inflater = LayoutInflater.from(context);
             convertView = inflater.inflate(R.layout.service_list_item, null);
             holder = new ViewHolder();
             holder.description = (TextView) convertView.findViewById(R.id.serviceDescription);
             holder.categoryName = (TextView) convertView.findViewById(R.id.serviceCategory);
             holder.asyncImageViewGroup=(AsyncImageViewGroup) convertView.findViewById(R.id.serviceImageContainer);
             convertView.setTag(holder);
         }
         else
         {
             holder = (ViewHolder) convertView.getTag();
         }
         holder.description.setText(this.getItem(position).getDescription());
         holder.categoryName.setText(this.getItem(position).getCategoryName());         
         String url=this.getItem(position).getImageUrl();
         // Only a null URL gets the placeholder; any other value, including an empty string, goes
         // to the S3 download.
         if(url!=null){
        	 ImageView icon=holder.asyncImageViewGroup.getImageView();
        	 // Scale type and rounded corners are set on every bind because a recycled row may
        	 // come from any earlier position.
        	 icon.setScaleType(ImageView.ScaleType.FIT_XY);
        	 holder.asyncImageViewGroup.setRoundedCornerBitmap(true);
        	 holder.asyncImageViewGroup.setImageAwsBitmap(url, Constants.AMAZON_BUCKET_NAME, Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY,AsyncDownloadBitmap.Mode.S3,Constants.APPLICATION_NAME);
         }
         else{
        	 // Setting the placeholder also replaces an image left over from the row's previous
        	 // item.
        	 holder.asyncImageViewGroup.setImageResource(R.drawable.no_image);
         }
         return convertView;
     }
     
     class ViewHolder{
         public AsyncImageViewGroup asyncImageViewGroup;
    	 public TextView description;
         public TextView categoryName;
     }

	/**
	 * Only swaps the list reference; ServiceActivity.updateUI calls notifyDataSetChanged right
	 * after this call.
	 */
	public void setContents(List<ServiceItemVO> services) {		
		this.services=services;
	}
	
}
