/*
 * Shows one speaker passed in the intent: a banner, the photo, name, company and resume text.
 * Banner and photo load from S3 through AsyncImageViewGroup, and each is hidden when its URL is
 * null or empty.
 */
package br.com.brivavio.mobilesolution.component.speaker;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentDetailActivity;
import br.com.brivavio.mobilesolution.domain.speaker.valueobjects.SpeakerItemVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

public class SpeakerDetailActivity extends ComponentDetailActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.speaker_item_detail);
        Bundle extras = getIntent().getExtras();

        // Set by SpeakerActivity from the tapped row; a missing extra makes the photo check below
        // throw.
        SpeakerItemVO speaker = (SpeakerItemVO) extras.get("speaker");

        String bannerUrl = extras.getString("bannerUrl");

        AsyncImageViewGroup bannerViewContainer = (AsyncImageViewGroup) findViewById(R.id.speakerDetailContentBannerImageViewContainer);

        // Both a null and an empty URL hide the banner instead of loading it.
        if(bannerUrl != null && !"".equals(bannerUrl)) {

            bannerViewContainer.setImageAwsBitmap(bannerUrl, Constants.AMAZON_BUCKET_NAME, Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY, AsyncDownloadBitmap.Mode.S3, Constants.APPLICATION_NAME);

        }else bannerViewContainer.setVisibility(View.GONE);

        LinearLayout speakerListItemLayout = (LinearLayout) findViewById(R.id.speakerDetailListItem);

        // Photo, name and company come from the embedded list-item layout, which uses the same ids
        // as a list row; the resume view belongs to the activity layout.
        AsyncImageViewGroup imageContainer = (AsyncImageViewGroup) speakerListItemLayout.findViewById(R.id.imageContainer);

        TextView speakerName = (TextView) speakerListItemLayout.findViewById(R.id.speakerItemName);

        TextView speakerCompany = (TextView) speakerListItemLayout.findViewById(R.id.speakerItemCompany);

        TextView speakerResume = (TextView) findViewById(R.id.speakerDetailResumeTextView);

        // Unlike the list rows, which fall back to a placeholder image, a missing photo here hides
        // the image container.
        if(speaker.getPhotoUrl() != null && !"".equals(speaker.getPhotoUrl())) {

            imageContainer.setImageAwsBitmap(speaker.getPhotoUrl(), Constants.AMAZON_BUCKET_NAME, Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY, AsyncDownloadBitmap.Mode.S3, Constants.APPLICATION_NAME);

        }else imageContainer.setVisibility(View.GONE);

        speakerName.setText(speaker.getName());
        speakerCompany.setText(speaker.getCompanyName());
        speakerResume.setText(speaker.getResume());

    }
}
