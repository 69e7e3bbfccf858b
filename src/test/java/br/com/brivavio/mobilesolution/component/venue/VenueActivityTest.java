/*
 * Opens the venue screen with a stub server running and waits for its picture to arrive. It then
 * checks the place's texts and that the map button starts a maps view for the street. The picture
 * comes in later, so the wait has to come before any assertion on it.
 */
package br.com.brivavio.mobilesolution.component.venue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentScreens;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VenueActivityTest {

	@Test
	public void showsThePlaceWithItsPictureAndMapsItsAddress() throws Exception {
		ComponentScreens.start();
		final VenueActivity activity = ComponentScreens.open(VenueActivity.class,
				ComponentScreens.intent(VenueActivity.class, "VENUE", "Local")).get();
		final ImageView picture = ((AsyncImageViewGroup) activity.findViewById(R.id.venueAsyncImageView)).getImageView();
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are needed: a drawable set while the view is still hidden does
				// not yet count as shown.
				return picture.getDrawable() != null && picture.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("Centro de Convencoes", ((TextView) activity.findViewById(R.id.venuePlaceTitle)).getText().toString());
		assertEquals("Av. Paulista, 1000", ((TextView) activity.findViewById(R.id.venueAddressStreet)).getText().toString());
		assertEquals(40, picture.getDrawable().getIntrinsicWidth());
		// Once the picture is in, the progress bar is left INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.venueProgressBar).getVisibility());

		activity.findViewById(R.id.venueMapitButton).performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The street is appended to daddr as it is, spaces and comma included, with no URL
		// encoding.
		assertEquals("http://maps.google.com/maps?&daddr=Av. Paulista, 1000", map.getDataString());
	}
}
