/*
 * Shows a map image in a TouchImageView, with the URL taken from the intent extra
 * "urlImagePlaceMap". An AsyncTask first asks ImageDownloaderDemo's cache for the bitmap. On a
 * miss it downloads the object from S3, saves it to the cache and reads it back. onPostExecute
 * then shows the image or an error toast. The task is cancelled in onDestroy, and the home button
 * finishes the screen.
 */
package br.com.brivavio.mobilesolution.component.shopping;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.brivavio.mobilesolution.aws.AmazonUtils;
import br.com.brivavio.mobilesolution.aws.S3;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.view.ImageDownloaderDemo;
import br.com.brivavio.mobilesolution.uikit.view.TouchImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.amazonaws.services.s3.model.GetObjectRequest;

import java.io.InputStream;

public class XDSTicketMapActivity extends SherlockActivity {
    /**
     * Kept as a field so onDestroy can cancel a download that is still running.
     */
    private AsyncTask<Void, Void, Void> asyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
        super.setContentView(R.layout.shopping_cart_map_view);
        final String domain = "https://s3.amazonaws.com/"
                + Constants.AMAZON_BUCKET_NAME + "/";
        super.getSupportActionBar().setIcon(R.drawable.ic_action_point);
        super.setTitle(R.string.tickets_map);
        super.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Strip the bucket URL prefix so only the object path remains
        final String mapUrl = getIntent().getStringExtra("urlImagePlaceMap")
                .replace(domain, "");
        final TouchImageView imageView = (TouchImageView) findViewById(R.id.shoppingCartMapImageView);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.shoppingCartMapProgressbar);

        try {
            asyncTask = new AsyncTask<Void, Void, Void>() {

                // Written in doInBackground and read in onPostExecute; AsyncTask makes the
                // background writes visible to the UI thread.
                private Bitmap bitmap;

                private Exception error;

                final ImageDownloaderDemo downloader = new ImageDownloaderDemo(
                        "xdsteste", Constants.AMAZON_ACCESS_KEY,
                        Constants.AMAZON_SECRET_KEY, Constants.APPLICATION_NAME);

                @Override
                protected Void doInBackground(Void... params) {

                    // A cache hit skips the network entirely.
                    bitmap = downloader.getBitmap(mapUrl);

                    try {
                    if (bitmap == null) {

                        // On a miss the object is streamed from the bucket into the cache, then
                        // decoded through getBitmap like a cache hit. Any failure is kept in error
                        // and bitmap stays null.
                        InputStream is = S3
                                .getInstance(Constants.AMAZON_ACCESS_KEY,
                                        Constants.AMAZON_SECRET_KEY)
                                .getObject(
                                        new GetObjectRequest(Constants.AMAZON_BUCKET_NAME,
                                                mapUrl))
                                .getObjectContent();

                        downloader.saveBitmapCacheDir(mapUrl, is);
                        bitmap = downloader.getBitmap(mapUrl);
                    }
                    } catch (Exception e) {
                        error = e;
                    }

                    if (bitmap == null) {

                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {

                    // When no bitmap was obtained and no error occurred, the progress bar stays
                    // visible and no message is shown.
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        progressBar.setVisibility(View.INVISIBLE);
                    } else if (error != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                        Toast.makeText(XDSTicketMapActivity.this,
                                getString(R.string.general_error_message),
                                Toast.LENGTH_LONG).show();
                    }
                }
            };

            // Only failures while creating or starting the task reach the catch below; download
            // failures are caught inside doInBackground.
            asyncTask.execute();
        } catch (Exception e) {
            // Posting through the progress bar runs the error display on its UI thread after
            // onCreate returns.
            progressBar.post(new Runnable() {

                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(XDSTicketMapActivity.this,
                            getString(R.string.general_error_message),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The home button finishes the activity and returns false.
        case android.R.id.home:
            super.finish();
            return false;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        if (asyncTask != null) {
            // cancel(true) interrupts a running download, and a cancelled task does not call
            // onPostExecute, so no views are touched after destruction.
            asyncTask.cancel(true);
        }
        super.onDestroy();
    }
}
