/*
 * Shows the "back" favorite contents, taken from contentManagement.findBackContents, in a
 * horizontal list with a see-all header. The list loads when the view is created, on every resume
 * and after a synchronization ends. loadData stores the result and passes it to updateUI, which
 * posts to the handler to set a ContentFavoriteHorizontalListAdapter. The needSynchronize flag is
 * shared by refresh and updateUI: a null result sets it, so the next refresh hides the content and
 * calls syncronize first, and a non-null result clears it. The list is saved across re-creation
 * and reused when it is non-empty.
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

public class ContentFavoriteRememberHorizontalListFragment extends ContentFavoriteBaseSherlockProgressFragment {

    /**
     * Most recent list from loadData or from saved state; it is saved under the key contents.
     */
    private List<ContentVO> contents;
    private Handler handler = new Handler();
    private AdapterView<ListAdapter> listView;
    private RelativeLayout seeAllButton;

    /**
     * True at first so the initial refresh synchronizes; updateUI keeps it in line with whether
     * the last load was null.
     */
    private boolean needSynchronize = true;

    public static ContentFavoriteRememberHorizontalListFragment createInstance(Bundle data) {

        ContentFavoriteRememberHorizontalListFragment fragment;
        fragment = new ContentFavoriteRememberHorizontalListFragment();
        fragment.setArguments(data);

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume as well as in onViewCreated, so the list is reread every time the
        // fragment returns.
        loadData();
    }

    /**
     * Private, so the calls in this class always reach this version. It reads on the calling
     * thread and keeps the result for state saving before updating the view.
     */
    private void loadData() {

        List<ContentVO> contents = contentManagement.findBackContents(getActivity());

        this.contents = contents;

        updateUI(contents);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.content_favorite_remember_horizontal_view, container, false);

        // The HorizontalListView is kept as an AdapterView; listeners are attached once
        // onViewCreated runs.
        listView = (HorizontalListView)view.findViewById(R.id.contentFavoriteRememberHorizontalListView);
        seeAllButton = (RelativeLayout)view.findViewById(R.id.contentFavoriteRememberTitleContainer);

        seeAllButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Keeps the progress state until updateUI receives a non-null list.
        setContentShown(false);

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        registerForContextMenu(listView);


        // A new fragment loads at once. On re-creation a saved list with one or more items is
        // shown, and a null or empty one triggers a reload. Without the contents key nothing loads
        // here, and onResume covers it.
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

    @Override
    public void onClick(View v) {

        // Opens the full favorites list with stateRememberExtra set to 1, then records a screen
        // view with the tracker.
        Intent myIntent = new Intent(getActivity(), ContentFavoriteListDetailActivity.class);
        myIntent.putExtra("stateRememberExtra", 1);
        startActivity(myIntent);

        EasyTracker.getTracker().sendView("Favoritos/Recorde/VerTodos");
    }

    @Override
    public void refresh(final boolean needSynchronize) {
        // Set before posting so the queued refresh sees it.
        this.needSynchronize = needSynchronize;
        refresh();
    }

    @Override
    public void refresh() {

        handler.post(new Runnable() {

            public void run() {
                // Skipped if the fragment is no longer added. After syncronize returns, loadData
                // still runs with the current data, and synchronizeFinished reloads later.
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

                // Both an activity and attachment are required before the view is touched.
                if ((getActivity() != null) && isAdded()) {

                    // A non-null list, even an empty one, sets the adapter and shows the content.
                    // Null keeps the progress state and flags that the next refresh must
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

        // The list goes into the Bundle wrapped in Serializator. On restore, a null or empty list
        // leads to a reload.
        outState.putSerializable("contents", new Serializator<ContentVO>(this.contents));
        super.onSaveInstanceState(outState);
    }
}
