/*
 * Shows the "next" favorite contents in a horizontal list with a see-all header, loading them from
 * contentManagement.findNextContents when the view is created, on every resume and after a
 * synchronization ends. Data flows from loadData into the contents field and then to updateUI,
 * which posts to the handler to install a ContentFavoriteHorizontalListAdapter and reveal the
 * content. The needSynchronize flag links refresh and updateUI: a null result sets it, so the next
 * refresh hides the content and calls syncronize first, while a non-null result clears it. The
 * loaded list is saved in the instance state and reused on re-creation when it is non-empty.
 */
package br.com.brivavio.mobilesolution.content;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import br.com.brivavio.mobilesolution.content.domain.core.valueobjects.ContentVO;
import br.com.brivavio.mobilesolution.uikit.listview.HorizontalListView;
import br.com.brivavio.mobilesolution.uikit.utils.Serializator;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

public class ContentFavoriteLiveHorizontalListFragment extends ContentFavoriteBaseSherlockProgressFragment {

    /**
     * Last list produced by loadData or restored from saved state; onSaveInstanceState writes it
     * under the key contents.
     */
    private List<ContentVO> contents;
    /**
     * Handler bound to the thread that creates the fragment, so posted runnables run on that
     * thread, in the order they were posted.
     */
    private Handler handler = new Handler();
    private AdapterView<ListAdapter> listView;
    private RelativeLayout seeAllButton;

    /**
     * Starts true so the first refresh synchronizes; updateUI clears it after a non-null load and
     * sets it again after a null one.
     */
    private boolean needSynchronize = true;

    public static ContentFavoriteLiveHorizontalListFragment createInstance(Bundle data) {

        ContentFavoriteLiveHorizontalListFragment fragment;
        fragment = new ContentFavoriteLiveHorizontalListFragment();
        fragment.setArguments(data);

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, in addition to the load in onViewCreated, so the list matches
        // contentManagement each time the fragment comes back to the foreground.
        loadData();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.content_favorite_live_horizontal_view, container, false);

        // The HorizontalListView is kept as an AdapterView; the item listeners and the context
        // menu are attached to it later, in onViewCreated.
        listView = (HorizontalListView)view.findViewById(R.id.contentFavoriteLiveHorizontalListView);
        seeAllButton = (RelativeLayout)view.findViewById(R.id.contentFavoriteLiveTitleContainer);

        seeAllButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Shows the progress state until a posted updateUI receives a non-null list.
        setContentShown(false);

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        registerForContextMenu(listView);

        // A fresh creation loads directly. On re-creation the saved list is used if it has at
        // least one item, and is loaded again otherwise. A bundle without the contents key loads
        // nothing here, leaving the load to onResume.
        if (savedInstanceState == null){
            loadData();
        }
        else {
            if (savedInstanceState.containsKey("contents")) {
                Serializator<ContentVO> rawData = (Serializator<ContentVO>) savedInstanceState.getSerializable("contents");
                contents = rawData.getDataList();
                if (contents != null && contents.size() > 0) {
                    updateUI(contents);
                }
                else {
                    loadData();
                }
            }
        }
    }

    /**
     * Queries on the calling thread, stores the result for onSaveInstanceState, then hands it to
     * updateUI. A null result is passed on unchanged.
     */
    public void loadData() {

        List<ContentVO> contents = contentManagement.findNextContents(getActivity());

        this.contents = contents;

        updateUI(contents);
    }

    @Override
    public void onClick(View v) {

        // Opens the full favorites list with stateLiveExtra set to 0, then reports a screen view
        // to the analytics tracker.
        Intent myIntent = new Intent(getActivity(), ContentFavoriteListDetailActivity.class);
        myIntent.putExtra("stateLiveExtra", 0);
        startActivity(myIntent);

        EasyTracker.getTracker().sendView("Favoritos/Viva/VerTodos");
    }

    @Override
    public void refresh(final boolean needSynchronize) {
        // The flag is stored before posting, so the queued runnable reads this value.
        this.needSynchronize = needSynchronize;
        refresh();
    }

    @Override
    public void refresh() {

        handler.post(new Runnable() {

            public void run() {
                // isAdded skips the work if the fragment was detached before the runnable ran.
                // When a sync is needed, loadData still runs after syncronize returns, and
                // synchronizeFinished loads once more afterwards.
                if (isAdded()) {
                    if (needSynchronize) {
                        setContentShown(false);
                        syncronize();
                    }
                    loadData();
                }
            }
        });
    }

    @Override
    public void synchronizeFinished() {
        loadData();
    }

    public void updateUI(final List<ContentVO> contents) {
        handler.post(new Runnable() {

            public void run() {

                if ((getActivity() != null) || isAdded()) {
                    
                    // A non-null list, even an empty one, replaces the adapter and shows the
                    // content. Null keeps the progress state and marks that the next refresh must
                    // synchronize.
                    if (contents != null) {

                        listView.setAdapter(new ContentFavoriteHorizontalListAdapter(getActivity(), contents));
                        
                        setContentShown(true);

                        needSynchronize = false;

                    }
                    else {
                        setContentShown(false);

                        needSynchronize = true;
                    }
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Serializator wraps the list so it can go into the Bundle. On restore, onViewCreated
        // reloads whenever the unwrapped list is null or empty.
        outState.putSerializable("contents", new Serializator<ContentVO>(this.contents));
        super.onSaveInstanceState(outState);
    }
}
