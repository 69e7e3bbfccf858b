/*
 * ScheduleItemDetailActivity shows one schedule item received through the intent, lists its
 * speakers and lets the user toggle the item as a favorite. A tap updates the star and the local
 * row at once and sends the server call. done() re-applies the state when the server confirms, and
 * error() reverts the toggle. Leaving by finish or by an options item returns the item, its
 * favorite state and needUpdate to the caller. Opening the speaker screen may first download the
 * speaker icon from S3 on a background thread.
 */
package br.com.brivavio.mobilesolution.component.schedule;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.aws.S3;
import br.com.brivavio.mobilesolution.component.ComponentDetailActivity;
import br.com.brivavio.mobilesolution.component.ComponentItemPortalManagement;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.ComponentItemPortalVO;
import br.com.brivavio.mobilesolution.component.speaker.SpeakerActivity;
import br.com.brivavio.mobilesolution.domain.schedule.valueobjects.ScheduleItemVO;
import br.com.brivavio.mobilesolution.domain.speaker.valueobjects.SpeakerItemVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;

import com.actionbarsherlock.view.MenuItem;
import com.amazonaws.services.s3.model.GetObjectRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ScheduleItemDetailActivity extends ComponentDetailActivity implements UpdateUIDelegate, View.OnClickListener{
	
	protected ScheduleItemVO schedule;
	/**
	 * This mirrors the favorite state the star shows. It flips on each tap and flips back in
	 * error().
	 */
	protected boolean isFiltered = false;
	private String componentDefinitionCode;
	private ScheduleComponent scheduleComponent;
	private ScheduleSpeakerComponent scheduleSpeakerComponent;
	private List<SpeakerItemVO> speakers;
	private String speakerComponentName;
	private String speakerComponentDefinitionCode;
	/**
	 * These hold the PNG bytes of the speaker icon, filled by the download or from the bundled
	 * drawable, then reused on later opens.
	 */
	private byte[] speakerComponentIconDrawableBytes;
	private String speakerComponentIconUrl;
	/**
	 * The handler is created with the activity on the UI thread and carries the dialog dismissal
	 * back from the download thread.
	 */
	private Handler handler = new Handler();
	private long contentComponentId;
	private long speakerContentComponentId;
	/**
	 * This becomes true after any favorite tap and is returned to the caller so it can refresh its
	 * list.
	 */
	private boolean needUpdate = false;
	private String bannerUrl;
	
	/* (non-Javadoc)
	 * @see br.com.brivavio.mobilesolution.component.ComponentDetailActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_detail);
		
		Bundle bundle = getIntent().getExtras();
		// The extras bundle and scheduleItemVO are dereferenced without checks, so both must be
		// present.
		schedule = (ScheduleItemVO)bundle.getSerializable("scheduleItemVO");
		speakerComponentName = bundle.getString("speakerComponentName");
		componentDefinitionCode = bundle.getString("componentDefinitionCode");
		bannerUrl = bundle.getString("bannerUrl");
		speakerComponentDefinitionCode = bundle.getString("speakerComponentDefinitionCode");
		contentComponentId = bundle.getLong("contentComponentId");
		speakerContentComponentId = bundle.getLong("speakerContentComponentId");
		if (bundle.containsKey("speakerComponentIconUrl")){
			speakerComponentIconUrl = bundle.getString("speakerComponentIconUrl");
		}
		
		scheduleComponent = new ScheduleComponent(getApplicationContext(), componentDefinitionCode, contentComponentId, schedule.getContentId(), (UpdateUIDelegate)this);
		scheduleSpeakerComponent = new ScheduleSpeakerComponent(getApplicationContext(), componentDefinitionCode, speakerComponentDefinitionCode, contentComponentId, schedule.getContentId(), (UpdateUIDelegate)this);
		scheduleComponent.updateUIDelegate = (UpdateUIDelegate)this;
		
		TextView date = (TextView)findViewById(R.id.scheduleDetailDate);
		TextView title = (TextView)findViewById(R.id.scheduleDetailTitle);
		TextView trackTitle = (TextView)findViewById(R.id.scheduleDetailTrackTitle);
		TextView room = (TextView)findViewById(R.id.scheduleDetailRoom);
		TextView speaker = (TextView)findViewById(R.id.scheduleDetailSpeakers);
		ImageView favorite = (ImageView)findViewById(R.id.scheduleDetailFavorite);
		TextView description = (TextView)findViewById(R.id.scheduleDetailDescription);
		Button speakerButton = (Button)findViewById(R.id.scheduleDetailSpeakerButton);
		
		// When a speaker content component id is given, its portal entry overrides the name and
		// icon URL from the extras, preferring a non-empty alternate label over the label.
		if (speakerContentComponentId > 0){
			ComponentItemPortalManagement componentItemPortalManagement = new ComponentItemPortalManagement(getApplicationContext());
			ComponentItemPortalVO componentItemPortalVO = componentItemPortalManagement.findByContentComponentId(speakerContentComponentId);
			speakerComponentName = (componentItemPortalVO.getAlternateLabel() != null && !"".equals(componentItemPortalVO.getAlternateLabel())) ? componentItemPortalVO.getAlternateLabel() : componentItemPortalVO.getLabel();
			speakerComponentIconUrl = componentItemPortalVO.getIconUrl();
		}
		
		if (speakerComponentName != null && !"".equals(speakerComponentName)) {
			speakerButton.setText(speakerComponentName);
		}
		
		// The start date is shown as day/month/year, followed by the start time and end time as
		// hour:minute separated by " - ".
		date.setText(DateFormat.format("dd/MM/yyyy", schedule.getStartDate()) 
			+ " " + DateFormat.format("kk:mm", schedule.getStartDate()) + " - " 
			+ DateFormat.format("kk:mm", schedule.getEndDate()));
		title.setText(schedule.getTitle());
		trackTitle.setText(schedule.getLocal());
		trackTitle.setVisibility(View.GONE);
		room.setText(schedule.getLocal());
		description.setText(schedule.getDescription());
		
		// Speakers are looked up by the item's content id and schedule item id.
		speakers = scheduleSpeakerComponent.findSpeakersBySchedule(schedule.getContentId(), schedule.getScheduleItemId());
		
		String speakersName = "";
		
		if (speakers != null && speakers.size() > 0){
			for (SpeakerItemVO s : speakers) {
				// Names are joined with ", " and the trailing separator is cut at its last
				// occurrence, so "A, B, " becomes "A, B".
				if (s != null)
					speakersName += s.toString() + ", ";
			}
			if (!"".equals(speakersName)){
				speakersName = speakersName.substring(0, speakersName.lastIndexOf(", "));
			}
			// The speaker button is wired only when at least one speaker exists; otherwise it is
			// hidden.
			speakerButton.setOnClickListener(this);
		}else{
			speakerButton.setVisibility(View.GONE);
		}
		
		speaker.setText(speakersName);
		
		if (schedule.isFavorite())
			favorite.setImageResource(R.drawable.rating_full);
		else
			favorite.setImageResource(R.drawable.rating_empty);
		
		isFiltered = schedule.isFavorite();
		
		favorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The star and needUpdate change before any server reply. The setFavorite and
				// unSetFavorite helpers send the request and write the local row.
				ImageView imageView = (ImageView)v;
				needUpdate = true;
				
				if (isFiltered) {
					isFiltered = false;
					imageView.setImageResource(R.drawable.rating_empty);
					unSetFavorite();
				} else {
					isFiltered = true;
					imageView.setImageResource(R.drawable.rating_full);
					setFavorite();
				}
				
			}
		});
	}
	
	private final void setFavorite() {
		
		// The request goes out first, then the in-memory VO and the local row are updated at once
		// without waiting for the reply.
		scheduleComponent.setScheduleItemAsFavoriteForUser(schedule.getScheduleItemId());
		schedule.setFavorite(true);
		scheduleComponent.setFavoriteLocal(schedule);
		
	}

	private final void unSetFavorite() {
		
		scheduleComponent.unsetScheduleItemAsFavoriteForUser(schedule.getScheduleItemId());
		schedule.setFavorite(false);
		scheduleComponent.unSetFavoriteLocal(schedule);
		
	}

	@Override
	public void done(Object pTask) {
		// serviceDidFinishLoading passes the service name as pTask, so a confirmed call re-applies
		// the matching local state. Other names, such as the sync call, are ignored.
		if ("scheduleItemServiceCommon.setScheduleItemAsFavoriteForUser".equals(pTask)){
			scheduleComponent.setFavoriteLocal(schedule);
			schedule.setFavorite(true);
		}else if ("scheduleItemServiceCommon.unsetScheduleItemAsFavoriteForUser".equals(pTask)){
			scheduleComponent.unSetFavoriteLocal(schedule);
			schedule.setFavorite(false);
		}
	}

	@Override
	public void error(Exception exception) {
		super.error(exception);
		// The revert changes the star view, so it runs on the UI thread.
		runOnUiThread(new Runnable(){
            @Override
            public void run() 
            {
				// The server call failed: undo the last toggle so the star and the local flag
				// match the server again.
				isFiltered = !isFiltered;
				schedule.setFavorite(isFiltered);
				ImageView favorite = (ImageView)findViewById(R.id.scheduleDetailFavorite);
				if (isFiltered) {
					scheduleComponent.setFavoriteLocal(schedule);
					favorite.setImageResource(R.drawable.rating_full);
				} else {
					scheduleComponent.unSetFavoriteLocal(schedule);
					favorite.setImageResource(R.drawable.rating_empty);
				}
            }
		});
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		// The result code 1 carries the current VO, the favorite flag and needUpdate. Because
		// finish is overridden, a back press reports the same data as the options path.
		getIntent().putExtra("scheduleItemVO", schedule);
		getIntent().putExtra("favorite", schedule.isFavorite());
		getIntent().putExtra("needUpdate", needUpdate);
		setResult( 1, getIntent());
		super.finish();
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// With no icon URL the screen opens directly with the bundled icon; otherwise the icon is
		// downloaded first.
		if (speakerComponentIconUrl == null)
			openSpeakerComponent();
		else
			getSpeakerComponentIconAndOpenSpeakerComponent();
	}
	
	private void openSpeakerComponent() {
		Intent intent = new Intent(getApplicationContext(), SpeakerActivity.class);
		intent.putExtra("componentDefinitionCode", speakerComponentDefinitionCode);
		intent.putExtra("contentId", schedule.getContentId());
		intent.putExtra("bannerUrl", bannerUrl);
		intent.putExtra("componentName", speakerComponentName);
		
		if (speakerComponentIconDrawableBytes != null)
			intent.putExtra("componentIconDrawableBytes", speakerComponentIconDrawableBytes);
		else {
			// The bundled speaker drawable is compressed to PNG once and cached in the field for
			// later opens.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.speaker);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();   
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			speakerComponentIconDrawableBytes = baos.toByteArray(); 
			intent.putExtra("componentIconDrawableBytes", speakerComponentIconDrawableBytes);
		}
		
		if (speakers != null && speakers.size() > 0){
			// Speaker ids are passed as a long array in the same order as the speakers list.
			long[] ids = new long[speakers.size()];
			for (int i = 0; i < speakers.size(); i++)
				ids[i] = speakers.get(i).getSpeakerItemId();
			intent.putExtra("speakerIds", ids);
		}
		startActivity(intent);
	}
	
	private void getSpeakerComponentIconAndOpenSpeakerComponent() {
		showProgressDialog();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The bucket URL prefix is removed to leave the object key, so prefix +
				// "icons/s.png" gives "icons/s.png".
				String domain = "https://s3.amazonaws.com/" + Constants.AMAZON_BUCKET_NAME + "/";
				String iconUrl = speakerComponentIconUrl.replace(domain, "");
				
				InputStream is = null;
				try {
					is = S3.getInstance(Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY).getObject(
						new GetObjectRequest(Constants.AMAZON_BUCKET_NAME, iconUrl)).getObjectContent();
					// decodeStream returns null for data it cannot decode. Then the bytes stay
					// unset and openSpeakerComponent falls back to the bundled drawable.
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					if (bitmap != null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();   
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
						speakerComponentIconDrawableBytes = baos.toByteArray();
					}
				} catch (Exception e) {
					// The bundled drawable is used when the icon cannot be fetched.
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
				
				// Only the dialog dismissal is posted to the UI thread; openSpeakerComponent then
				// runs on this background thread.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						dismissProgressDialog();
					}
				});
				
				openSpeakerComponent();
			}
		}
		).start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// This returns the same result as finish so the caller gets the state when leaving through
		// the action bar.
		getIntent().putExtra("scheduleItemVO", schedule);
		getIntent().putExtra("favorite", schedule.isFavorite());
		getIntent().putExtra("needUpdate", needUpdate);
		setResult( 1, getIntent());
		return super.onOptionsItemSelected(item);
	}

}
