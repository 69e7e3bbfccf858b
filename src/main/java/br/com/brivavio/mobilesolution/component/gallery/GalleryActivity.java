/*
 * Shows a gallery's images as a grid and its videos as a list, switching between them with two
 * radio buttons. The current tab is held in dataType. Each switch swaps the fragment in the
 * content container, clears the matching adapter and queries the component on a background thread.
 * Results come back through the handler and are kept only if the tab has not changed meanwhile,
 * and then updateUI builds the adapter on first use or swaps in the new list afterwards. Tapping
 * an image opens a pager over all image URLs, tapping a video opens its URL, and the tab and list
 * are saved for state restore.
 */
package br.com.brivavio.mobilesolution.component.gallery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import br.com.brivavio.mobilesolution.R;
import br.com.brivavio.mobilesolution.component.ComponentListActivity;
import br.com.brivavio.mobilesolution.domain.gallery.valueobjects.GalleryItemVO;
import br.com.brivavio.mobilesolution.uikit.listview.GridFragment;
import br.com.brivavio.mobilesolution.uikit.utils.DeviceUtils;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;
import br.com.brivavio.mobilesolution.uikit.view.SavedStateWrapper;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.LoadMode;
import com.nostra13.universalimageloader.core.assist.DecodingType;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class GalleryActivity extends ComponentListActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private long contentId;
	protected GridView galleryImageGrid;
	private ListView galleryVideoListView;
	private List<GalleryItemVO> galleries;
	protected String bannerUrl;
	/**
	 * Current tab, which decides the query, fragment and click action used.
	 */
	protected String dataType = GalleryItemVO.GALLERY_DATA_TYPE_IMAGE;
	private GalleryVideoListAdapter videoAdapter;
	private GalleryImageAdapter imageAdapter;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private GridFragment gridFragment;
	private RadioButton radioImage;
	private RadioButton radioVideo;
	
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras are read and the component is built before super.onCreate, so the base
		// class's onCreate runs with these fields already set.
		Bundle bundle = getIntent().getExtras();
		contentId = bundle.getLong("contentId");
		contentComponentId = bundle.getLong("contentComponentId");
		componentDefinitionCode = bundle.getString("componentDefinitionCode");

		component = new GalleryComponent(this, componentDefinitionCode, contentComponentId, contentId, this);

		enableSavedInstanceState = false;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_main);

		// Configures the shared loader with four threads, a memory cache size of 1500000, a 10000
		// ms HTTP read timeout, one cached size per image and MD5-based disc file names.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.threadPoolSize(4)
		.threadPriority(Thread.NORM_PRIORITY)
		.memoryCacheSize(1500000)
		.httpReadTimeout(10000)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator()).build();

		ImageLoader.getInstance().init(config);

		// An empty URL shows the allevents drawable, and decoded images are cached both in memory
		// and on disc.
		options = new DisplayImageOptions.Builder()
								.showImageForEmptyUrl(R.drawable.allevents)
								.decodingType(DecodingType.MEMORY_SAVING)
								.cacheInMemory()
								.cacheOnDisc().build();

		// -- Getting the gallery video list from xml 
		galleryVideoListView = (ListView)LayoutInflater.from(getApplicationContext()).inflate(R.layout.gallery_video_list, null);
		// -- Getting the gallery image grid from xml
		galleryImageGrid = (GridView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.gallery_image_grid, null); 
		galleryImageGrid.setTag(GalleryItemVO.GALLERY_DATA_TYPE_IMAGE);
		galleryImageGrid.setOnItemClickListener(this);
		setBannerContainer((AsyncImageViewGroup) findViewById(R.id.galleryContentBannerImageViewContainer));

		radioImage = (RadioButton)findViewById(R.id.gallerySegmentedImage);
		radioVideo = (RadioButton)findViewById(R.id.gallerySegmentedVideo);
		dataType = GalleryItemVO.GALLERY_DATA_TYPE_IMAGE;
		
		// On restore, the saved tab's radio button is checked again and the saved list is put back
		// into galleries.
		if(savedInstanceState != null && savedInstanceState.containsKey("selectedDataType")){
			dataType = savedInstanceState.getString("selectedDataType");

			if(dataType.equals(GalleryItemVO.GALLERY_DATA_TYPE_IMAGE)){
				radioImage.setChecked(true);
			} else {
				radioVideo.setChecked(true);
			}
			
			SavedStateWrapper savedStateWrapper = (SavedStateWrapper) savedInstanceState.getSerializable("galleries"); 
			galleries = (List<GalleryItemVO>) savedStateWrapper.getData();
		}
		radioImage.setOnClickListener(this);
		radioVideo.setOnClickListener(this);

		//-- Define the video list tag and set on item clickListener
		galleryVideoListView.setTag(GalleryItemVO.GALLERY_DATA_TYPE_VIDEO);
		galleryVideoListView.setOnItemClickListener(this);

		// The restored or default tab decides which fragment is built first.
		if (dataType.equals(GalleryItemVO.GALLERY_DATA_TYPE_IMAGE)){
			initImageFragment();
		} else {
			initVideoFragment();
		}
	}

	private void initVideoFragment(){
		FrameLayout v = (FrameLayout) findViewById(R.id.galleryContentContainer);
		// The first fragment is added under the galleryContentContainer tag. Once a fragment is
		// found under that tag, later switches replace the fragment in the container instead.
		v.removeAllViews();

		listFragment = new SherlockListFragment();

		FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
		if (getSupportFragmentManager().findFragmentByTag("galleryContentContainer") == null){
			tran.add(R.id.galleryContentContainer, listFragment, "galleryContentContainer").commit();
		} else {
			tran.replace(R.id.galleryContentContainer, listFragment).commit();
		}

		// Clearing the adapter makes videoUpdateUI build a new one and attach it to the new
		// fragment, and nulling gridFragment stops image updates from touching the old grid.
		videoAdapter = null;
		gridFragment = null;

		loadLocalVideos();
	}

	private void loadLocalVideos(){
		new Thread (new Runnable(){
			public void run() { 
				// Load local videos
				final List<GalleryItemVO> loaded = ((GalleryComponent) component).findGalleryByContentAndDataTypeVideo(contentId);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A result for a tab the user has already left is dropped, so a slow video
						// load cannot overwrite the image list.
						if (GalleryItemVO.GALLERY_DATA_TYPE_VIDEO.equals(dataType)){
							galleries = loaded;
							updateUI(false);
						}
					}
				});
			}
		}).start(); 

	}

	private void initImageFragment(){
		FrameLayout v = (FrameLayout) findViewById(R.id.galleryContentContainer);
		v.removeAllViews();
		gridFragment = new GridFragment();
		// Sets the column count: portrait gives 4 on tablets and 3 otherwise, and landscape gives
		// 5 and 4.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			if (DeviceUtils.isTablet(getApplicationContext())){
				gridFragment.setNumColumns(4);
			} else {
				gridFragment.setNumColumns(3);
			}
		} else {
			if (DeviceUtils.isTablet(getApplicationContext())){
				gridFragment.setNumColumns(5);
			} else {
				gridFragment.setNumColumns(4);
			}
		}

		FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
		if (getSupportFragmentManager().findFragmentByTag("galleryContentContainer") == null){
			tran.add(R.id.galleryContentContainer, gridFragment, "galleryContentContainer").commit();
		} else {
			tran.replace(R.id.galleryContentContainer, gridFragment).commit();
		}

		// Same reset as for videos: a new image adapter will be built, and list updates stop
		// touching the old list fragment.
		imageAdapter = null;
		listFragment = null;

		loadLocalImages();
	}

	private void loadLocalImages(){
		new Thread (new Runnable(){
			public void run() { 
				// Load local images
				final List<GalleryItemVO> loaded = ((GalleryComponent) component).findGalleryByContentAndDataTypeImage(contentId);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (GalleryItemVO.GALLERY_DATA_TYPE_IMAGE.equals(dataType)){
							galleries = loaded;
							updateUI(false);
						}
					}
				});
			}
		}).start(); 
	}

	@Override
	public void localDataLoaded(final Object data) {
		// cached is always true here, and the screen is updated only when the list is non-empty.
		boolean cached = true;
		// Queries the component only when no list is held.
		if(galleries==null)
			galleries = getLocalGalleries();

		if(galleries != null && galleries.size() > 0)
			updateUI(cached);
	}

	public final void updateUI(final boolean cached) {
		if (dataType.equals(GalleryItemVO.GALLERY_DATA_TYPE_IMAGE)){
			imageUpdateUI(cached);
		}else{
			videoUpdateUI(cached);
		}
	}

	private void imageUpdateUI(final boolean cached){
		// Not yet added here is fine: its pending transaction runs on the main thread before the
		// runnables posted below.
		if (gridFragment != null){
			// The first update for this fragment creates the adapter, and later updates reuse it
			// and swap in the current list.
			if (imageAdapter == null){
				imageAdapter = new GalleryImageAdapter(galleries);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The fragment may have been replaced or not yet attached when this runs,
						// so the grid is touched only while the fragment is added.
						if (gridFragment != null && gridFragment.isAdded()){
							gridFragment.getGridView().setOnItemClickListener(GalleryActivity.this);
							gridFragment.setGridAdapter(imageAdapter);
							gridFragment.setGridShown(true);
						}
					}
				});
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (gridFragment != null && gridFragment.isAdded()){
							// galleries is read when the runnable runs, so the latest list is the
							// one shown.
							imageAdapter.setGalleries(galleries);
							imageAdapter.notifyDataSetChanged();
							gridFragment.setGridShown(true);
							gridFragment.getGridView().setOnItemClickListener(GalleryActivity.this);
						}
					}
				});
			}
		}
	}

	private void videoUpdateUI(final boolean cached){
		if (listFragment != null){
			if (videoAdapter == null){
				// Follows the same pattern as images: a new adapter on the first update and a list
				// swap after that.
				videoAdapter = new GalleryVideoListAdapter(this, galleries);

				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listFragment != null && listFragment.isAdded()){
							listFragment.setListAdapter(videoAdapter);
							listFragment.setListShown(true);
							listFragment.getListView().setOnItemClickListener(GalleryActivity.this);
							listFragment.getListView().setCacheColorHint(Color.TRANSPARENT);
						}
					}
				});
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listFragment != null && listFragment.isAdded()){
							videoAdapter.setContents(galleries);
							videoAdapter.notifyDataSetChanged();
							listFragment.getListView().setOnItemClickListener(GalleryActivity.this);
							listFragment.getListView().setCacheColorHint(Color.TRANSPARENT);
							listFragment.setListShown(true);
						}
					}
				});
			}
		}
	}

	@Override
	public void done(Object result) {
		super.done(result);
		// The shown tab's list is reloaded from the component, through the same path as a tab
		// switch, so the list is only ever replaced on the UI thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (GalleryItemVO.GALLERY_DATA_TYPE_IMAGE.equals(dataType)) {
					loadLocalImages();
				} else {
					loadLocalVideos();
				}
			}
		});
	}

	private String getSelectedDataType(){
		// Falls back to the image tab when the radio buttons are not yet bound, and otherwise the
		// checked state of the image button decides.
		return radioImage == null ? GalleryItemVO.GALLERY_DATA_TYPE_IMAGE : radioImage.isChecked() ? GalleryItemVO.GALLERY_DATA_TYPE_IMAGE : GalleryItemVO.GALLERY_DATA_TYPE_VIDEO;
	}

	private List<GalleryItemVO> getLocalGalleries() {
		// Stores the result in galleries as well as returning it.
		if (dataType.equals(GalleryItemVO.GALLERY_DATA_TYPE_IMAGE)){
			return galleries = ((GalleryComponent) component).findGalleryByContentAndDataTypeImage(contentId);
		} else {
			return galleries = ((GalleryComponent) component).findGalleryByContentAndDataTypeVideo(contentId);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean ret;
		// The grid is hidden before the base menu handling runs, and the result of super is
		// returned in both branches.
		if (gridFragment != null){
			gridFragment.setGridShown(false);
			ret =  super.onMenuItemClick(item);
		}else{
			ret = super.onMenuItemClick(item);
		}

		return ret;
	}

	@Override
	public void onClick(final View view){
		// Posting defers the tab switch until after the click is handled. Only a view tagged
		// gallerySegmentedImage selects images, and any other view, including an untagged one,
		// selects videos.
		view.post(new Runnable() {
			public void run() {
				if("gallerySegmentedImage".equals(view.getTag())){
					dataType = GalleryItemVO.GALLERY_DATA_TYPE_IMAGE;
					initImageFragment();
				}else{
					dataType = GalleryItemVO.GALLERY_DATA_TYPE_VIDEO;
					initVideoFragment();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(GalleryItemVO.GALLERY_DATA_TYPE_IMAGE.equals(dataType)){
			Intent intent = new Intent(this, GalleryImagePagerActivity.class);

			// The pager gets every image URL in list order plus the tapped position. For example,
			// tapping the third of five images passes five URLs and position 2.
			String[] imageUrls = new String[galleries.size()];
			for(int i=0;i<galleries.size(); i++)
				imageUrls[i] = galleries.get(i).getDataUrl();

			intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", imageUrls);
			intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", position);
			intent.putExtra("componentIconDrawableBytes", componentIconDrawableBytes);
			intent.putExtra("componentName", getString(R.string.image_gallery_title));
			startActivity(intent);

		}else{
			// A video is handed to whatever app handles the item's URL.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(galleries.get(position).getDataUrl())));
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The tab is taken from the radio button state, and the list is wrapped so onCreate can
		// read it back under the same key.
		outState.putString("selectedDataType", getSelectedDataType());
		outState.putSerializable("galleries", new SavedStateWrapper("galleries", galleries));
	}

	/**
	 * Grid adapter over thumbnails, whose list is swapped by setGalleries followed by
	 * notifyDataSetChanged.
	 */
	private class GalleryImageAdapter extends BaseAdapter {
		private List<GalleryItemVO> galleries;
		private LayoutInflater inflater;

		GalleryImageAdapter(List<GalleryItemVO> galleries) {
			super();
			this.galleries = galleries;
			inflater = getLayoutInflater();
		}

		public void setGalleries(List<GalleryItemVO> galleries) {
			this.galleries = galleries;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return galleries != null ? galleries.size() : 0;
		}

		@Override
		public GalleryItemVO getItem(int position) {
			return galleries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return galleries.get(position).getId();
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh layout is inflated for every cell, and convertView is not reused.
			FrameLayout imageLayout = (FrameLayout)inflater.inflate(R.layout.gallery_item_image, null);
			final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.galleryItemImageView);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.galleryItemProgressBar);

			// The thumbnail URL is loaded with the shared options in S3 mode, and the spinner is
			// shown while it loads.
			imageLoader.displayImage(galleries.get(position).getDataThumbnailUrl(), imageView, options,
					new ImageLoadingListener() {

				@Override
				public void onLoadingStarted() {
					spinner.setVisibility(View.VISIBLE);	
				}

				@Override
				public void onLoadingFailed(FailReason failReason) {
					String message = null;
					// Any failure reason other than the three listed leaves the message null.
					switch (failReason) {
					case IO_ERROR:
						message = "Input/Output error";
						break;
					case OUT_OF_MEMORY:
						message = "Out Of Memory error";
						break;
					case UNKNOWN:
						message = "Unknown error";
						break;
					default:
						break;
					}
					Toast.makeText(GalleryActivity.this, message, Toast.LENGTH_SHORT).show();

					spinner.setVisibility(View.GONE);
					// On failure the spinner is hidden and a delete icon marks the cell.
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

			return imageLayout;
		}
	}

}
