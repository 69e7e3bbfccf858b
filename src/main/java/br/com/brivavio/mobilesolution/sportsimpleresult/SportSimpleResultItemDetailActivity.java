/*
 * Shows one race result in full. It reads a banner address and a serialized result item from the
 * launching intent's extras, fills nine text views from the item's getters, and either loads the
 * banner from S3 or hides it. The superclass onCreate runs first, then the detail layout is set,
 * so every lookup below finds views in that layout.
 */
package br.com.brivavio.mobilesolution.sportsimpleresult;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentDetailActivity;
import br.com.brivavio.mobilesolution.component.sportsimpleresult.R;
import br.com.brivavio.mobilesolution.domain.sportsimpleresult.valueobjects.SportSimpleResultItemVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

public class SportSimpleResultItemDetailActivity extends ComponentDetailActivity {
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			
			// The layout has to be set before the findViewById calls, because findViewById only
			// searches the content view already in place.
			super.setContentView(R.layout.sport_simple_result_item_detail_view);
			super.actionBar.setTitle(R.string.sport_simple_result_results_title);
	        
			// Both extras are read by key. "sportSimpleResultItemVO" has to hold a Serializable
			// result item, since its getters are called directly further down.
			Bundle extras = getIntent().getExtras();
			String bannerUrl = extras.getString("bannerUrl");
			SportSimpleResultItemVO sportSimpleResultItemVO = (SportSimpleResultItemVO)extras.getSerializable("sportSimpleResultItemVO");
			
			TextView number = (TextView)findViewById(R.id.sportSimpleResultItemDetailNumberTextView);
			TextView name = (TextView)findViewById(R.id.sportSimpleResultItemDetailNameTextView);
			TextView position = (TextView)findViewById(R.id.sportSimpleResultItemDetailPositionTextView);
			TextView gunTime = (TextView)findViewById(R.id.sportSimpleResultItemDetailGuntimeTextView);
			TextView chipTime = (TextView)findViewById(R.id.sportSimpleResultItemDetailChiptimeTextView);
			TextView age = (TextView)findViewById(R.id.sportSimpleResultItemDetailAgeTextView);
			TextView category = (TextView)findViewById(R.id.sportSimpleResultItemDetailCategoryTextView);
			TextView team = (TextView)findViewById(R.id.sportSimpleResultItemDetailTeamTextView);
			TextView gender = (TextView)findViewById(R.id.sportSimpleResultItemDetailGenderTextView);
			
			AsyncImageViewGroup banner = (AsyncImageViewGroup)findViewById(R.id.sportSimpleResultItemDetailBannerImageView);
			// With no banner address, the banner is set to GONE so it takes no layout space.
			// Otherwise the image is fetched asynchronously in S3 mode, using the application's
			// bucket constants.
			if (bannerUrl!=null)
				banner.setImageAwsBitmap(bannerUrl,Constants.AMAZON_BUCKET_NAME,Constants.AMAZON_ACCESS_KEY,Constants.AMAZON_SECRET_KEY,AsyncDownloadBitmap.Mode.S3, Constants.APPLICATION_NAME);
			else
				banner.setVisibility(View.GONE);
			
			number.setText(sportSimpleResultItemVO.getAtlheticNumber());
			name.setText(sportSimpleResultItemVO.getAtlheticName());
			// Concatenating with "" turns the value into text, so setText gets a CharSequence. A
			// bare int would select the overload that treats its argument as a string resource id.
			position.setText(sportSimpleResultItemVO.getPositionGeneral() + "");
			gunTime.setText(sportSimpleResultItemVO.getGunTime());
			chipTime.setText(sportSimpleResultItemVO.getChipTime());
			age.setText(sportSimpleResultItemVO.getAtlheticAge() + "");
			category.setText(sportSimpleResultItemVO.getCategory());
			team.setText(sportSimpleResultItemVO.getTeamName());
			gender.setText(sportSimpleResultItemVO.getGender());
			
		}
	
}
