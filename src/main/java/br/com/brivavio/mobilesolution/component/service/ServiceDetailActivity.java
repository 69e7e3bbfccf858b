/*
 * Shows the details of one service item received in the intent extra "serviceItemVO": image,
 * title, category, text and address.
 */
package br.com.brivavio.mobilesolution.component.service;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentDetailActivity;
import br.com.brivavio.mobilesolution.domain.service.valueobjects.ServiceItemVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

public class ServiceDetailActivity extends ComponentDetailActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.service_item_detail);
        // The extra is put there by ServiceActivity.onItemClick; if it is absent, serviceItemVO is
        // null and the calls below fail.
        ServiceItemVO serviceItemVO = (ServiceItemVO) this.getIntent().getExtras().get("serviceItemVO");
		LinearLayout speakerListItemLayout = (LinearLayout) this.findViewById(R.id.serviceDetailListItem);
	    AsyncImageViewGroup speackerImage = (AsyncImageViewGroup) speakerListItemLayout.findViewById(R.id.serviceImageContainer);
	    TextView serviceTitle = (TextView) speakerListItemLayout.findViewById(R.id.serviceDescription);
	    TextView serviceCategory = (TextView) speakerListItemLayout.findViewById(R.id.serviceCategory);
	    TextView serviceAdvText = (TextView) this.findViewById(R.id.serviceDetailAdvText);
	    TextView serviceAddress = (TextView) this.findViewById(R.id.serviceDetailAddress);

	    // The image is fetched from S3 only when the URL is non-null and non-empty; otherwise the
	    // placeholder drawable is shown.
	    if((serviceItemVO.getImageUrl() != null) && (!"".equals(serviceItemVO.getImageUrl())))
	    	speackerImage.setImageAwsBitmap(serviceItemVO.getImageUrl(), Constants.AMAZON_BUCKET_NAME, Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY,AsyncDownloadBitmap.Mode.S3,Constants.APPLICATION_NAME);
	    else
	    	speackerImage.setImageResource(R.drawable.no_image);
	    
	    // The serviceDescription view shows the title here, while the list row puts the
	    // description in its view of the same id.
	    serviceTitle.setText(serviceItemVO.getTitle());
	    serviceCategory.setText(serviceItemVO.getCategoryName());
	    serviceAdvText.setText(serviceItemVO.getTextData());
	    serviceAddress.setText(serviceItemVO.getAddress());
    }        
}
