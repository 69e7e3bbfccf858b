/*
 * Shows one alert passed in the "alertItemVO" extra, with its banner, title, creation date and
 * body. The banner URL comes from the field the parent activity keeps, and a null or empty URL
 * hides the banner container.
 */
package br.com.brivavio.mobilesolution.component.alert;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentDetailActivity;
import br.com.brivavio.mobilesolution.domain.alert.valueobjects.AlertItemVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import java.text.SimpleDateFormat;

public class AlertDetailActivity extends ComponentDetailActivity {

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.alert_item_detail);

		Bundle extras = getIntent().getExtras();
		// Read with Bundle.get and cast, so the extra must hold an AlertItemVO.
		AlertItemVO alert = (AlertItemVO) extras.get("alertItemVO");
		String bannerUrl = this.bannerUrl;

		AsyncImageViewGroup bannerViewContainer = (AsyncImageViewGroup) findViewById(R.id.alertDetailContentBannerImageViewContainer);
		// GONE removes the container from the layout, so the title moves up into its space.
		if (bannerUrl == null || "".equals(bannerUrl)) {
			bannerViewContainer.setVisibility(View.GONE);
		} else {
			bannerViewContainer
					.setImageAwsBitmap(bannerUrl,
							Constants.AMAZON_BUCKET_NAME,
							Constants.AMAZON_ACCESS_KEY,
							Constants.AMAZON_SECRET_KEY, AsyncDownloadBitmap.Mode.S3,
							Constants.APPLICATION_NAME);
		}

		TextView alertTitleTextView = (TextView) findViewById(R.id.alertDetailTitleTextView);
		alertTitleTextView.setText(alert.getTitle());

		TextView alertDateTextView = (TextView) findViewById(R.id.alertDetailDateTextView);

		// The default locale and time zone are used.
		SimpleDateFormat dateFormatter = new SimpleDateFormat(
				"dd/MM/yyyy HH:mm");
		// Formats as two-digit day and month, four-digit year and 24-hour time, using the default
		// locale and time zone; the alert must have a creation date.
		alertDateTextView.setText(dateFormatter.format(alert.getCreationDate()));

		TextView alertBodyTextView = (TextView) findViewById(R.id.alertDetailBodyTextView);
		alertBodyTextView.setText(alert.getBody());
	}

}
