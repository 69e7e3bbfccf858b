/*
 * Drives the home screen of the diabetes app. It first fills the shared Constants and WhoisVO,
 * then shows a three-column grid of portal components and a banner image. Data comes from
 * DiabetesManagement: loadData reads stored components and content on a background thread and
 * starts device synchronization with this activity as its DeviceDelegate, and onRegistered then
 * requests remote content. The done callback reacts to a ContentVO by synchronizing the portal,
 * and to a List by re-reading the components. View changes are posted through handler, while
 * components, mContentVO and the Amazon settings in Constants are shared between background
 * threads and callbacks. A tapped tile goes through onItemClick to onClick, which chooses the
 * component activity to start from the prefix of the definition code.
 */
package br.com.brivavio.mobile.diabetes2013;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.brivavio.mobilesolution.component.ComponentItemPortalGridAdapter;
import br.com.brivavio.mobilesolution.component.alert.AlertActivity;
import br.com.brivavio.mobilesolution.component.documents.DocumentActivity;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.Component;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.ComponentItemPortalVO;
import br.com.brivavio.mobilesolution.component.exhibitor.ExhibitorActivity;
import br.com.brivavio.mobilesolution.component.gallery.GalleryActivity;
import br.com.brivavio.mobilesolution.component.information.InformationActivity;
import br.com.brivavio.mobilesolution.component.map.MapActivity;
import br.com.brivavio.mobilesolution.component.nameonlist.NameOnListActivity;
import br.com.brivavio.mobilesolution.component.schedule.ScheduleActivity;
import br.com.brivavio.mobilesolution.component.service.ServiceActivity;
import br.com.brivavio.mobilesolution.component.shopping.XDSCartRootActivity;
import br.com.brivavio.mobilesolution.component.speaker.SpeakerActivity;
import br.com.brivavio.mobilesolution.component.survey.SurveyChoiceModeActivity;
import br.com.brivavio.mobilesolution.component.venue.VenueActivity;
import br.com.brivavio.mobilesolution.component.weather.WeatherActivity;
import br.com.brivavio.mobilesolution.component.webview.WebviewActivity;
import br.com.brivavio.mobilesolution.content.domain.core.valueobjects.ContentVO;
import br.com.brivavio.mobilesolution.core.NetwordFailException;
import br.com.brivavio.mobilesolution.device.DeviceManagement;
import br.com.brivavio.mobilesolution.device.domain.core.entity.Device;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.foundation.UserDefaults;
import br.com.brivavio.mobilesolution.foundation.domain.core.valueobjects.WhoisVO;
import br.com.brivavio.mobilesolution.sportsimpleresult.SportSimpleResultActivity;
import br.com.brivavio.mobilesolution.uikit.listview.GridViewProgress;
import br.com.brivavio.mobilesolution.uikit.manager.ApplicationClientVersionManagement;
import br.com.brivavio.mobilesolution.uikit.utils.DeviceUtils;
import br.com.brivavio.mobilesolution.uikit.valueobjects.ApplicationVO;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;
import br.com.brivavio.mobilesolution.uikit.view.SavedStateWrapper;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Locale;

public class DiabetesMainActivity extends DiabetesBaseActivity implements
        DeviceManagement.DeviceDelegate {
    private DiabetesManagement                          mDiabetesManagement;
    /**
     * Created on the first updateUI call and reused by every later call; it stays null until
     * components are first shown.
     */
    private ComponentItemPortalGridAdapter                adapter;
    private ApplicationClientVersionManagement applicationClientVersionManagement;
    private ContentVO                                                   mContentVO;
    /**
     * Written by the loadData thread, by onCreate on restore and by done, and read by onItemClick
     * and onClick. It stays null until one of these supplies it, and error checks it to choose
     * between a dialog and a toast.
     */
    private List<ComponentItemPortalVO>                            components;
    private GridViewProgress                                   gridViewProgress;
    private AsyncImageViewGroup                              asyncImageViewGroup;
    /**
     * Reset from mContentVO.getBannerUrl() in loadData and each time updateBannerUI runs its
     * posted task.
     */
    private String                                                        bannerUrl;
    /**
     * Icon view of the last tapped grid cell, set by onItemClick just before onClick reads its
     * bitmap.
     */
    private AsyncImageViewGroup                                   selectedComponent;
    /**
     * Obtained from WhoisVO.getInstance(), the same accessor that DiabetesManagement and done use.
     * onCreate fills it with the application code, account, locale, local version and device id.
     */
    private WhoisVO                                                          whois = WhoisVO.getInstance();

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Both extras are put on the launching intent before super.onCreate runs, so the intent
        // already carries the fixed content id and a false sincronized flag when the base activity
        // is set up.
        getIntent().putExtra("contentId", DiabetesManagement.DIABETES_CONTENT_ID);
        getIntent().putExtra("sincronized", false);
        // Iniciacializando
        Constants.APPLICATION_CODE = "br.com.brivavio.mobile.diabetes2013";
        // The three storage settings start empty and initializeApplication fills them from the
        // ApplicationVO. onRegistered and done test the two keys for emptiness to decide whether
        // to fetch the settings.
        Constants.AMAZON_ACCESS_KEY = "";
        Constants.AMAZON_SECRET_KEY = "";
        Constants.AMAZON_BUCKET_NAME = "";
        Constants.ANALYTICS_ID = "YOUR_ANALYTICS_ID";
        // Caminho para o caminho da aplicacao
        Constants.APPLICATION_PATH = "data/data/br.com.brivavio.mobile.diabetes2013";
        Constants.APPLICATION_NAME = getString(R.string.app_name_diabetes);
        Constants.APPLICATION_DATABASE_PATH = "data/data/br.com.brivavio.mobile.diabetes2013/databases";
        Constants.GCM_APPLICATION_ID = "YOUR_GCM_SENDER_ID";
        // The AMF endpoint can be replaced with the amf.endpoint system property; without that
        // property the built-in default is used.
        Constants.ENDPOINT_AMF = System.getProperty("amf.endpoint", "https://amf.mobile-gateway.example/messagebroker/amf");
        Constants.FACEBOOK_APPLICATION_ID = "YOUR_FACEBOOK_APP_ID";
        // Inicializando o WhoIs
        whois.applicationCode = Constants.APPLICATION_CODE;
        // The stored current user is read as a long and written back as its decimal string, so an
        // id of 42 is stored as "42".
        whois.accountId = UserDefaults.getInstance().getLongCurrentUser(getApplicationContext());
        whois.languageCode = Locale.getDefault().toString();
        whois.appLocalVersion = DeviceUtils.getApplicationCode(getApplicationContext());
        UserDefaults.getInstance().setCurrentUser("" + whois.accountId);
        Device device = DeviceManagement.currentXDSDevice(this);
        // When no device is stored yet, deviceUniqueIdentifier keeps whatever value the shared
        // WhoisVO already held.
        if ( device != null ) {
            whois.deviceUniqueIdentifier = device.getUniqueIdentifier();
        }
        // Everything above runs before super.onCreate, so Constants and WhoisVO are already set
        // when the base activity and the layout are created.
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.diabetes_main);
        // This activity is passed in as the UpdateUIDelegate, so the results of content and portal
        // requests come back through done and error.
        this.mDiabetesManagement = new DiabetesManagement(this, this);
        this.applicationClientVersionManagement = new ApplicationClientVersionManagement(this);
        gridViewProgress = (GridViewProgress) findViewById(R.id.aacdMainPortalGridViewProgress);
        // Taps are delivered to onItemClick, which forwards them to onClick.
        gridViewProgress.setOnItemClickListener(this);
        gridViewProgress.getGridView().setNumColumns(3);
        asyncImageViewGroup = (AsyncImageViewGroup) findViewById(R.id.aacdMainPortalBannerImageContainer);
        getSupportActionBar().setIcon(R.drawable.ic_launcher);
        EasyTracker.getInstance().setContext(this);
        // On recreation the grid is rebuilt from the saved components and loadData is skipped; if
        // no list was saved, loadData runs as it does on a first start.
        if ( savedInstanceState != null ) {
            // Properties
            components = (List<ComponentItemPortalVO>) getListSavedInstanceState("components",
                    savedInstanceState);
            if ( components != null ) {
                updateUI();
            } else {
                loadData();
            }
            // Conteudo
            mContentVO = (ContentVO) savedInstanceState.getSerializable("contentVO");
            // A restored ContentVO only has its banner redrawn. The thread refreshes the Amazon
            // settings first, because the task posted by updateBannerUI reads them from Constants.
            if ( mContentVO != null ) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        initializeApplication(applicationClientVersionManagement.getApplication());
                        updateBannerUI();
                    }
                }).start();
            }
        } else {
            loadData();
        }
        // Sent on every creation, recreation included.
        EasyTracker.getTracker().sendView("/Home");
    }

    @Override
    public void onRegistered() {
        // The application settings are fetched only while both keys are empty; once either key
        // holds a value the fetch is skipped.
        if ( Constants.AMAZON_ACCESS_KEY.isEmpty() && Constants.AMAZON_SECRET_KEY.isEmpty() ) {
            ApplicationVO applicationVO = applicationClientVersionManagement.getApplication();
            initializeApplication(applicationVO);
        }
        // Aqui faco o registro no GCM
        // GCM registration is handed to the handler's thread instead of running inside this
        // callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only UnsupportedOperationException is caught, and it is only logged.
                    GCMRegisterManager.register(getApplicationContext(), Constants.GCM_APPLICATION_ID, null);
                } catch ( UnsupportedOperationException e ) {
                    Log.e("AACDMainActivity", "Erro no processo de registro do Device (GCM)");
                }
            }
        });
        // Remote content is requested at once without waiting for the posted registration; the
        // answer is handled in done or error.
        loadRemoteData();
    }

    /**
     * Copies the three Amazon settings from the ApplicationVO into Constants. A null ApplicationVO
     * only logs a warning and leaves the current values, so a later emptiness check in
     * onRegistered or done can fetch again.
     */
    private void initializeApplication(ApplicationVO applicationVO) {
        if ( applicationVO == null ) {
            Log.w("applicationService.getApplication", "ApplicationVO is NULL");
        } else {
            Constants.AMAZON_ACCESS_KEY = applicationVO.getAmazonS3Key();
            Constants.AMAZON_SECRET_KEY = applicationVO.getAmazonS3AccessKey();
            Constants.AMAZON_BUCKET_NAME = applicationVO.getAmazonS3Bucket();
        }
    }

    /**
     * Asks for the fixed content without requiring an account. Nothing is read from the call here;
     * outcomes are handled by the done and error callbacks.
     */
    private void loadRemoteData() {
        this.mDiabetesManagement.getContentManagement().loadContentNotAccountRequired(
                DiabetesManagement.DIABETES_CONTENT_ID);
    }

    /**
     * Runs on a new thread. It reads the application settings and the locally stored components
     * and content, starts device synchronization, then refreshes the banner and the grid from
     * whatever was found. If both lookups return null, nothing is shown until a later callback
     * delivers data.
     */
    private void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApplicationVO applicationVO = applicationClientVersionManagement.getApplication();
                initializeApplication(applicationVO);
                components = DiabetesMainActivity.this.mDiabetesManagement.getPortalManagement()
                        .findByContentId(DiabetesManagement.DIABETES_CONTENT_ID);
                mContentVO = DiabetesMainActivity.this.mDiabetesManagement.getContentManagement()
                        .findByContentId(getApplicationContext(),
                                DiabetesManagement.DIABETES_CONTENT_ID);
                // The activity is passed both as context and as DeviceDelegate, the interface
                // whose onRegistered this class implements.
                DiabetesMainActivity.this.mDiabetesManagement.getDeviceManagement().synchronize(
                        DiabetesMainActivity.this, DiabetesMainActivity.this);
                // The banner and the grid are refreshed independently. Found content still updates
                // the banner when no components are stored, and stored components still fill the
                // grid when there is no content.
                if ( mContentVO != null ) {
                    bannerUrl = mContentVO.getBannerUrl();
                    updateBannerUI();
                }
                if ( components != null ) {
                    updateUI();
                }
            }
        }).start();
    }

    /**
     * Callback do device management
     */
    @Override
    public void done(Object result) {
        super.done(result);
        // The keys are filled here too when still empty, because updateBannerUI below reads them
        // from Constants.
        if ( Constants.AMAZON_ACCESS_KEY.isEmpty() && Constants.AMAZON_SECRET_KEY.isEmpty() ) {
            ApplicationVO applicationVO = applicationClientVersionManagement.getApplication();
            initializeApplication(applicationVO);
        }
        // A ContentVO result starts portal synchronization for the content id. The content is then
        // re-read through findByContentId rather than taken from result. Results that are neither
        // a ContentVO nor a List are ignored after super.done.
        if ( result instanceof ContentVO ) {
            WhoisVO.getInstance().applicationCode = Constants.APPLICATION_CODE;
            WhoisVO.getInstance().deviceUniqueIdentifier = DeviceManagement.currentXDSDevice(
                    getApplicationContext()).getUniqueIdentifier();
            this.mDiabetesManagement.getPortalManagement().synchronize(DiabetesManagement.DIABETES_CONTENT_ID);
            mContentVO = this.mDiabetesManagement.getContentManagement().findByContentId(getApplicationContext(),
                    DiabetesManagement.DIABETES_CONTENT_ID);
            updateBannerUI();
        } else if ( result instanceof List<?> ) {
            components = this.mDiabetesManagement.getPortalManagement().findByContentId(
                    DiabetesManagement.DIABETES_CONTENT_ID);
            updateUI();
        }
    }

    /**
     * Callback do managers
     * 
     */
    @Override
    public void error(Exception exception) {
        super.error(exception);
        // Only NetwordFailException gets handling beyond the base class. With no components loaded
        // yet, the no-internet dialog is shown; otherwise a short toast appears and the current
        // grid stays in place.
        if ( exception instanceof NetwordFailException ) {
            if ( components == null ) {
                showNoInternetAccessDialog();
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DiabetesMainActivity.this,
                                getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Esta sera chamada antes de ser invocada a
     * onPause/onDestroy.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The list is wrapped under the same "components" key that onCreate reads back with
        // getListSavedInstanceState. mContentVO is stored as it is and may be null.
        outState.putSerializable("components", new SavedStateWrapper("components", components));
        outState.putSerializable("contentVO", mContentVO);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A throwaway view carries the tapped component as its tag, so onClick can read it exactly
        // as it reads a view clicked directly.
        LinearLayout coverView = new LinearLayout(getApplicationContext());
        coverView.setTag(components.get(position));
        // The cell view is cast to LinearLayout and searched for a child tagged "componentIcon".
        // This must be assigned before onClick runs, because onClick reads its drawable.
        selectedComponent = (AsyncImageViewGroup) ((LinearLayout) view).findViewWithTag("componentIcon");
        onClick(coverView);
    }

    public void updateUI() {
        // The adapter is built on the calling thread, which may be the loadData thread, while
        // attaching it and showing the grid are posted through handler.
        if ( adapter == null ) {
            adapter = new ComponentItemPortalGridAdapter(getApplicationContext(), components);
            handler.post((new Runnable() {
                @Override
                public void run() {
                    gridViewProgress.setGridAdapter(adapter);
                    gridViewProgress.setGridShown(true);
                }
            }));
        } else {
            // Later calls give the new list to the existing adapter and post notifyDataSetChanged,
            // so the grid refreshes without creating a new adapter.
            adapter.setComponents(components);
            handler.post((new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    gridViewProgress.setGridShown(true);
                }
            }));
        }
    }

    public void updateBannerUI() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The fields are checked when the posted task runs, not when it is queued, so the
                // latest mContentVO is used.
                if ( asyncImageViewGroup != null && mContentVO != null ) {
                    bannerUrl = mContentVO.getBannerUrl();
                    if ( bannerUrl != null ) {
                        // FIT_XY stretches the banner to fill its container regardless of aspect
                        // ratio.
                        asyncImageViewGroup.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
                        // Uses the Amazon settings held in Constants at run time. That is why
                        // onCreate, loadData and done call initializeApplication before asking for
                        // the banner.
                        asyncImageViewGroup.setImageAwsBitmap(bannerUrl, Constants.AMAZON_ACCESS_KEY,
                                Constants.AMAZON_SECRET_KEY, Constants.APPLICATION_NAME);
                    }
                }
            }
        });
    }

    /* ActionBar - MenuRefresch */

    private MenuItem.OnMenuItemClickListener onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Only the item whose order is 1 acts: it hides the grid and reloads remote content,
            // and updateUI shows the grid again once new components arrive. Returning false lets
            // normal menu handling continue.
            switch ( item.getOrder() ) {
                case 1:
                    handler.post(new Runnable() {
                        public void run() {
                            gridViewProgress.setGridShown(false);
                        }
                    });
                    loadRemoteData();
                    break;
            }
            return false;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_aacd_main, menu);
        com.actionbarsherlock.view.MenuItem menuRefresh = menu.findItem(R.id.menuAACDMainRefresh);
        // Only the refresh item is given this listener.
        menuRefresh.setOnMenuItemClickListener(onMenuItemClickListener);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reads the component from the view's tag and cuts its definition code at the first
     * underscore, so "SCHEDULE_2" gives "SCHEDULE" and "MAP" stays "MAP". It then starts the
     * activity that matches that prefix; a prefix with no match starts nothing.
     */
    public void onClick(View v) {
        ComponentItemPortalVO componentItemPortalVO = (ComponentItemPortalVO) v.getTag();
        String code = componentItemPortalVO.getComponentDefinitionCode();
        if ( code.indexOf("_") != -1 ) {
            code = code.substring(0, code.indexOf("_"));
        }
        // Captura da imagem do icone selecionado
        AsyncImageViewGroup icon = selectedComponent;
        // Relies on selectedComponent from onItemClick. The icon's bitmap is encoded as PNG so the
        // next screen can show the same icon, and no bytes are added when the drawable or its
        // bitmap is null.
        BitmapDrawable componentIconDrawable = (BitmapDrawable) icon.getImageView().getDrawable();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] componentIconDrawableBytes = null;
        if ( componentIconDrawable != null && componentIconDrawable.getBitmap() != null ) {
            componentIconDrawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, baos);
            componentIconDrawableBytes = baos.toByteArray();
        }
        // Carregando o Intent
        Intent intent = new Intent();
        intent.putExtra("contentId", componentItemPortalVO.getContentId());
        // mContentVO must already be loaded before a tile is tapped, because its banner URL is
        // read here without a check.
        intent.putExtra("bannerUrl", mContentVO.getBannerUrl());
        // The full definition code is passed on, including any suffix that was cut from code
        // above.
        intent.putExtra("componentDefinitionCode", componentItemPortalVO.getComponentDefinitionCode());
        String componentName;
        // A null or empty alternate label falls back to the regular label.
        if ( componentItemPortalVO.getAlternateLabel() != null
                && !"".equals(componentItemPortalVO.getAlternateLabel()) ) {
            componentName = componentItemPortalVO.getAlternateLabel();
        } else {
            componentName = componentItemPortalVO.getLabel();
        }
        intent.putExtra("componentName", componentName);
        if ( componentIconDrawableBytes != null ) {
            intent.putExtra("componentIconDrawableBytes", componentIconDrawableBytes);
        }
        // Chamando o Component em questao
        if ( "INFORMATION".equals(code) ) {
            // Each branch starts its activity only when Component.isAvailiableToLoad accepts the
            // component, and the third argument differs between component types.
            if ( Component.isAvailiableToLoad(this, componentItemPortalVO, 1) ) {
                intent.setClass(getApplicationContext(), InformationActivity.class);
                startActivity(intent);
            }
        } else if ( "VENUE".equals(code) ) {
            if ( Component.isAvailiableToLoad(this, componentItemPortalVO, 1) ) {
                intent.setClass(getApplicationContext(), VenueActivity.class);
                startActivity(intent);
            }
        } else if ( "WEBVIEW".equals(code) ) {
            if ( Component.isAvailiableToLoad(this, componentItemPortalVO, 1) ) {
                intent.setClass(getApplicationContext(), WebviewActivity.class);
                startActivity(intent);
            }
        } else if ( "SPEAKER".equals(code) ) {
            if ( Component.isAvailiableToLoad(this, componentItemPortalVO, 2) ) {
                intent.setClass(getApplicationContext(), SpeakerActivity.class);
                startActivity(intent);
            }
        } else if ( "ALERT".equals(code) ) {
            if ( Component.isAvailiableToLoad(this, componentItemPortalVO, 1) ) {
                intent.setClass(getApplicationContext(), AlertActivity.class);
                startActivity(intent);
            }
        } else if ( "GALLERY".equals(code) ) {
            if ( Component.isAvailiableToLoad(this, componentItemPortalVO, 1) ) {
                intent.setClass(getApplicationContext(), GalleryActivity.class);
                startActivity(intent);
            }
        } else if ( "DOCUMENTS".equals(code) ) {
            if ( Component.isAvailiableToLoad(this, componentItemPortalVO, 1) ) {
                intent.setClass(getApplicationContext(), DocumentActivity.class);
                startActivity(intent);
            }
        } else if ( "WEATHER".equals(code) ) {
            if ( Component.isAvailiableToLoad(this, componentItemPortalVO, 1) ) {
                // The weather screen also receives the content's weather code.
                intent.putExtra("weatherCode", mContentVO.getWeatherCode());
                intent.setClass(getApplicationContext(), WeatherActivity.class);
                startActivity(intent);
            }
        } else if ( "EXHIBITOR".equals(code) ) {
            if ( Component.isAvailiableToLoad(this, componentItemPortalVO, 1) ) {
                // Exhibitors also receive the map component's name, its code and a PNG of the
                // bundled map drawable. The name is looked up in the loaded components list.
                intent.putExtra("mapComponentName", Component.getComponentName("MAP", components));
                intent.putExtra("mapComponentDefinitionCode", "MAP");
                ByteArrayOutputStream mapBaos = new ByteArrayOutputStream();
                Bitmap mapBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map);
                mapBitmap.compress(Bitmap.CompressFormat.PNG, 100, mapBaos);
                byte[] mapComponentIconDrawableBytes = mapBaos.toByteArray();
                intent.putExtra("mapComponentIconDrawableBytes", mapComponentIconDrawableBytes);
                intent.setClass(getApplicationContext(), ExhibitorActivity.class);
                startActivity(intent);
            }
        } else if ( "MAP".equals(code) ) {
            if ( Component.isAvailiableToLoad(this, componentItemPortalVO, 1) ) {
                intent.setClass(getApplicationContext(), MapActivity.class);
                startActivity(intent);
            }
        } else if ( "SERVICE".equals(code) ) {
            if ( Component.isAvailiableToLoad(this, componentItemPortalVO, 1) ) {
                intent.setClass(getApplicationContext(), ServiceActivity.class);
                startActivity(intent);
            }
        } else if ( "SCHEDULE".equals(code) ) {
            if ( Component.isAvailiableToLoad(this, componentItemPortalVO, 3) ) {
                // When a SPEAKER component exists in components, its label and icon URL are added
                // for the schedule screen.
                ComponentItemPortalVO speakerComponent = Component.getComponentByComponentDefinitionCode(
                        "SPEAKER", components);
                intent.setClass(getApplicationContext(), ScheduleActivity.class);
                if ( speakerComponent != null ) {
                    intent.putExtra(
                            "speakerComponentName",
                            (speakerComponent.getAlternateLabel() != null) ? speakerComponent.getAlternateLabel()
                                    : speakerComponent.getLabel());
                    intent.putExtra("speakerComponentIconUrl", speakerComponent.getIconUrl());
                }
                intent.putExtra("speakerComponentName", Component.getComponentName("SPEAKER", components));
                intent.putExtra("speakerComponentDefinitionCode", "SPEAKER");
                startActivity(intent);
            }
        } else if ( "NAMEONLIST".equals(code) ) {
            if ( Component.isAvailiableToLoad(this, componentItemPortalVO, 1) ) {
                intent.setClass(getApplicationContext(), NameOnListActivity.class);
                startActivity(intent);
            }
        } else if ( "SPORTSIMPLERESULT".equals(code) ) {
            if ( Component.isAvailiableToLoad(this, componentItemPortalVO, 2) ) {
                intent.setClass(getApplicationContext(), SportSimpleResultActivity.class);
                startActivity(intent);
            }
        } else if ( "SHOPPING".equals(code) ) {
            if ( Component.isAvailiableToLoad(this, componentItemPortalVO, 1) ) {
                intent.setClass(getApplicationContext(), XDSCartRootActivity.class);
                intent.putExtra("componentName", componentName);
                startActivity(intent);
            }
        } else if ( "SURVEY".equals(code) ) {
            if ( Component.isAvailiableToLoad(this, componentItemPortalVO, 1) ) {
                intent.setClass(getApplicationContext(), SurveyChoiceModeActivity.class);
                // The survey screen also receives the component's permission code.
                intent.putExtra("componentPermissionCode", componentItemPortalVO.getComponentPermissionCode());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics activity tracking is started here and stopped in onStop, as a pair.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

}
