/*
 * Lists the speakers of one content in sections and opens a detail screen for the tapped one.
 * onCreate reads the content ids from the intent extras and builds the speaker component. It then
 * hands the list and banner views to the superclass and asks it for local data. Each load ends in
 * localDataLoaded, which re-queries the store and calls updateUI; updateUI builds a fresh
 * SpeakerSectionListAdapter and posts it to the list view through the handler. A finished sync
 * arrives in done and starts another load, and a failure shows its message as a toast.
 */
package br.com.brivavio.mobilesolution.component.speaker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import br.com.brivavio.mobilesolution.component.ComponentListActivity;
import br.com.brivavio.mobilesolution.domain.speaker.valueobjects.SpeakerItemVO;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.uikit.listview.HeaderListView;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import java.util.List;

public class SpeakerActivity extends ComponentListActivity implements UpdateUIDelegate {

    private long contentId;
    private long[] speakersIds;
    private SpeakerSectionListAdapter adapter;
    private SpeakerComponent speakerComponent;

    protected List<SpeakerItemVO> speakers;
    protected String bannerUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The launching intent must carry extras: without them getExtras gives null and every read
        // below throws.
        Bundle extras = getIntent().getExtras();


        this.contentId = extras.getLong("contentId");
        this.contentComponentId = extras.getLong("contentComponentId");

        String definitionCode = extras.getString("componentDefinitionCode");

        this.componentDefinitionCode = definitionCode;

        this.contentComponentId = extras.getLong("contentComponentId");

        // Two components are built with the same ids: one goes to the superclass field, the other
        // serves this class's queries and gets this activity as its update delegate.
        this.component = new SpeakerComponent(this, definitionCode, this.contentComponentId, this.contentId, this);

        this.speakerComponent = new SpeakerComponent(this, definitionCode, this.contentComponentId, this.contentId, this);

        speakerComponent.setUpdateUIDelegate(this);

        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.speaker_main);

        // Optional: a non-empty array makes updateUI show only these speakers instead of the whole
        // content.
        this.speakersIds = extras.getLongArray("speakerIds");

        this.bannerUrl = extras.getString("bannerUrl");

        super.setHeaderListView((HeaderListView) this.findViewById(R.id.speakerListFragment));

        super.setBannerContainer((AsyncImageViewGroup)findViewById(R.id.speakerContentBannerImageViewContainer));

        super.findLocalData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public synchronized void localDataLoaded(Object speakers) {
        // The list passed in is replaced at once by a name-ordered query for contentId and the
        // current filter. A null filter matches every speaker of the content. Loads run on their
        // own threads (on start and after each sync): one at a time, so no adapter sorts a list
        // another load is sorting.
        this.speakers = (List<SpeakerItemVO>) speakers;

        this.speakers = speakerComponent.getSpeakerOrdenedByName(contentId,this.filter);

        this.updateUI();
    }

    public final void updateUI(){

        // With ids {7, 12} the list becomes speakers 7 and 12 of this content, replacing the
        // name-ordered result that localDataLoaded just stored.
        if(this.speakersIds != null && this.speakersIds.length > 0){
        	
           this.speakers = this.speakerComponent.findByInId(this.speakersIds);
         }
        
        // The adapter sorts this.speakers in place, so the positions reported to the click
        // listener index that sorted list.
        adapter = new SpeakerSectionListAdapter(getApplicationContext(), this.speakers);

        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Intent intent = new Intent(getApplicationContext(), SpeakerDetailActivity.class);

                // The adapter reports the index in its own speaker list, so getSpeakerItem
                // resolves exactly the tapped speaker.
                intent.putExtra("speaker", (SpeakerItemVO) adapter.getSpeakerItem(position));

                intent.putExtra("bannerUrl", bannerUrl);

                intent.putExtra("componentName", componentName);

                startActivity(intent);
            }
        });

        // Attaching the adapter and showing the list are posted to the handler rather than run on
        // the loading thread; if no list view was set, nothing is shown.
        handler.post(new Runnable() {
        	
           public void run() {
        	   
            if (headerListView != null) {
            	
                headerListView.setAdapter(adapter);
                
                headerListView.setVisibility(View.VISIBLE);
            } 
          }
        });
    }

    /**
     * The component calls this after every sync reply, whether or not rows were stored, so the
     * list always reloads from the local store.
     */
    @Override
    public void done(Object o) {
        super.done(o);
        this.findLocalData();
    }


    @Override
    public void error(final Exception e) {
        // runOnUiThread moves the toast onto the UI thread, whichever thread reports the error.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SpeakerActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

}
