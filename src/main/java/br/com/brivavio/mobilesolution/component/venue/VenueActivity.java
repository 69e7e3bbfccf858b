/*
 * Shows the first venue stored locally for a content id: its title, its street address, an image
 * downloaded in S3 mode or a placeholder, and a button that opens a maps URL with the address as
 * destination. onCreate builds a VenueComponent before calling the superclass onCreate, then reads
 * local data at once. When the component later reports through done, the same loalData runs again
 * on the UI thread to refresh the views. A menu action shows the progress bar and hides the image
 * before the superclass handles it, and loalData reverses that once it finds a venue.
 */
package br.com.brivavio.mobilesolution.component.venue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.brivavio.mobilesolution.component.ComponentListActivity;
import br.com.brivavio.mobilesolution.domain.venue.valueobjects.VenueItemVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import com.actionbarsherlock.internal.widget.IcsProgressBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

public class VenueActivity extends ComponentListActivity implements UpdateUIDelegate, View.OnClickListener {
	
	private long contentId;
	
	/**
	 * Rows returned by findByContentId; only the first one is displayed.
	 */
	private List<VenueItemVO> venues;
	private IcsProgressBar venueProgress;
	private AsyncImageViewGroup venueImageView;
	
	/**
	 * Venue on screen, taken as venues.get(0); onClick reads its address, and the map button gets
	 * its listener only after this is set.
	 */
	private VenueItemVO venue;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		contentId = bundle.getLong("contentId");
		contentComponentId = bundle.getLong("contentComponentId");
		componentDefinitionCode = bundle.getString("componentDefinitionCode");

		// The component and the ids are assigned before super.onCreate runs, so they are already
		// in place while it executes.
		component = new VenueComponent(this, componentDefinitionCode, contentComponentId, contentId, this);
		((VenueComponent) component).setUpdateUIDelegate(this);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.venue_main);

		contentId = bundle.getLong("contentId");
		venueImageView = (AsyncImageViewGroup) findViewById(R.id.venueAsyncImageView);
		venueProgress = (IcsProgressBar) findViewById(R.id.venueProgressBar);
		
		setBannerContainer((AsyncImageViewGroup) findViewById(R.id.venueContentBannerImageViewContainer));

		loalData();
	}
	

	private void loalData() {
		// Reads from the local store only; when the list is null or empty nothing changes, so the
		// progress bar and image view keep their current visibility.
		venues = ((VenueComponent) component).findByContentId(contentId);
		if (venues != null && venues.size()>0) {
			
			venueProgress.setVisibility(View.INVISIBLE);
			venueImageView.setVisibility(View.VISIBLE);
			
			venue = venues.get(0);
			
			TextView placeTitleTextView   = (TextView) findViewById(R.id.venuePlaceTitle);
			TextView addressTextView   = (TextView) findViewById(R.id.venueAddressStreet);
			
			Button venueMapitButton = (Button) findViewById(R.id.venueMapitButton);
			venueMapitButton.setOnClickListener(this);

			placeTitleTextView.setText(venue.getPlaceTitle());
			addressTextView.setText(venue.getAddressStreet());

			// Both a null and an empty image URL fall back to the bundled no_image drawable.
			if (venue.getImageUrl() != null && !"".equals(venue.getImageUrl())) {

				venueImageView.setImageAwsBitmap(
						venue.getImageUrl(), 
						Constants.AMAZON_BUCKET_NAME, 
						Constants.AMAZON_ACCESS_KEY, 
						Constants.AMAZON_SECRET_KEY, 
						AsyncDownloadBitmap.Mode.S3,
						Constants.APPLICATION_NAME
				);


			} else {
				venueImageView.setImageResource(R.drawable.no_image);
			}


			
		}
	}

	public final void updateUI() {
		loalData();
	}

	@Override
	public void done(Object result) {
		super.done(result);

		// View changes are wrapped in runOnUiThread so they run on the UI thread whatever thread
		// calls done.
		runOnUiThread(new Runnable() {
			public void run() {
				venueProgress.setVisibility(View.INVISIBLE);
				updateUI();
			}
		});
	}

	@Override
	public void error(Exception exception) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(VenueActivity.this, exception.getMessage(), Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Shown before the superclass handles the item; loalData hides it again when it finds a
		// venue.
		venueProgress.setVisibility(View.VISIBLE);
		venueImageView.setVisibility(View.INVISIBLE);
		
		boolean result  = super.onMenuItemClick(item);
		return result;
	}

	@Override
	public void onClick(View v) {
		// venue and this listener are both set in loalData, so venue is non-null here. The street
		// address is appended, URL-encoded except spaces and commas, to the daddr query.
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?&daddr="+Uri.encode(venue.getAddressStreet(), " ,")));
		startActivity(intent);
	}
}
