/*
 * Tests that the venue map screen loads the picture named by the urlImagePlaceMap extra. When the
 * picture loads, it is shown and the progress bar is hidden. When it is missing, the progress bar
 * is still hidden, the general error message is shown as a toast and the image view stays empty.
 */
package br.com.brivavio.mobilesolution.component.shopping;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import br.com.brivavio.mobilesolution.component.ComponentScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class XDSTicketMapActivityTest {

	@Test
	public void showsTheVenueMapFromS3() throws Exception {
		ShoppingScreens.start();
		// as the quantities cart's map menu opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), XDSTicketMapActivity.class);
		// The picture's address is passed in the extra the map screen reads.
		intent.putExtra("urlImagePlaceMap", "https://s3.amazonaws.com/mobapp-test/5648/salao.png");
		XDSTicketMapActivity map = Robolectric.buildActivity(XDSTicketMapActivity.class, intent).setup().get();
		final ImageView picture = (ImageView) map.findViewById(R.id.shoppingCartMapImageView);
		// Loading is asynchronous, so the test polls for the drawable.
		ComponentScreens.await(() -> picture.getDrawable() != null);
		// The loaded picture's intrinsic width is 48 pixels.
		assertEquals(48, picture.getDrawable().getIntrinsicWidth());
		assertEquals(View.INVISIBLE, map.findViewById(R.id.shoppingCartMapProgressbar).getVisibility());
	}

	@Test
	public void aVenueMapMissingOnS3HidesTheProgressAndSaysSo() throws Exception {
		ShoppingScreens.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), XDSTicketMapActivity.class);
		// a picture that is not in the bucket
		intent.putExtra("urlImagePlaceMap", "https://s3.amazonaws.com/mobapp-test/5648/planta.png");
		final XDSTicketMapActivity map = Robolectric.buildActivity(XDSTicketMapActivity.class, intent).setup().get();
		// Waits on the progress bar, not the drawable, because on failure no drawable ever
		// arrives.
		ComponentScreens.await(() -> map.findViewById(R.id.shoppingCartMapProgressbar).getVisibility() == View.INVISIBLE);
		assertEquals(map.getString(R.string.general_error_message), ShadowToast.getTextOfLatestToast());
		assertNull(((ImageView) map.findViewById(R.id.shoppingCartMapImageView)).getDrawable());
	}
}
