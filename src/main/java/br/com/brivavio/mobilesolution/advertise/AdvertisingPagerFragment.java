/*
 * Shows a rotating strip of advertisement banners: the fragment takes a list of AdvertisingVO,
 * hands it to an inner FragmentPagerAdapter, and a Handler loop moves the pager on after each ad's
 * exposure time. The adapter builds one page per ad. Each page shows the ad at its position
 * followed by the next one or two ads, wrapping to the start of the list, and the count is picked
 * from tablet or phone checks and screen orientation. Each page is one of three nested fragments
 * that load banner images and, on click, pass the tapped ad to AdvertisingAppActionListener. The
 * ad list survives recreation through a Serializator wrapper in the arguments and in the saved
 * state.
 */
package br.com.brivavio.mobilesolution.advertise;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.brivavio.mobilesolution.advertise.domain.core.valueobjects.AdvertisingVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.utils.DeviceUtils;
import br.com.brivavio.mobilesolution.uikit.utils.Serializator;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;
import br.com.brivavio.mobilesolution.uikit.view.pagers.InfiniteViewPager;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

/**
 * Fragment responsavel por exibir anuncios de produtos divulgados.
 * @see {@link AdvertisingVO}
 */
public class AdvertisingPagerFragment extends SherlockFragment implements ViewPager.OnPageChangeListener {

	/**
	 * Main-thread handler that runs the rotation; it is created in onCreate and set to null in
	 * onDestroy.
	 */
	private Handler handler;
	private Runnable changeAdvertisingRunnable;
	private ViewPager mViewPager;
	private AdvertiseItemPager adapter;
	private List<AdvertisingVO> advertisements;
	/**
	 * Index into advertisements of the ad the pager is moved to on each tick; it wraps from size -
	 * 1 back to 0.
	 */
	private int currentPosition = 0;
	private int currentFragmentPosition = 0;
	
	public static AdvertisingPagerFragment newInstance(long contentId) {		
		AdvertisingPagerFragment f = new AdvertisingPagerFragment();
		
		Bundle args = new Bundle();
		args.putLong("contentId", contentId);
		f.setArguments(args);
		return f;
	}
	
	/**
	 * The list is wrapped in Serializator so it can travel in the Bundle; onCreate unwraps it with
	 * getDataList.
	 */
	public static AdvertisingPagerFragment newInstance(List<AdvertisingVO> advertisements) {		
		AdvertisingPagerFragment f = new AdvertisingPagerFragment();
		
		Bundle args = new Bundle();
		args.putSerializable("advertisements", new Serializator<>(advertisements));
		f.setArguments(args);
		
		return f;
	}
	    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		// Restores the list that onSaveInstanceState stored when the fragment is recreated.
		if (savedInstanceState != null && savedInstanceState.containsKey("advertisements")) {
			advertisements = ((Serializator) savedInstanceState.getSerializable("advertisements")).getDataList();
		}
		// Arguments are read after saved state, so when arguments exist their list replaces the
		// restored one.
		if (getArguments() != null) {
			advertisements = ((Serializator) getArguments().getSerializable("advertisements")).getDataList();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.advertise_pager_view, container, false);
		mViewPager = (ViewPager) view.findViewById(R.id.advertiseViewPager);
		adapter = new AdvertiseItemPager(getFragmentManager(), advertisements);
		mViewPager.setAdapter(adapter);	
		mViewPager.setOnPageChangeListener(this);
		// An offscreen limit equal to the ad count keeps every page's fragment alive, so pages are
		// not torn down and rebuilt as the rotation moves through them.
		mViewPager.setOffscreenPageLimit(advertisements.size());
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The first tick is scheduled only once the pager exists, because changeAdvertise casts
		// and drives mViewPager.
		changeAdvertise();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Sets the analytics context on attach, before any tick or page sends a view through
		// EasyTracker.
		EasyTracker.getInstance().setContext(activity);
	}
	
	/**
	 * Metodo reponsavel por trocar a imagem dos anuncios a cada tempo
	 * estabelecido pelo backoffice.
	 */
	private void changeAdvertise(){
		
		// The cast requires the layout's advertiseViewPager to be an InfiniteViewPager.
		final InfiniteViewPager pager = (InfiniteViewPager) mViewPager;
		// This ad is captured when the tick is scheduled, so both the delay and the tracked hit
		// use the ad at currentPosition before the tick advances it.
		final AdvertisingVO advertisingVO = advertisements.get(currentPosition);
		
		// The field is replaced on every schedule, so it always holds the one pending runnable
		// that onDestroyView or onDestroy removes.
		changeAdvertisingRunnable = new Runnable() {
			
			@Override
			public void run() {
				
				// Wraps the index: with three ads it goes 0, 1, 2, 0.
				if (currentPosition == advertisements.size() - 1) {
					currentPosition = 0;
				} else {
					currentPosition++;
				}
				
				pager.setCurrentItem(currentPosition);
				
				// The hit names the ad captured at scheduling, which is the one being left, not
				// the one just selected.
				EasyTracker.getTracker().sendView(String.format("Descubra/DestaquePremium/Hit/%s/%s", advertisingVO.getName(), advertisingVO.getAdvertisingId()+""));
				
				pager.setTag(advertisements.get(currentPosition));
				
				// Reschedules itself; the chain ends only when onDestroyView or onDestroy removes
				// the pending runnable.
				changeAdvertise();				
			}
		};
		
		// The exposure time is multiplied into milliseconds for postDelayed: an exposure of 5
		// gives a 5000 ms delay.
		handler.postDelayed(changeAdvertisingRunnable, advertisingVO.getExposureTime() * 1000);
	}
	
	/**
	 * Adapter with one page per ad; getItem decides how many consecutive ads each page shows.
	 */
	class AdvertiseItemPager extends FragmentPagerAdapter {
		
		private List<AdvertisingVO> advertisements;
		/**
		 * currentFragment and currentPosition record the page most recently built by getItem,
		 * which is not necessarily the page on screen.
		 */
		private Fragment currentFragment;
		private int currentPosition;
		
		public AdvertiseItemPager(FragmentManager fm, List<AdvertisingVO> advertisements) {
			super(fm);
			
			this.advertisements = advertisements;
		}

		@Override
		public Fragment getItem(final int position) {
			
			// The ad at this position always fills the first slot of the page.
			AdvertisingVO advertisingVO1 = advertisements.get(position);
			
			Fragment fragment;
			
			// Layout choice: tablet portrait shows two ads; tablet landscape shows up to three on
			// 720dp tablets and two otherwise; phones show two only in landscape with the 360dp
			// land layout, and one otherwise.
			if (DeviceUtils.isTablet(getActivity())) {
				
				advertisingVO1 = advertisements.get(position);
				int orientation = getActivity().getResources().getConfiguration().orientation;
				
				if (orientation == Configuration.ORIENTATION_PORTRAIT) { // Se a visualizacao esta retrato com dois anuncios					
					
					// A single ad gets a single-item page rather than a double page.
					if (advertisements.size() == 1) {
						fragment = AdvertiseItemFragment.newInstance(advertisingVO1, position);
					} else {					
						AdvertisingVO advertisingVO2;
						
						// The partner is the next ad, wrapping to the first: with four ads,
						// position 3 pairs with ad 0.
						if (position == advertisements.size() - 1 ) {
							advertisingVO2 = advertisements.get(0);
						} else {
							advertisingVO2 = advertisements.get(position + 1);
						}					
						fragment = AdvertiseDoubleItemFragment.newInstance(advertisingVO1, advertisingVO2, position);
					}
					
				} else { // Caso seja panoramica com tres					
					
					boolean isTabletHD = DeviceUtils.isTablet720dp(getActivity());
					
					if (isTabletHD) {
					
						if (advertisements.size() == 1) {
							fragment = AdvertiseItemFragment.newInstance(advertisingVO1, position);
						} else if (advertisements.size() == 2) {
							
							AdvertisingVO advertisingVO2;
							
							if (position == advertisements.size() - 1 ) {
								advertisingVO2 = advertisements.get(0);
							} else {
								advertisingVO2 = advertisements.get(position + 1);
							}					
							fragment = AdvertiseDoubleItemFragment.newInstance(advertisingVO1, advertisingVO2, position);
						} else {
						
							AdvertisingVO advertisingVO2;
							AdvertisingVO advertisingVO3;
							
							// The third slot wraps too: with five ads, position 4 shows 4, 0, 1
							// and position 3 shows 3, 4, 0. This branch runs only with three or
							// more ads, so get(1) exists.
							if (position == advertisements.size() - 1) {
								advertisingVO2 = advertisements.get(0);
								advertisingVO3 = advertisements.get(1);
							} else {
								advertisingVO2 = advertisements.get(position + 1);
								
								if (position + 2 < advertisements.size()) {
									advertisingVO3 = advertisements.get(position + 2);
								} else {
									advertisingVO3 = advertisements.get(0);
								}
							}					
							fragment = AdvertiseTripleItemFragment.newInstance(advertisingVO1, advertisingVO2, advertisingVO3, position);
						}
					} else {
						
						// Non-720dp tablets in landscape always build a double page; with one ad,
						// get(0) puts the same ad in both slots.
						AdvertisingVO advertisingVO2;
						
						if (position == advertisements.size() - 1 ) {
							advertisingVO2 = advertisements.get(0);
						} else {
							advertisingVO2 = advertisements.get(position + 1);
						}					
						fragment = AdvertiseDoubleItemFragment.newInstance(advertisingVO1, advertisingVO2, position);
					}					
				}
			
			} else {
				
				// The phone partner is computed up front but used only in the landscape 360dp
				// case.
				AdvertisingVO advertisingVO2;
				
				if (position == advertisements.size() - 1 ) {
					advertisingVO2 = advertisements.get(0);
				} else {
					advertisingVO2 = advertisements.get(position + 1);
				}
				
				int orientation = getActivity().getResources().getConfiguration().orientation;
				
				if (orientation == Configuration.ORIENTATION_LANDSCAPE && DeviceUtils.isLayout360dpLand(getActivity())) {
				
					fragment = AdvertiseDoubleItemFragment.newInstance(advertisingVO1, advertisingVO2, position);
				} else {
					
					fragment = AdvertiseItemFragment.newInstance(advertisingVO1, position);					
				}				
			}
			
			currentPosition = position;
			currentFragment = fragment;
			
			return fragment;
		}
		
		public Fragment getCurrentFragment() {
			return currentFragment;
		}
		
		public int getCurrentPosition() {
			return currentPosition;
		}
		
		/**
		 * One page per ad even when pages show two or three ads, so each ad leads exactly one
		 * page.
		 */
		@Override
		public int getCount() {
			return advertisements.size();
		}		
	}
	
	/**
	 * Three-banner page; each image view's tag holds its ad, so the shared onClick dispatches the
	 * one tapped.
	 */
	public static class AdvertiseTripleItemFragment extends SherlockFragment implements View.OnClickListener{
		private AdvertisingVO advertisingVO1;
		private AdvertisingVO advertisingVO2;
		private AdvertisingVO advertisingVO3;
		public int position;
		
		/**
		 * The ads and position go into the arguments so the FragmentManager can rebuild the
		 * fragment after recreation.
		 */
		public static AdvertiseTripleItemFragment newInstance(AdvertisingVO advertisingVO1, AdvertisingVO advertisingVO2, 
				AdvertisingVO advertisingVO3, int position) {
			AdvertiseTripleItemFragment f = new AdvertiseTripleItemFragment();
			
			Bundle args = new Bundle();
			args.putSerializable("advertisingVO1", advertisingVO1);
			args.putSerializable("advertisingVO2", advertisingVO2);
			args.putSerializable("advertisingVO3", advertisingVO3);
			args.putInt("position", position);
			f.setArguments(args);
			return f;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			advertisingVO1 = (AdvertisingVO)getArguments().getSerializable("advertisingVO1");
			advertisingVO2 = (AdvertisingVO)getArguments().getSerializable("advertisingVO2");
			advertisingVO3 = (AdvertisingVO)getArguments().getSerializable("advertisingVO3");
			position = getArguments().getInt("position");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// All three page types inflate store_advertise_view; the second and third image views
			// may be absent from a layout variant, which the null checks below allow for.
			ViewGroup view = (ViewGroup) inflater.inflate(R.layout.store_advertise_view, null, true);
			AsyncImageViewGroup imageView = (AsyncImageViewGroup) view.findViewById(R.id.storeAdvertiseImageView);
			AsyncImageViewGroup imageView2 = (AsyncImageViewGroup) view.findViewById(R.id.storeAdvertiseImageView2);
			AsyncImageViewGroup imageView3 = (AsyncImageViewGroup) view.findViewById(R.id.storeAdvertiseImageView3);
			
			imageView.setOnClickListener(this);
			imageView.setTag(advertisingVO1);
			imageView.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageAwsBitmap(advertisingVO1.getUrlBanner(), 
					Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY, Constants.APPLICATION_NAME);
			
			if (imageView2 != null) {
				imageView2.setOnClickListener(this);
				imageView2.setTag(advertisingVO2);
				
				// A null partner hides its slot instead of loading a banner.
				if (advertisingVO2 != null) {
					imageView2.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
					imageView2.setImageAwsBitmap(advertisingVO2.getUrlBanner(), 
							Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY, Constants.APPLICATION_NAME);		
				} else {
					imageView2.setVisibility(View.GONE);
				}
			}
			
			if (imageView3 != null) {
				imageView3.setTag(advertisingVO3);
				imageView3.setOnClickListener(this);
				
				if (advertisingVO3 != null) {
					imageView3.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
					imageView3.setImageAwsBitmap(advertisingVO3.getUrlBanner(), 
							Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY, Constants.APPLICATION_NAME);
				} else {
					imageView3.setVisibility(View.GONE);
				}			
			}
			
			return view;
		}

		@Override
		public void onClick(View v) {
			// The clicked view's tag is the AdvertisingVO set in onCreateView.
			AdvertisingAppActionListener.dispatch(getActivity(), (AdvertisingVO) v.getTag());
		}
	}
	
	/**
	 * Two-banner page, built like the three-banner page without the third slot.
	 */
	public static class AdvertiseDoubleItemFragment extends SherlockFragment implements View.OnClickListener{
		private AdvertisingVO advertisingVO1;
		private AdvertisingVO advertisingVO2;
		public int position;
		
		public static AdvertiseDoubleItemFragment newInstance(AdvertisingVO advertisingVO1, AdvertisingVO advertisingVO2, int position) {
			AdvertiseDoubleItemFragment f = new AdvertiseDoubleItemFragment();
			
			Bundle args = new Bundle();
			args.putSerializable("advertisingVO1", advertisingVO1);
			args.putSerializable("advertisingVO2", advertisingVO2);
			args.putInt("position", position);
			f.setArguments(args);
			return f;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			advertisingVO1 = (AdvertisingVO)getArguments().getSerializable("advertisingVO1");
			advertisingVO2 = (AdvertisingVO)getArguments().getSerializable("advertisingVO2");
			position = getArguments().getInt("position");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ViewGroup view = (ViewGroup) inflater.inflate(R.layout.store_advertise_view, null, true);
			AsyncImageViewGroup imageView = (AsyncImageViewGroup) view.findViewById(R.id.storeAdvertiseImageView);
			
			imageView.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageAwsBitmap(advertisingVO1.getUrlBanner(), 
					Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY, Constants.APPLICATION_NAME);
			
			AsyncImageViewGroup imageView2 = (AsyncImageViewGroup) view.findViewById(R.id.storeAdvertiseImageView2);
			
			if (imageView2 != null) {

				imageView2.setTag(advertisingVO2);
				
				imageView2.setOnClickListener(this);
				
				if (advertisingVO2 != null) {
					imageView2.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
					imageView2.setImageAwsBitmap(advertisingVO2.getUrlBanner(), 
							Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY, Constants.APPLICATION_NAME);
				} else {
					imageView2.setVisibility(View.GONE);
				}				
			}
			
			imageView.setTag(advertisingVO1);
			imageView.setOnClickListener(this);
			
			return view;
		}

		@Override
		public void onClick(View v) {
			AdvertisingAppActionListener.dispatch(getActivity(), (AdvertisingVO) v.getTag());
		}
		
	}
	
	/**
	 * Single-banner page, used for a lone ad and for phones outside the landscape 360dp layout.
	 */
	public static class AdvertiseItemFragment extends SherlockFragment implements View.OnClickListener{
		private AdvertisingVO advertisingVO;
		public int position;
		
		public static AdvertiseItemFragment newInstance(AdvertisingVO advertisingVO, int position) {
			AdvertiseItemFragment f = new AdvertiseItemFragment();
			
			Bundle args = new Bundle();
			args.putSerializable("advertisingVO", advertisingVO);
			args.putInt("position", position);
			f.setArguments(args);
			return f;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			advertisingVO = (AdvertisingVO)getArguments().getSerializable("advertisingVO");
			position = getArguments().getInt("position");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ViewGroup view = (ViewGroup) inflater.inflate(R.layout.store_advertise_view, null, true);
			AsyncImageViewGroup imageView = (AsyncImageViewGroup) view.findViewById(R.id.storeAdvertiseImageView);
			imageView.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageAwsBitmap(advertisingVO.getUrlBanner(), 
					Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY, Constants.APPLICATION_NAME);
			
			imageView.setTag(advertisingVO);
			imageView.setOnClickListener(this);
			return view;
		}

		@Override
		public void onClick(View v) {
			AdvertisingAppActionListener.dispatch(getActivity(), (AdvertisingVO) v.getTag());
		}
		
	}

	/**
	 * The pager listener callbacks do nothing; rotation is driven only by the handler.
	 */
	@Override
	public void onPageScrollStateChanged(int position) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the list with the same wrapper that onCreate unwraps from the saved state.
		outState.putSerializable("advertisements", new Serializator<>(advertisements));
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Stops the rotation bound to this view; onViewCreated starts it again for a new view.
		if (handler != null && changeAdvertisingRunnable != null) {
			handler.removeCallbacks(changeAdvertisingRunnable);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Removes any pending tick so it cannot run after destruction, then drops both references.
		if (handler != null && changeAdvertisingRunnable != null) {
			handler.removeCallbacks(changeAdvertisingRunnable);
			handler = null;
			changeAdvertisingRunnable = null;
		}
	}
	
}
