/*
 * Serves as the base fragment for a component portal, showing the components of one content item
 * as a three-column grid under a banner. onCreate picks its bundle, fills the components list from
 * saved state or from ComponentItemPortalManagement, and starts a synchronize unless the bundle or
 * restored state marks the list as synchronized. The management object reports back through done
 * and error, which reload the list and refresh the grid. Grid changes are posted through a
 * Handler, and the views inside that posted work are reached through gridFragment, which is null
 * once the view is destroyed. Item clicks are turned into onClick calls that carry the clicked
 * component, and onClick is empty here.
 */
package br.com.brivavio.mobilesolution.component;

import android.app.Activity;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.ComponentItemPortalVO;
import br.com.brivavio.mobilesolution.core.NetwordFailException;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.uikit.listview.GridFragment;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;
import br.com.brivavio.mobilesolution.uikit.view.SavedStateWrapper;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.Iterator;
import java.util.List;

/**
 * Classe base dos portais de componentes.
 * 
 */
public class ComponentItemPortalBaseFragment extends SherlockFragment implements UpdateUIDelegate,
		AdapterView.OnItemClickListener, DialogInterface.OnCancelListener, View.OnClickListener,
		MenuItem.OnMenuItemClickListener {

	public static final String TAG = "ComponentItemPortalFragment";
	public static final String ASK_FAVORITE_NAME = "AskFavorite";
	protected ProgressDialog progressDialog;
	private ComponentItemPortalManagement componentManagement;
	private Bundle bundle;
	private GridFragment gridFragment;
	private ComponentItemPortalGridAdapter adapter;
	private GridView grid;
	/**
	 * Set on each item click to the icon view that the grid adapter tagged "componentIcon".
	 */
	public AsyncImageViewGroup selectedComponent;
	/**
	 * Shared with the grid adapter and rebuilt from the management store on each load and on done.
	 */
	public List<ComponentItemPortalVO> components;
	private String bannerUrl;
	private AsyncImageViewGroup asyncImageViewGroup;
	/**
	 * Bound to the looper of the thread that creates the fragment, so the grid work posted through
	 * it runs on that thread.
	 */
	private Handler handler = new Handler();
	private long contentId;
	/**
	 * When true, onCreate skips the remote synchronize.
	 */
	private boolean sincronized;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity's extras are used only when they carry a nonzero contentId; for example, an
		// intent with contentId 5 wins, but one without it falls back to the fragment arguments.
		if (getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null
				&& getActivity().getIntent().getExtras().getLong("contentId") != 0) {
			bundle = getActivity().getIntent().getExtras();
		} else {
			bundle = getArguments();
		}
		contentId = bundle.getLong("contentId");
		sincronized = bundle.getBoolean("sincronized");
		setHasOptionsMenu(true);
		componentManagement = new ComponentItemPortalManagement(getActivity());
		componentManagement.setUpdateUIDelegate(this);
		// A restored list counts as synchronized, so recreating the fragment does not start
		// another remote sync.
		if (savedInstanceState != null && savedInstanceState.containsKey("components")) {
			components = (List<ComponentItemPortalVO>) ((SavedStateWrapper) savedInstanceState.getSerializable("components"))
					.getData();
			sincronized = true;
		} else {
			components = componentManagement.findByContentId(contentId);
		}
		if (components == null) {
			showProgress(getResources().getString(R.string.waiting));
		}
		if (!sincronized) {
			// The outcome arrives later through done or error.
			componentManagement.synchronize(contentId);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.component_portal_item_view, container, false);
		bannerUrl = bundle.getString("contentBanner");
		gridFragment = new GridFragment();
		// Each onCreateView makes a fresh GridFragment in the container.
		getFragmentManager().beginTransaction().replace(R.id.ComponentPortalItemGridFragment, gridFragment).commit();
		asyncImageViewGroup = (AsyncImageViewGroup) view.findViewById(R.id.componentPortalItemImageContainer);
		if (bannerUrl != null) {
			asyncImageViewGroup.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
			asyncImageViewGroup.setImageAwsBitmap(bannerUrl, Constants.AMAZON_BUCKET_NAME, Constants.AMAZON_ACCESS_KEY,
					Constants.AMAZON_SECRET_KEY, AsyncDownloadBitmap.Mode.S3, Constants.APPLICATION_NAME);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		loadData();
	}

	/**
	 * The list is read on the calling thread; updateUI then runs on a new thread, which only
	 * builds or updates the adapter before posting the view work to the handler.
	 */
	public void loadData() {
		components = componentManagement.findByContentId(contentId);
		new Thread(new Runnable() {
			@Override
			public void run() {
				updateUI();
			}
		}).start();
	}

	public void updateUI() {
		// The first call creates the adapter and sets up the grid with 3 columns and 3-pixel
		// spacing; later calls swap the list into the existing adapter and notify it.
		if (adapter == null) {
			adapter = new ComponentItemPortalGridAdapter(getActivity(), components);
			handler.post(new Runnable() {

				@Override
				public void run() {
					// gridFragment becomes null in onDestroyView, so work posted before that point
					// is dropped.
					if (gridFragment == null) {
						return;
					}
					grid = gridFragment.getGridView();
					grid.setOnItemClickListener(ComponentItemPortalBaseFragment.this);
					grid.setNumColumns(3);
					grid.setHorizontalSpacing(3);
					grid.setVerticalSpacing(3);
					gridFragment.setGridAdapter(adapter);
					gridFragment.setGridShown(true);
					updateBannerUI();
				}
			});
		} else {
			adapter.setComponents(components);
			handler.post(new Runnable() {

				@Override
				public void run() {
					adapter.notifyDataSetChanged();
					if (gridFragment != null) {
						gridFragment.setGridShown(true);
					}
					updateBannerUI();
				}
			});
		}

	}

	public void updateBannerUI() {
		if (asyncImageViewGroup != null && bannerUrl != null) {
			asyncImageViewGroup.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
			asyncImageViewGroup.setImageAwsBitmap(bannerUrl, Constants.AMAZON_BUCKET_NAME, Constants.AMAZON_ACCESS_KEY,
					Constants.AMAZON_SECRET_KEY, AsyncDownloadBitmap.Mode.S3, Constants.APPLICATION_NAME);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void done(Object returnValue) {

		// Callbacks can arrive after the fragment is detached, so the refresh runs only while it
		// is attached to a SherlockFragmentActivity.
		if (getActivity() != null && isAdded() && getActivity() instanceof SherlockFragmentActivity) {
			dismissProgress();
			components = componentManagement.findByContentId(contentId);
			if (getSherlockActivity() != null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Rebuilds the options menu after synchronize, then refreshes the grid
						// with the reloaded list.
						getSherlockActivity().invalidateOptionsMenu();
						updateUI();
					}
				});
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void error(final Exception exception) {

		// The activity is captured in a final local so the posted runnable uses the same instance
		// that was checked.
		final Activity activity = getActivity();
		if (activity != null && isAdded() && activity instanceof SherlockFragmentActivity) {
			dismissProgress();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Network failures are shown to the user; any other exception is only
						// logged.
						if (exception instanceof NetwordFailException) {
							Toast.makeText(activity, ((NetwordFailException) exception).getLocalizedMessage(),
									Toast.LENGTH_SHORT).show();
						} else {
							Log.e(TAG, "Houve um problema", exception);
						}
						((SherlockFragmentActivity) activity).invalidateOptionsMenu();
					}
				});
			}
		}
	}

	void showProgress(String message) {
		// The grid's hidden state acts as the loading indicator; nothing happens before
		// gridFragment exists or while the fragment is detached.
		if (gridFragment != null && isAdded()) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					gridFragment.setGridShown(false);
				}
			});
		}
	}

	void dismissProgress() {
		if (gridFragment != null && isAdded()) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (gridFragment != null) {
						gridFragment.setGridShown(true);
					}
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The throwaway layout carries the clicked component as its tag, so onClick receives it
		// exactly as a direct click on a tagged view would.
		LinearLayout linearLayout = new LinearLayout(getActivity());
		linearLayout.setTag(components.get(position));
		selectedComponent = (AsyncImageViewGroup) ((LinearLayout) view).findViewWithTag("componentIcon");
		onClick(linearLayout);
	}

	/**
	 * Obtem o nome apresentado no component
	 */
	public String getComponentName(String componentDefinition) {
		// Returns the first component whose definition code matches, preferring a non-empty
		// alternate label over the label; it returns null when the list is null or empty or
		// nothing matches.
		String name = null;

		if (components != null && components.size() > 0) {
			for (ComponentItemPortalVO componentItemPortal : components) {
				if (componentItemPortal.getComponentDefinitionCode().equals(componentDefinition)) {
					if (componentItemPortal.getAlternateLabel() != null
							&& !"".equals(componentItemPortal.getAlternateLabel())) {
						name = componentItemPortal.getAlternateLabel();
					} else {
						name = componentItemPortal.getLabel();
					}
					break;
				}
			}
		}
		return name;
	}

	/**
	 * Obtem um component pelo code
	 */
	public ComponentItemPortalVO getComponentByComponentDefinitionCode(String componentDefinitionCode,
			List<ComponentItemPortalVO> components) {
		// This is a linear search that returns null when no code matches, and the list must not be
		// null.
		for (ComponentItemPortalVO componentItemPortalVO : components) {
			if (componentItemPortalVO.getComponentDefinitionCode().equals(componentDefinitionCode)) {
				return componentItemPortalVO;
			}
		}
		return null;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return false;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (dialog != null) {
			dialog.cancel();
			dialog.dismiss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The list is wrapped in SavedStateWrapper and read back from the "components" key in
		// onCreate.
		outState.putSerializable("components", new SavedStateWrapper("components", components));
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		// Forces the grid visible, then destroys and drops the GridFragment so that later posted
		// runnables see null.
		gridFragment.setGridShownForce(true);
		gridFragment.onDestroyView();
		gridFragment = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		gridFragment = null;
		super.onDestroy();
	}

	public void loadRemoteData() {
		// Hides the grid until synchronize reports through done or error, where dismissProgress
		// shows it again.
		handler.post(new Runnable() {

			@Override
			public void run() {
				gridFragment.setGridShown(false);
			}
		});
		componentManagement.synchronize(contentId);
	}

	public GridView getGridView() {
		return grid;
	}
}
