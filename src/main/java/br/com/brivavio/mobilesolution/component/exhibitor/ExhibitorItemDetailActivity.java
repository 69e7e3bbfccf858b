/*
 * Shows one exhibitor passed in the intent, lets the user toggle it as a favourite and, when the
 * exhibitor has a map item, offers a map action. The star flips its icon at once and sends the
 * remote set or unset call through an ExhibitorComponent; the local row changes only after the
 * service answers. finish always reports RESULT_OK, so the list screen's onActivityResult reloads
 * the list.
 */
package br.com.brivavio.mobilesolution.component.exhibitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentDetailActivity;
import br.com.brivavio.mobilesolution.domain.exhibitor.valueobjects.ExhibitorItemVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class ExhibitorItemDetailActivity extends ComponentDetailActivity implements MenuItem.OnMenuItemClickListener{

	private ExhibitorComponent component;
	private ExhibitorItemVO exhibitor;
	
	private String mapComponentDefinitionCode;
	private byte[] mapComponentIconDrawableBytes;
	
	/**
	 * Holds the favourite state the star currently shows, starting from the exhibitor's stored
	 * flag.
	 */
	private boolean isFiltered;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.exhibitor_item_detail);
        
        // Intent data
        this.exhibitor = (ExhibitorItemVO)this.getIntent().getSerializableExtra("exhibitorItemVO");
        // The exhibitorItemVO extra must be present, or this line throws. contentComponentId is an
        // inherited field, read after super.onCreate.
        this.component = new ExhibitorComponent(this, ExhibitorComponent.DEFINITION_CODE, this.contentComponentId, this.exhibitor.getContentId(), this);
        this.mapComponentIconDrawableBytes = this.getIntent().getByteArrayExtra("mapComponentIconDrawableBytes");
        mapComponentDefinitionCode  = this.getIntent().getStringExtra("mapComponentDefinitionCode");
        
        TextView boothsTextView 			= (TextView)this.findViewById(R.id.exhibitorBoothsDetail);
        final TextView nameTextView 		= (TextView)this.findViewById(R.id.exhibitorNameDetail);
        TextView phoneNumberTextView 		= (TextView)this.findViewById(R.id.exhibitorPhoneNumberDetail);
        TextView websiteTextView 			= (TextView)this.findViewById(R.id.exhibitorWebsiteDetail);
        TextView infoDetailTextView 		= (TextView)this.findViewById(R.id.exhibitorInfoDetail);
        AsyncImageViewGroup logoUrlImageViewContainer = (AsyncImageViewGroup)this.findViewById(R.id.exhibitorLogoUrlContainer);
        ImageView favoriteImageView = (ImageView)this.findViewById(R.id.exhibitorFavoriteRatingBar);
        
        if(this.exhibitor.isFavorite()){
        	favoriteImageView.setImageResource(R.drawable.rating_full);
        }else{
        	favoriteImageView.setImageResource(R.drawable.rating_empty);
        }
        
        isFiltered = exhibitor.isFavorite();
        
        favoriteImageView.setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				ImageView star =(ImageView) v;
				// Only the star and this flag change here; the exhibitor object passed in keeps
				// its original favourite value.
				if(isFiltered){
					isFiltered = false;
					star.setImageResource(R.drawable.rating_empty);
					unSetFavorite();
				}else{
					isFiltered = true;
					star.setImageResource(R.drawable.rating_full);
					setFavorite();
				}
			}
		});
        
        // The booth label is the booth string, then ": ", then the booths value; for booths "12",
        // the text ends in ": 12".
        boothsTextView.setText(this.getString(R.string.booth)+": "+this.exhibitor.getBooths());
        nameTextView.setText(this.exhibitor.getName());
        phoneNumberTextView.setText(this.exhibitor.getPhoneNumber());
        websiteTextView.setText(this.exhibitor.getWebsite());
        infoDetailTextView.setText(this.exhibitor.getInfoDetails());
        
        // The logo is downloaded from S3 only when a URL is present; otherwise the container is
        // left empty.
        if (this.exhibitor.getLogoUrl() != null) {
        	logoUrlImageViewContainer.setImageAwsBitmap(this.exhibitor.getLogoUrl(), Constants.AMAZON_BUCKET_NAME, Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY, AsyncDownloadBitmap.Mode.S3, Constants.APPLICATION_NAME);
        }
    }
    
    private final void setFavorite() {
    	this.component.setExhibitorItemAsFavoriteForUser(this.exhibitor.getExhibitorItemId());
    }
    
    private final void unSetFavorite() {
    	this.component.unsetExhibitorItemAsFavoriteForUser(this.exhibitor.getExhibitorItemId());
    }
    
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Map Button
		// Only shown when the exhibitor has a map item
		if(exhibitor.getMapItemId() != null && exhibitor.getMapItemId() > 0){
			// The map item is given order 1, which onMenuItemClick checks. Its title comes from
			// R.string.refresh and its icon is a pin.
			MenuItem mapItem = menu.add(1, 1, 1, R.string.refresh);
	        mapItem.setIcon(R.drawable.ic_action_pin);
	        mapItem.setOnMenuItemClickListener(this);
	        mapItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		
		// Order 1 identifies the map item added in onCreateOptionsMenu.
		if(item.getOrder() == 1){
			Intent intent = new Intent();
	        // The map activity is named by a class-name string, not by a class reference.
	        intent.setClassName(this.getApplicationContext(), "br.com.brivavio.mobilesolution.component.map.MapActivity");
	        intent.putExtra("contentId", exhibitor.getContentId());
	        intent.putExtra("componentName", exhibitor.getName());
	        // The map screen also receives the exhibitor's id, content id and name.
	        intent.putExtra("exhibitorId", exhibitor.getExhibitorItemId());
	        intent.putExtra("componentIconDrawableBytes", this.mapComponentIconDrawableBytes);
	        intent.putExtra("componentDefinitionCode", mapComponentDefinitionCode);
	        this.startActivity(intent);
		}
		return false;
	}
	
	@Override
	public void finish() {
		// RESULT_OK is set on every finish, including a back press, so the caller reloads.
		setResult(Activity.RESULT_OK);
		super.finish();
	}
    
}
