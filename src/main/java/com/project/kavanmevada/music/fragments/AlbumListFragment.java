/*
 * Shows every album in a three-column grid with a fast scroller. onCreateView inflates the layout,
 * links the FastScroller to the list and its index TextView, and starts a loadAlbums task. That
 * task queries all albums, builds an AlbumsAdapter in the background, then attaches it and reveals
 * the list on the main thread. onResume writes the theme colors into the array handed to the
 * adapter.
 */
package com.project.kavanmevada.music.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.kavanmevada.music.Extra.FastScroller;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.adapters.AlbumsAdapter;
import com.project.kavanmevada.music.loaders.AlbumsLoader;
import com.project.kavanmevada.music.themeengine.ThemeEngine;

public class AlbumListFragment extends Fragment {


    private RecyclerView recyclerView;
    private AlbumsAdapter mAdapter;
    private View rootView;
    /**
     * Same roles as on the album page: background, primary text, accent; this array object is the
     * one given to AlbumsAdapter.
     */
    private int[] pageColors = new int[3];

    public static AlbumListFragment newInstance() {
        AlbumListFragment fragment = new AlbumListFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        rootView = getActivity().getLayoutInflater().inflate(R.layout.albumlist_fragment_layout, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.songlist_view);
        // Three columns, so 10 albums fill 4 rows, the last holding one.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        FastScroller fastScroller = (FastScroller) rootView.findViewById(R.id.fastscroller);
        TextView textView = (TextView) rootView.findViewById(R.id.scroll_indicator);
        // The TextView becomes the indicator the fast scroller shows while dragging.
        fastScroller.setRecyclerView(recyclerView, textView);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The list stays hidden until loadAlbums has set an adapter.
        if (mAdapter == null)
            recyclerView.setVisibility(View.GONE);
        // Each view creation queries the albums again and builds a fresh adapter.
        new loadAlbums().execute("");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requests a garbage collection once the views are released.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume comes after onCreateView has started loadAlbums, and these values go into the
        // array object the adapter received.
        pageColors[0] = ThemeEngine.background();
        pageColors[1] = ThemeEngine.bodyTextPrimary();
        pageColors[2] = ThemeEngine.getAppColorAccent(getContext());
    }

    private class loadAlbums extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            // With no activity, mAdapter keeps its earlier value, which may be null.
            if (getActivity() != null)
                mAdapter = new AlbumsAdapter(((AppCompatActivity) getActivity()), AlbumsLoader.getAllAlbums(getActivity()), pageColors);

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            if (recyclerView != null) {
                // Visibility is restored here because onCreateView hid the list while no adapter
                // existed.
                recyclerView.setAdapter(mAdapter);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

}
