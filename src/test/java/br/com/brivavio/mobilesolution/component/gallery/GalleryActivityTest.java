/*
 * Drives the gallery screen against the stub server through both its segments: images in a grid
 * and videos in a list. It checks newest-first order and thumbnails loaded at the expected width.
 * A picture missing on the server must show the delete icon and a toast. The pager must open at
 * the tapped picture and turn to the next one on a swipe, a video must open by its address, and a
 * refresh must apply deletions and additions. Grid and list are found through the fragment in
 * galleryContentContainer and polled until laid out.
 */
package br.com.brivavio.mobilesolution.component.gallery;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.R;
import br.com.brivavio.mobilesolution.component.ComponentScreens;
import br.com.brivavio.mobilesolution.domain.gallery.valueobjects.GalleryItemVO;
import br.com.brivavio.mobilesolution.uikit.galleryimageview.GalleryViewPager;
import br.com.brivavio.mobilesolution.uikit.listview.GridFragment;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import com.actionbarsherlock.app.SherlockListFragment;
import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

	/**
	 * The base address of the gallery's pictures; the pager's image list is built from it.
	 */
	private static final String S3 = "https://s3.amazonaws.com/mobapp-test/5648/gallery/";

	@Test
	public void imagesShowNewestFirstAndAFailedThumbnailShowsTheFailureIconAndReason() throws Exception {
		ComponentScreens.start();
		GalleryActivity activity = open();
		GridView grid = cells(activity, 3);
		// Newest first by creation date.
		assertEquals("[Palestra, Abertura, Coquetel]", titles(grid));
		// Grid thumbnails are 12 px wide, compared with 40 at full size in the pager.
		awaitImage(image(grid, 0), 12);
		awaitImage(image(grid, 1), 12);
		// The third picture, coquetel.png, is not on the server.
		awaitFailure(image(grid, 2));
		// The reason for the failed load is shown as a toast.
		assertEquals("Input/Output error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTappedPictureOpensThePagerThereAtFullSizeAndASwipeTurnsToTheNext() throws Exception {
		ComponentScreens.start();
		GalleryActivity activity = open();
		GridView grid = cells(activity, 3);
		// Cell 1 is Abertura.
		grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GalleryImagePagerActivity.class.getName(), intent.getComponent().getClassName());
		// The pager gets every picture in grid order, and the tapped position selects the page.
		assertArrayEquals(new String[] { S3 + "palestra.png", S3 + "abertura.png", S3 + "coquetel.png" },
				intent.getStringArrayExtra("com.nostra13.example.universalimageloader.IMAGES"));

		GalleryImagePagerActivity pager = Robolectric.buildActivity(GalleryImagePagerActivity.class, intent).setup().get();
		assertEquals("Galeria de imagens", pager.getTitle().toString());
		GalleryViewPager view = (GalleryViewPager) pager.findViewById(R.id.galleryImagePager);
		// The pager opens at the tapped index 1.
		assertEquals(1, view.getCurrentItem());
		// Full size means 40 px wide.
		awaitImage(view.mCurrentView, 40);

		swipeLeft(view);
		assertEquals(2, view.getCurrentItem());
		// coquetel.png is not on the server
		awaitFailure(view.mCurrentView);
	}

	@Test
	public void videosListTitleDateLengthAndThumbnailAndATapOpensTheVideo() throws Exception {
		ComponentScreens.start();
		final GalleryActivity activity = open();
		cells(activity, 3);
		// The video segment puts a list fragment in the container where the grid fragment was.
		activity.findViewById(R.id.gallerySegmentedVideo).performClick();
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return activity.getSupportFragmentManager().findFragmentById(R.id.galleryContentContainer) instanceof SherlockListFragment;
			}
		});
		ListView list = ComponentScreens.rows(((SherlockListFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.galleryContentContainer)).getListView(), 2);
		assertEquals("Resumo do dia", text(list, 0, R.id.galleryVideoTitleTextView));
		assertEquals("1:10", text(list, 0, R.id.galleryVideoDuractionTextView));
		// The first video has no thumbnail and keeps the no_image placeholder.
		assertEquals(R.drawable.no_image, shadowOf(thumbnail(list, 0).getDrawable()).getCreatedFromResId());
		GalleryItemVO interview = (GalleryItemVO) list.getAdapter().getItem(1);
		assertEquals("Entrevista", text(list, 1, R.id.galleryVideoTitleTextView));
		// The date is formatted with the device's medium date format, so the expected text is
		// built the same way.
		assertEquals(DateFormat.getMediumDateFormat(activity).format(interview.getCreationDate()), text(list, 1, R.id.galleryVideoDataTextView));
		assertEquals("3:25", text(list, 1, R.id.galleryVideoDuractionTextView));
		// The second video's thumbnail loads at 12 px.
		awaitImage(thumbnail(list, 1), 12);

		ComponentScreens.tap(list, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The video opens through a view intent on its address.
		assertEquals("http://www.youtube.com/watch?v=entrevista", intent.getDataString());
	}

	@Test
	public void refreshShowsThePicturesAddedAndDropsTheDeleted() throws Exception {
		StubServer server = ComponentScreens.start();
		GalleryActivity activity = open();
		cells(activity, 3);
		List<Map<String, Object>> items = server.table("galleryItems");
		// Items 84 and 86 are marked deleted at version 2.
		StubServer.find(items, "galleryItemId", 84).put("version", 2);
		StubServer.find(items, "galleryItemId", 84).put("lastModifiedAction", "DELETE");
		StubServer.find(items, "galleryItemId", 86).put("version", 2);
		StubServer.find(items, "galleryItemId", 86).put("lastModifiedAction", "DELETE");
		// The added item copies item 85's fields and then takes its own id, title, date and
		// version.
		Map<String, Object> added = new LinkedHashMap<String, Object>(StubServer.find(items, "galleryItemId", 85));
		added.put("galleryItemId", 89L);
		added.put("title", "Encerramento");
		added.put("creationDate", "2013-11-15T18:00");
		added.put("version", 2L);
		items.add(added);

		// the refresh item, as the action bar builds the options menu and a tap invokes it
		Menu menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		menu.performIdentifierAction(1, 0);
		// Two cells remain: the new Encerramento, newest, and Palestra; 84 and 86 are gone.
		assertEquals("[Encerramento, Palestra]", titles(cells(activity, 2)));
	}

	private static GalleryActivity open() {
		return ComponentScreens.open(GalleryActivity.class, ComponentScreens.intent(GalleryActivity.class, "GALLERY", "Galeria")).get();
	}

	/** The image grid, once it shows the given number of cells. */
	private static GridView cells(final GalleryActivity activity, final int count) throws Exception {
		// A one-slot array lets the callback hand back the grid it found.
		final GridView[] grid = new GridView[1];
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				// The fragment is looked up on every poll, because the container's fragment can be
				// replaced.
				GridFragment fragment = (GridFragment) activity.getSupportFragmentManager().findFragmentById(R.id.galleryContentContainer);
				grid[0] = fragment.getGridView();
				return grid[0] != null && grid[0].isShown() && grid[0].getAdapter() != null
						&& grid[0].getAdapter().getCount() == count && grid[0].getChildCount() == count;
			}
		});
		return grid[0];
	}

	private static String titles(GridView grid) {
		List<String> titles = new ArrayList<String>();
		// Titles come from the adapter's items, not from the cells.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			titles.add(((GalleryItemVO) grid.getAdapter().getItem(i)).getTitle());
		}
		return titles.toString();
	}

	private static ImageView image(GridView grid, int position) {
		return (ImageView) grid.getChildAt(position).findViewById(R.id.galleryItemImageView);
	}

	private static ImageView thumbnail(ListView list, int position) {
		// The thumbnail ImageView is wrapped in an AsyncImageViewGroup.
		return ((AsyncImageViewGroup) list.getChildAt(position).findViewById(R.id.galleryVideoThumbnailImageView)).getImageView();
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	/** Waits until the view shows a loaded picture of the given width. */
	private static void awaitImage(final ImageView image, final int width) throws Exception {
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				Drawable drawable = image.getDrawable();
				return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
						&& ((BitmapDrawable) drawable).getBitmap().getWidth() == width;
			}
		});
	}

	private static void awaitFailure(final ImageView image) throws Exception {
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				Drawable drawable = image.getDrawable();
				return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
						&& shadowOf(drawable).getCreatedFromResId() == android.R.drawable.ic_delete;
			}
		});
	}

	/** A finger drawn from the right edge to the left one. */
	private static void swipeLeft(final GalleryViewPager pager) throws Exception {
		long down = SystemClock.uptimeMillis();
		int width = pager.getWidth();
		float y = pager.getHeight() / 2;
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width - 10, y, 0));
		// Ten moves, 10 ms apart, each cover a tenth of width minus 20; for a width of 480 that is
		// 46 px a step, from 470 down to 10.
		for (int step = 1; step <= 10; step++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, width - 10 - step * (width - 20) / 10, y, 0));
		}
		// The finger lifts at x 10, 110 ms after it went down.
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 10, y, 0));
		// the pager settles as it is drawn, frame by frame, and then makes the page it shows current
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				pager.computeScroll();
				// The pager has settled once the current page's left edge equals its scroll
				// offset.
				return ((View) pager.mCurrentView.getParent()).getLeft() == pager.getScrollX();
			}
		});
	}
}
