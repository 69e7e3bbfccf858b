/*
 * Shows a downloaded map image for a content item and, when an exhibitor is given, draws a pin on
 * it at that exhibitor's map point. onCreate builds a MapComponent with this activity as its
 * delegate and starts a sync, and it also shows any map already stored. When the items service
 * finishes, done() reloads the points and asks for the image URL. When that service finishes,
 * done() reruns loadData on the UI thread. loadData turns the stored URL into an S3 object key,
 * fetches the bitmap from the disk cache or from S3 in an AsyncTask, shows it, and then places the
 * pin.
 */
package br.com.brivavio.mobilesolution.component.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;
import android.widget.ProgressBar;

import br.com.brivavio.mobilesolution.aws.S3;
import br.com.brivavio.mobilesolution.component.ComponentActivity;
import br.com.brivavio.mobilesolution.domain.map.valueobjects.MapImage;
import br.com.brivavio.mobilesolution.domain.map.valueobjects.MapItemVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.view.ImageDownloaderDemo;
import br.com.brivavio.mobilesolution.uikit.view.TouchImageView;

import com.amazonaws.services.s3.model.GetObjectRequest;

import java.io.InputStream;
import java.util.List;

public class MapActivity extends  ComponentActivity
{
	/**
	 * Holds the map bitmap, first plain and later replaced by the copy with the pin drawn on it.
	 */
	TouchImageView bannerViewContainer;
	
	/**
	 * Zero, which is also what Bundle.getLong gives when the extra is missing, means no exhibitor,
	 * so no pin is drawn.
	 */
	long exhibitorId;

	/**
	 * Cached matches for contentId and exhibitorId; done() refreshes it after a sync, and
	 * updateMapPointsUI only queries when it is still null.
	 */
	List<MapItemVO> points;

	private MapImage mapImage;

	protected ProgressBar progressBar;

	/**
	 * Null when the lookup failed; only the first entry is ever shown.
	 */
	private List<MapImage> maps;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The activity must be started with extras, because a null bundle throws here.
		Bundle bundle = getIntent().getExtras();
		contentId = bundle.getLong("contentId");
		exhibitorId = bundle.getLong("exhibitorId");
		
		componentDefinitionCode = getIntent().getExtras().getString("componentDefinitionCode");
		contentComponentId = bundle.getLong("contentComponentId");
		
		component = new MapComponent(this, componentDefinitionCode, contentComponentId, contentId, this);
		// The component and these flags are assigned before the super call, so the base setup runs
		// with them already set.
		isSynchrnizable = false;
		
		//call super of componentActivity to proceed the behavior of :sync with server
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.map_main);
		
		bannerViewContainer = (TouchImageView) findViewById(R.id.mapAsyncImageView);
		progressBar = (ProgressBar) findViewById(R.id.mapProgressBar);
		
		// The reply comes back through done(), which chains the image URL request after the items
		// are stored.
		component.synchronize(component.getVersionLocal(), componentDefinitionCode);
		
		// Shows whatever map is already stored locally; done() calls it again once a fresh image
		// URL has been saved.
		loadData();
	}

	public void loadMapPoints(final Bitmap bitmap) 
	{
		// Runs on a worker thread because updateMapPointsUI may query the database and decode the
		// pin resource.
		new Thread(new Runnable() 
		{
			public void run() 
			{
				updateMapPointsUI(bitmap);
			}
		}).start();
	}

	public void loadData()
	{
		maps = ((MapComponent) component).findMapImageByContent(contentId);

		if (maps != null && maps.size() > 0)
		{
			mapImage = maps.get(0);
			
			// strip the S3 host and bucket parts so only the object key remains
			String url = "https://s3.amazonaws.com/" + Constants.AMAZON_BUCKET_NAME + "/";
			url = mapImage.getImageUrl().replace(url, "").replace("http://", "").replace("https://", "").replace("s3.amazonaws.com/", "");
			url = url.replace(Constants.AMAZON_BUCKET_NAME+"/", "");
			url = url.replace(Constants.AMAZON_BUCKET_NAME+".", "");
			
			final String imageUrl = url;
			
			try 
			{
				AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>(
				)
				{
					final ImageDownloaderDemo downloader = new ImageDownloaderDemo(Constants.AMAZON_BUCKET_NAME, Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY, Constants.APPLICATION_NAME);
					private Bitmap bitmap;
					private Exception error;
					
					@Override
					protected Void doInBackground(Void... arg0) 
					{
						// A cache hit skips S3 entirely; a miss returns null and falls through to
						// the download.
						bitmap = downloader.getBitmap(imageUrl);
						
						try {
						if (bitmap==null)
						{
							InputStream is = S3.getInstance(Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY).getObject(new GetObjectRequest(Constants.AMAZON_BUCKET_NAME, imageUrl)).getObjectContent();
							// The stream is written to the cache and then read back through the
							// same getBitmap call, so both paths decode the same way.
							downloader.saveBitmapCacheDir(imageUrl, is);
							
							bitmap = downloader.getBitmap(imageUrl);	
						}
						} catch (Exception e) {
							error = e;
						}
						
						if (bitmap!=null)
						{
							bitmap =  Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
						}
						
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result)
					{
						// With no bitmap the progress bar stays visible and done is not reported,
						// unless the download failed, which is told.
						if (bitmap!=null)
						{
							progressBar.setVisibility(View.INVISIBLE);
							bannerViewContainer.setImageBitmap(bitmap);
							bannerViewContainer.setVisibility(View.VISIBLE);
							
							loadMapPoints(bitmap);
							// Calls the base class's done directly, skipping this class's
							// override, and passes a null result.
							MapActivity.super.done(result);
						}
						else if (error != null)
						{
							progressBar.setVisibility(View.INVISIBLE);
							Toast.makeText(MapActivity.this, getString(R.string.general_error_message), Toast.LENGTH_LONG).show();
						}
					};
				};
				
				asyncTask.execute();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decodes twice: the first pass reads only the dimensions, and the second decodes at the
	 * chosen subsampling.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) 
	{
	
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(res, resId, options);
	
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeResource(res, resId, options);
	}
	
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) 
	{	
		    final int height = options.outHeight;
		    final int width = options.outWidth;
		    int inSampleSize = 1;
		
		    // For example, a 1000x2000 image with a 500x500 request gives round(2)=2 for width and
		    // round(4)=4 for height, and the smaller value, 2, is used; an image within bounds
		    // keeps 1.
		    if (height > reqHeight || width > reqWidth) {
		
		        final int halfHeight = Math.round((float) height / (float) reqHeight);
		        final int halfWidth = Math.round((float) width / (float) reqWidth);
		
		        inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
	    }
	   
	    return inSampleSize;
	}
	
	public final void updateMapUI() 
	{
		loadData();
	}
	
	
	public final void updateMapPointsUI(final Bitmap bitmap) 
	{
		// Nothing is drawn without an exhibitor, and only the first matching point is used.
		if (exhibitorId != 0) 
		{
			if (points == null) 
			{
				points = ((MapComponent) component).findByContentIdAndExhibitorId(contentId, exhibitorId);
			}
			
			if (points != null && !points.isEmpty() && bitmap != null) 
			{
				final MapItemVO mapItemVO = (MapItemVO) points.get(0);
				
				// The pin is decoded and scaled to 72x72 on the calling worker thread; the overlay
				// and setImageBitmap run on the UI thread through post.
				final Bitmap pin = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin),72, 72, true);

				bannerViewContainer.post(new Runnable() {
					public void run() {
						
						Bitmap overlay = overlay(bitmap, pin, mapItemVO.getxAxis(), mapItemVO.getyAxis()); 
						bannerViewContainer.setImageBitmap(overlay);				
					}
				});
			}
		}
	}
	
	@Override
	public void done(Object result) 
	{
		// The result is the service name string that MapComponent passes to done.
		String serviceName =  (String) result;
		
		if ("mapItemServiceMobile.getAllAvailableMapItemsFromContentByReferenceVersion".equals(serviceName))
		{
			points =  ((MapComponent) component).findByContentIdAndExhibitorId(contentId, exhibitorId);
			((MapComponent) component).getMapImageUrlFromContent();
		}
		else if ("mapItemServiceMobile.getMapImageUrlFromContent".equals(serviceName))
		{
			// loadData creates and executes an AsyncTask, which Android requires on the UI thread,
			// and this callback may arrive on another thread.
			runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					updateMapUI();
				}
			});
		}
	}
	
	private Bitmap overlay(Bitmap bmp1, Bitmap bmp2, float xAxis, float yAxis)
	{
	    // Builds a new bitmap with the map's size and config, so the source bitmap is left
	    // unchanged.
	    Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
	    Canvas canvas = new Canvas(bmOverlay);
	    
	    canvas.drawBitmap(bmp1, new Matrix(), null);
	    // The pin's top-left corner sits 40 px left of and 70 px above the point; for example, a
	    // point at (300, 200) draws the pin at (260, 130).
	    canvas.drawBitmap(bmp2, xAxis - 40, yAxis - 70, null);
	    
	    return bmOverlay;
	}
}
