/*
 * Vertical variant of the live favorites fragment. It keeps the parent's refresh, click and
 * state-saving behaviour but uses its own layout, ListView and ContentFravoriteListAdapter. Its
 * loadData and updateUI overrides replace the parent's, so inherited calls from onResume, refresh
 * and synchronizeFinished reach the versions here.
 */
package br.com.brivavio.mobilesolution.content;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.brivavio.mobilesolution.content.domain.core.valueobjects.ContentVO;

import java.util.List;

public class ContentFavoriteLiveListFragment extends ContentFavoriteLiveHorizontalListFragment {


    /**
     * These fields hide the parent's private fields of the same names, so only this class's
     * updateUI touches this list view.
     */
    private Handler handler = new Handler();
    private ListView listView;


    /**
     * The declared return type is the parent class, so callers can treat both fragments alike.
     */
    public static ContentFavoriteLiveHorizontalListFragment createInstance(Bundle data) {

        ContentFavoriteLiveListFragment fragment;
        fragment = new ContentFavoriteLiveListFragment();
        fragment.setArguments(data);

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.content_favorite_live_view, container, false);

        listView = (ListView)view.findViewById(R.id.contentFavoriteLiveListView);

        // Listeners and the context menu are set here because onViewCreated below does not call
        // the parent's version.
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        registerForContextMenu(listView);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Loads straight away, without reading saved state or showing the progress state first.
        loadData();
    }

    @Override
    public void synchronizeFinished() {
        loadData();
    }

    @Override
    public void loadData() {

        List<ContentVO> contents = contentManagement.findNextContents(getActivity());

        updateUI(contents);
    }

    @Override
    public void updateUI(final List<ContentVO> contents) {
        handler.post(new Runnable() {

            public void run() {

                // The content is shown in both branches. A null list leaves any previous adapter
                // in place and never changes needSynchronize.
                if (contents != null) {

                    listView.setAdapter(new ContentFravoriteListAdapter(getActivity(), contents));

                    setContentShown(true);
                }
                else {

                    setContentShown(true);
                }
            }
        });
    }
}
