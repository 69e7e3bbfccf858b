/*
 * Decides, when the survey feature is opened for a content, whether to show a chooser between
 * answering and viewing results or to jump straight to one of them. onCreate reads the content,
 * name, icon and permission extras, fills in a default title and icon, then checks the permission
 * code. A code naming a single mode starts that activity and finishes this one; otherwise the
 * chooser layout is shown and its two buttons route through onClick. startSurvey and
 * startSurveyResult forward the same extras, so the started screens receive the icon as bytes and
 * the survey id read here.
 */
package br.com.brivavio.mobilesolution.component.survey;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.ByteArrayOutputStream;

/**
 * Class used to choose the mode when the content accesses the survey functionality. The available options are view
 * results and answer the questionnaire. If the permission code allows only one of them, that mode is started directly.
 *
 */
public class SurveyChoiceModeActivity extends SherlockActivity implements View.OnClickListener {

    private ActionBar actionBar;

    private long surveyComponentId;
    private long contentId;
    private String componentDefinitionCode;
    private String componentName;
    private byte[] componentIconDrawableBytes = null;
    private String componentPermissionCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Bundle extras = getIntent().getExtras();
        this.contentId = extras.getLong("contentId");
        this.componentName = extras.getString("componentName");
        this.componentDefinitionCode = extras.getString("componentDefinitionCode");
        this.componentIconDrawableBytes = extras.getByteArray("componentIconDrawableBytes");
        this.componentPermissionCode = extras.getString("componentPermissionCode");

        if (extras != null) {
            this.componentName = extras.getString("componentName");
            this.componentIconDrawableBytes = extras.getByteArray("componentIconDrawableBytes");
        }

        // Title
        if (componentName == null) {
            // A missing name falls back to the generic survey title, used both for the action bar
            // and for the answer screen.
            componentName = getString(R.string.survey_view_name);
        }

        // Icon
        if (this.componentIconDrawableBytes == null) {

            // Without icon bytes in the extras, the bundled survey drawable is encoded to PNG
            // bytes, so the action bar code below and the started screens get the icon in the same
            // byte form as when it is passed in; if no bitmap results, the bytes stay null.
            Bitmap actionBarIcon = BitmapFactory.decodeResource(getResources(), R.drawable.survey);
            BitmapDrawable componentIconDrawable = new BitmapDrawable(
                    getResources(), actionBarIcon);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (componentIconDrawable != null && componentIconDrawable.getBitmap() != null) {
                componentIconDrawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, baos);
                componentIconDrawableBytes = baos.toByteArray();
            }

        }

        super.onCreate(savedInstanceState);

        // Defaults to 0 when the extra is absent; it is forwarded unchanged, and the results
        // screen reads 0 as asking for the content's results rather than one survey by id.
        surveyComponentId = getIntent().getLongExtra("surveyComponentId", 0);

        // contains is a substring test, and the results-only code is checked first.
        // ANSWER_VIEW_RESULTS holds neither JUST_ANSWER nor JUST_VIEW_RESULTS, so it, like a null
        // code, reaches the chooser.
        if (componentPermissionCode != null && componentPermissionCode.contains(SurveyComponent.JUST_VIEW_RESULTS)) {
            startSurveyResult();
            // Finishing right after starting keeps this screen out of the back stack, so going
            // back from the started screen skips the chooser.
            finish();
        } else if (componentPermissionCode != null && componentPermissionCode.contains(SurveyComponent.JUST_ANSWER)) {
            startSurvey();
            finish();
        } else {
            setContentView(R.layout.survey_choice_mode_view);
            actionBar = getSupportActionBar();
            actionBar.setTitle(componentName);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Setting actionbar icon
            Bitmap bmp = BitmapFactory.decodeByteArray(componentIconDrawableBytes, 0, componentIconDrawableBytes.length);
            actionBar.setIcon(new BitmapDrawable(getResources(), bmp));

            Button participantButton = (Button) findViewById(R.id.surveyChoiceModeParticipantButton);
            Button resultButton = (Button) findViewById(R.id.surveyChoiceModeResultButton);

            participantButton.setOnClickListener(this);
            resultButton.setOnClickListener(this);
        }

    }

    private void startSurvey() {
        Intent intent = new Intent();

        intent.putExtra("contentId", contentId);
        intent.putExtra("componentDefinitionCode", componentDefinitionCode);
        intent.putExtra("componentIconDrawableBytes", componentIconDrawableBytes);
        intent.putExtra("componentName", componentName);

        intent.putExtra("surveyComponentId", surveyComponentId);

        intent.setClass(getApplicationContext(), SurveyActivity.class);
        startActivity(intent);
    }

    private void startSurveyResult() {
        Intent intent = new Intent();

        intent.putExtra("contentId", contentId);
        intent.putExtra("componentDefinitionCode", componentDefinitionCode);
        intent.putExtra("componentIconDrawableBytes", componentIconDrawableBytes);
        // The results screen gets a fixed results title instead of the component name.
        intent.putExtra("componentName", getString(R.string.survey_results_view));

        intent.putExtra("surveyComponentId", surveyComponentId);

        intent.setClass(getApplicationContext(), SurveyResultActivity.class);
        startActivity(intent);
    }


    /**
     * Unlike the direct start paths, the chooser is not finished here, so going back from either
     * screen returns to it.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.surveyChoiceModeParticipantButton) {
            startSurvey();
        } else if (v.getId() == R.id.surveyChoiceModeResultButton) {
            startSurveyResult();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()){
            case android.R.id.home:
                // Up navigation just finishes this activity; every other item is left to the
                // superclass.
                super.finish();
                result = false;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
