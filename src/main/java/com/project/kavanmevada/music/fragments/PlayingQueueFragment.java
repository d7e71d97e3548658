/*
 * Shows the playback queue as a fast-scrollable list. onCreate inflates the layout once, keeps it
 * in rootView, hides the list and starts loadSongs. loadSongs builds a SongsAdapter from the
 * service's current list on a background thread; back on the main thread it attaches the adapter
 * and shows the list. onCreateView only wires the back button and returns the view built in
 * onCreate. pageColors is handed to the adapter as an array, and onResume fills it from the theme.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.project.kavanmevada.music.Extra.FastScroller;
import com.project.kavanmevada.music.PlayerMainActivity;
import com.project.kavanmevada.music.PlayerUtils;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.adapters.SongsAdapter;
import com.project.kavanmevada.music.themeengine.ThemeEngine;

public class PlayingQueueFragment extends Fragment {

    private RecyclerView recyclerView;

    private View rootView;

    /**
     * Holds the background, primary text and secondary text colors, in that order.
     */
    int[] pageColors = new int[3];

    private SongsAdapter mAdapter;

    public static PlayingQueueFragment newInstance() {
        return new PlayingQueueFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated here with no parent, not in onCreateView, which returns this same view.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.playingqueue_fragment_layout, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.songlist_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        FastScroller fastScroller = (FastScroller) rootView.findViewById(R.id.fastscroller);
        TextView scroll_indicator = (TextView) rootView.findViewById(R.id.scroll_indicator);
        fastScroller.setRecyclerView(recyclerView, scroll_indicator);

        PlayerUtils.setCustomToolbar(getContext(), rootView, getContext().getResources().getString(R.string.playing_queue));
        // mAdapter is still null on a new instance at this point, so the list stays hidden until
        // onPostExecute.
        if (mAdapter == null) {
            recyclerView.setVisibility(View.GONE);
        }
        new loadSongs().execute("");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        ImageButton back_btn = (ImageButton) rootView.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        pageColors[0] = ThemeEngine.background();
        pageColors[1] = ThemeEngine.bodyTextPrimary();
        pageColors[2] = ThemeEngine.bodyTextSecondry();
    }

    private class loadSongs extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... voids) {
            // When the fragment has no activity, the adapter is not built and mAdapter keeps its
            // previous value.
            if (getActivity() != null)
                mAdapter = new SongsAdapter((AppCompatActivity) getActivity(), PlayerMainActivity.musicSrv.getList(), pageColors);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread, where views may be changed.
            recyclerView.setAdapter(mAdapter);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

}
