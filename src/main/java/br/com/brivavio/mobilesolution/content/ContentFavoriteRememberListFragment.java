/*
 * Vertical list of the "back" favorite contents, shown with ContentFravoriteListAdapter in its own
 * layout. It extends the live horizontal fragment, so onResume, refresh, onClick and state saving
 * come from that class. Its loadData and updateUI overrides replace the parent's versions and use
 * findBackContents in place of the next-contents query.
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

public class ContentFavoriteRememberListFragment extends ContentFavoriteLiveHorizontalListFragment {


    /**
     * These fields hide the parent's private fields of the same names, so the parent's list view
     * stays unused here.
     */
    private Handler handler = new Handler();
    private ListView listView;

    /**
     * Returns the parent type, so callers can hold either fragment through one type.
     */
    public static ContentFavoriteLiveHorizontalListFragment createInstance(Bundle data) {

        ContentFavoriteRememberListFragment fragment;
        fragment = new ContentFavoriteRememberListFragment();
        fragment.setArguments(data);

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.content_favorite_remember_view, container, false);

        listView = (ListView)view.findViewById(R.id.contentFavoriteRememberListView);

        // Set here because onViewCreated below does not call the parent's version, which would
        // otherwise attach them.
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        registerForContextMenu(listView);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Loads at once, ignoring any saved state and without showing the progress state.
        loadData();
    }

    @Override
    public void synchronizeFinished() {
        loadData();
    }

    @Override
    public void loadData() {

        List<ContentVO> contents = contentManagement.findBackContents(getActivity());

        updateUI(contents);
    }

    @Override
    public void updateUI(final List<ContentVO> contents) {
        handler.post(new Runnable() {

            public void run() {

                // Both branches show the content. A null list leaves the previous adapter, if any,
                // unchanged.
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
