/*
 * Shows every playlist in a list with a fast scroller. onCreate inflates the layout without a
 * parent, connects the scroller and its indicator to the list, hides the list and starts
 * loadPlaylists; onCreateView only returns that view. loadPlaylists builds the adapter in the
 * background from PlaylistsLoader with the pageColors array, then attaches it and makes the list
 * visible. onResume fills that same array from the theme.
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
import com.project.kavanmevada.music.adapters.PlaylistsAdapter;
import com.project.kavanmevada.music.loaders.PlaylistsLoader;
import com.project.kavanmevada.music.themeengine.ThemeEngine;

public class PlaylistListFragment extends Fragment {

    private PlaylistsAdapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * Background, primary text and accent colours, in that order, filled in onResume and passed to
     * the adapter.
     */
    private int[] pageColors = new int[3];
    private View rootView;

    public static PlaylistListFragment newInstance() {
        return new PlaylistListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with no parent in onCreate, so the view exists before onCreateView asks for it.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.songlist_fragment_layout, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.songlist_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        FastScroller fastScroller = (FastScroller) rootView.findViewById(R.id.fastscroller);
        TextView textView = (TextView) rootView.findViewById(R.id.scroll_indicator);
        // The scroller is linked to the list and to the text view it uses as its position
        // indicator.
        fastScroller.setRecyclerView(recyclerView, textView);

        // The list stays hidden until loadPlaylists has attached an adapter.
        if (mAdapter == null) {
            recyclerView.setVisibility(View.GONE);
        }
        new loadPlaylists().execute("");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        pageColors[0] = ThemeEngine.background();
        pageColors[1] = ThemeEngine.bodyTextPrimary();
        // The same array object was already passed to the adapter when it was built, and it is
        // overwritten here on each resume.
        pageColors[2] = ThemeEngine.getAppColorAccent(getContext());
    }

    private class loadPlaylists extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            //This runs on a background thread
            if (getActivity() != null) {
                // When the activity is gone, mAdapter stays as it was and onPostExecute attaches
                // that value.
                mAdapter = new PlaylistsAdapter((AppCompatActivity) getActivity(), PlaylistsLoader.getPlaylists(getActivity(),false), pageColors);
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            recyclerView.setAdapter(mAdapter);
            // The list is shown only after its adapter is attached.
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
