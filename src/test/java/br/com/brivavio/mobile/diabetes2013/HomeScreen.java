package br.com.brivavio.mobile.diabetes2013;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentScreens;
import br.com.brivavio.mobilesolution.uikit.listview.GridViewProgress;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;
import br.com.brivavio.mobilesolution.uikit.view.BadgeView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** The home screen as the host starts it, and what it shows. */
public class HomeScreen {

	/** The launcher activity, started as the host starts it, with the settings pointing at the server given. */
	public static ActivityController<DiabetesMainActivity> launch(String amfEndpoint, String s3Endpoint) {
		System.setProperty("amf.endpoint", amfEndpoint);
		System.setProperty("s3.endpoint", s3Endpoint);
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(DiabetesMainActivity.class, launcher).setup();
	}

	public static GridView grid(DiabetesMainActivity home) {
		return ((GridViewProgress) home.findViewById(R.id.aacdMainPortalGridViewProgress)).getGridView();
	}

	/** Waits until the grid shows the given number of tiles. */
	public static GridView tiles(DiabetesMainActivity home, final int count) throws Exception {
		final GridView grid = grid(home);
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == count && grid.isShown() && grid.getChildCount() == count;
			}
		});
		return grid;
	}

	/** One line a tile: its label, and its badge when it shows one. */
	public static String describe(GridView grid) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View tile = grid.getChildAt(i);
			View icon = tile.findViewWithTag("componentIcon");
			BadgeView badge = (BadgeView) ((android.view.ViewGroup) icon.getParent()).getChildAt(1);
			text.append(label(tile));
			if (badge.getVisibility() == View.VISIBLE) {
				text.append(" (").append(badge.getText()).append(")");
			}
			text.append('\n');
		}
		return text.toString();
	}

	static String label(View tile) {
		return ((TextView) tile.findViewById(br.com.brivavio.mobilesolution.component.R.id.labelComponentPortalItem)).getText().toString();
	}

	static boolean bannerShown(DiabetesMainActivity home) {
		AsyncImageViewGroup banner = (AsyncImageViewGroup) home.findViewById(R.id.aacdMainPortalBannerImageContainer);
		return banner.getImageView().getDrawable() != null && banner.getImageView().isShown();
	}
}
