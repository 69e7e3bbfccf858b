package br.com.brivavio.mobilesolution.component.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import br.com.brivavio.mobilesolution.R;
import br.com.brivavio.mobilesolution.uikit.galleryimageview.GalleryViewPager;
import br.com.brivavio.mobilesolution.uikit.galleryimageview.TouchImageView;

import com.nostra13.example.universalimageloader.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.LoadMode;
import com.nostra13.universalimageloader.core.assist.DecodingType;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * The gallery's pictures at full size, one zoomable page each, opened by GalleryActivity with the
 * pictures' URLs and the position of the tapped one. The pager asks the page shown whether a swipe
 * may turn it.
 */
public class GalleryImagePagerActivity extends BaseActivity {

	private GalleryViewPager pager;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_image_pager);

		Bundle bundle = getIntent().getExtras();
		String[] imageUrls = bundle.getStringArray("com.nostra13.example.universalimageloader.IMAGES");
		int position = bundle.getInt("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0);

		byte[] iconBytes = bundle.getByteArray("componentIconDrawableBytes");
		if (iconBytes != null) {
			Bitmap icon = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
			getActionBar().setIcon(new BitmapDrawable(getResources(), icon));
		}
		setTitle(bundle.getString("componentName"));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// GalleryActivity has set the loader up; the pages are decoded no smaller than the screen.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUrl(R.drawable.allevents)
				.decodingType(DecodingType.MEMORY_SAVING)
				.cacheOnDisc().build();

		pager = (GalleryViewPager) findViewById(R.id.galleryImagePager);
		pager.setAdapter(new ImagePagerAdapter(imageUrls));
		pager.setCurrentItem(position);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		private final String[] imageUrls;

		ImagePagerAdapter(String[] imageUrls) {
			this.imageUrls = imageUrls;
		}

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = getLayoutInflater().inflate(R.layout.gallery_item_pager_image, container, false);
			final TouchImageView imageView = (TouchImageView) page.findViewById(R.id.galleryPagerImageView);
			final ProgressBar spinner = (ProgressBar) page.findViewById(R.id.galleryPagerProgressBar);

			imageLoader.displayImage(imageUrls[position], imageView, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted() {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(FailReason failReason) {
					spinner.setVisibility(View.GONE);
					imageView.setImageResource(android.R.drawable.ic_delete);
				}

				@Override
				public void onLoadingComplete() {
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingCancelled() {
				}
			}, LoadMode.S3);

			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/** The page shown is the one the pager asks before it turns. */
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			pager.mCurrentView = (TouchImageView) ((View) object).findViewById(R.id.galleryPagerImageView);
		}
	}
}
