/*
 * Shows every artist in a fast-scrollable vertical list. onCreate inflates the view, wires the
 * fast scroller and starts a task that loads the artists and builds the adapter off the main
 * thread; onCreateView only returns that view. onResume fills the shared color array with theme
 * colors.
 */
package com.project.kavanmevada.music.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.kavanmevada.music.Extra.FastScroller;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.adapters.ArtistsAdapter;
import com.project.kavanmevada.music.loaders.ArtistsLoader;
import com.project.kavanmevada.music.themeengine.ThemeEngine;

public class ArtistListFragment extends Fragment {

    private ArtistsAdapter mAdapter;
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * This one array object is handed to the adapter and filled in place by onResume.
     */
    private int[] pageColors = new int[3];

    public static ArtistListFragment newInstance(){
        ArtistListFragment artistListFragment  = new ArtistListFragment();
        return artistListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is made once in onCreate, so every onCreateView call returns this same view.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.songlist_fragment_layout,null);

        recyclerView = (RecyclerView)
                rootView.findViewById(R.id.songlist_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        FastScroller fastScroller = (FastScroller)rootView.findViewById(R.id.fastscroller);
        TextView textView = (TextView)rootView.findViewById(R.id.scroll_indicator);
        fastScroller.setRecyclerView(recyclerView,textView);

        // The list stays hidden until the task attaches the adapter and shows it.
        if(mAdapter == null)
            recyclerView.setVisibility(View.GONE);
        loadArtists loadArtists = new loadArtists();
        // execute runs on AsyncTask's default serial executor; the "" argument is not read.
        loadArtists.execute("");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The values are written into the existing array rather than a new one, so the array given
        // to the adapter holds them.
        pageColors[0] = ThemeEngine.background();
        pageColors[1] = ThemeEngine.bodyTextPrimary();
        pageColors[2] = ThemeEngine.getAppColorAccent(getContext());
    }

    private class loadArtists extends AsyncTask<String,Void,String>{

        @Override
        protected String doInBackground(String... strings) {
            // When the fragment is detached no adapter is built, and onPostExecute attaches
            // whatever mAdapter already holds.
            if(getActivity() != null){
                mAdapter = new ArtistsAdapter((AppCompatActivity) getActivity(),
                        ArtistsLoader.getAllArtists(getActivity()), pageColors);
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String s) {
            recyclerView.setAdapter(mAdapter);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
