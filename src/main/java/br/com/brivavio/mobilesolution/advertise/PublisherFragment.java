/*
 * Shows one advertisement at a time in a single image container and cycles through the list with a
 * java.util.Timer. onCreate asks AdManagement to synchronize ads for the contentId in the host
 * activity's intent, with this fragment as its delegate; done reloads on the UI thread and error
 * shows a toast. loadData reads the locally stored list once and starts loadNextAdvertise, whose
 * timer task shows the ad at indexShowing, advances the index and schedules the next tick. Tapping
 * the container opens the shown ad's content URL in an ACTION_VIEW intent.
 */
package br.com.brivavio.mobilesolution.advertise;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import br.com.brivavio.mobilesolution.advertise.domain.core.valueobjects.AdvertisingVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PublisherFragment extends Fragment implements UpdateUIDelegate, View.OnClickListener {

	private AdManagement adManagement;
	private List<AdvertisingVO> advertisiments;
	
	/**
	 * Index of the ad the next timer task shows; it stays -1 until the first rotation sets it to
	 * 1.
	 */
	protected int indexShowing = -1;
	AsyncImageViewGroup adContainer;
	AdvertisingVO showingAdvertise = null;
	Timer timer;
				
	private long contentId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requires the host activity's intent to carry extras; getLong gives 0 when the key is
		// missing.
		contentId = getActivity().getIntent().getExtras().getLong("contentId");
		
		adManagement = new AdManagement();
		adManagement.setUpdateUIDelegate(this);
		adManagement.synchronize(getActivity(), contentId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.publisher_main, container, false);
		adContainer = (AsyncImageViewGroup)view.findViewById(R.id.publisherAdContainer);
		adContainer.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		EasyTracker.getInstance().setContext(activity);
	}
	
	@Override
	public void onResume() {
		loadData();
		super.onResume();
	}
	
	public void loadData(){
		
		// The list is fetched from local storage only once; later calls, such as the one from
		// done, reuse it.
		if(advertisiments == null) {
			advertisiments = adManagement.findAllLocal(getActivity());
		}
		
		if(advertisiments != null) {
			loadNextAdvertise();
		}
		
	}
	
	public final void updataUI(){
		loadData();
	}
	
	@Override
	public void onPause() {
		// The rotation stops while nothing is shown; onResume goes on from the next ad.
		if (timer != null) {
			timer.cancel();
		}
		super.onPause();
	}
	
	@Override
	public void done(Object result){
		// Skips the reload when the fragment is detached, and posts it to the UI thread because
		// the delegate callback may arrive on another thread.
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updataUI();
					
				}
			});
		}
	}
	
	@Override
	public void error(final Exception exception){
		final Activity activity = getActivity();
		if(activity != null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, exception.getMessage(), Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	void loadNextAdvertise() {
		// A single ad is shown without starting a timer.
		if(advertisiments.size() == 1) {
			showingAdvertise = advertisiments.get(0);
			updateAdvertiseImageView();
		} else {
			// A null timer means a first start: ad 0 shows now and the first task shows ad 1.
			// Otherwise the old timer is cancelled and replaced, and rotation goes on from
			// indexShowing.
			if (timer == null ) {
				showingAdvertise = advertisiments.get(0);
				updateAdvertiseImageView();
				indexShowing = 1;
			} else {
				timer.cancel();
				timer.purge();
			}
			
			timer = new Timer();
			// Waits for the exposure time of the previously shown advertisement
			int time = 0;
			// With exposures of 4, 6 and 8 seconds: ad 0 shows, ad 1 follows after 4 s, ad 2 after
			// 6 s, and ad 0 again after 8 s, the last ad's time being used when indexShowing is 0.
			if (indexShowing == 0) {
				time = advertisiments.get(advertisiments.size() - 1).getExposureTime();
			} else {
				time = advertisiments.get(indexShowing - 1).getExposureTime();
			}
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// The task runs on the timer's thread and calls loadNextAdvertise again, which
					// cancels this timer and schedules the next tick on a new one.
					if (advertisiments != null) {
						showingAdvertise = advertisiments.get(indexShowing);
						updateAdvertiseImageView();
						if (advertisiments.size() - 1 == indexShowing) {
							indexShowing = 0;
						} else {
							indexShowing++;
						}
						loadNextAdvertise();
					}
				}
			};		
			timer.schedule(task, time * 1000);	
		}
	}

	void updateAdvertiseImageView(){
		
		// The view changes are posted to the container's UI thread because timer tasks call this
		// method off it; the view tracking below is sent at once on the calling thread.
		adContainer.post(new Runnable() {
			@Override
			public void run() {
				adContainer.setTag(showingAdvertise.getUrlAdvertisingContent());
				adContainer.setAction(showingAdvertise.getUrlAdvertisingContent());
				adContainer.setImageAwsBitmap(showingAdvertise.getUrlBanner(),
					Constants.AMAZON_BUCKET_NAME,
					Constants.AMAZON_ACCESS_KEY,
					Constants.AMAZON_SECRET_KEY,
					AsyncDownloadBitmap.Mode.S3,
					Constants.APPLICATION_NAME);
			}
		});	
		EasyTracker.getTracker().sendView("Propaganda/Views/" + showingAdvertise.getContentId()+"/"+ showingAdvertise.getName());
	}
	
	@Override
	public void onClick(View v) {
		String advertisingActionUrl = ((AsyncImageViewGroup)v).getAction();
		// The action is the content URL set in updateAdvertiseImageView, so a tap does nothing
		// before the first ad is shown.
		if (advertisingActionUrl != null) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(advertisingActionUrl));
			System.out.println(advertisingActionUrl);
			startActivity(i);			
			EasyTracker.getTracker().sendView("Propaganda/Hit/" + showingAdvertise.getContentId() + "/" + showingAdvertise.getName());
		}
	}
	
	
	@Override
	public void onDestroy() {
		// Cancels pending ticks so no task updates the view after the fragment is destroyed.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		
		super.onDestroy();
	}
	
}
