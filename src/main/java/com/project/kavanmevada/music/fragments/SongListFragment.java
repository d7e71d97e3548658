/*
 * Shows the device's songs in a list whose data is loaded off the main thread. onCreateView starts
 * the loadSongs task, then inflates the layout, wires the fast scroller and themes the play-all
 * button. The task fills songs and mAdapter in the background, and back on the main thread it
 * attaches the adapter and enables the button. onDestroyView clears the view fields, and the task
 * checks those fields for null before using them, so a load that finishes after the view is gone
 * attaches nothing.
 */
package com.project.kavanmevada.music.fragments;

import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.project.kavanmevada.music.Extra.FastScroller;
import com.project.kavanmevada.music.PlayerMainActivity;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.adapters.SongsAdapter;
import com.project.kavanmevada.music.loaders.SongLoader;
import com.project.kavanmevada.music.models.Song;
import com.project.kavanmevada.music.themeengine.ThemeEngine;

import java.util.ArrayList;

public class SongListFragment extends Fragment {

    private ArrayList<Song> songs;
    private SongsAdapter mAdapter;
    /**
     * Theme colors handed to the adapter: index 0 is the background, 1 the primary body text, 2
     * the app accent.
     */
    private int[] pageColors = new int[3];
    private View rootView;
    private RecyclerView recyclerView;
    private FloatingActionButton play_all_tracks;

    //For hiding fab
    private int mTotalScrolled = 0;

    public static SongListFragment newInstance() {
        SongListFragment fragment = new SongListFragment();
        return fragment;
    }

    /**
     * The load starts before the views are inflated, but onPostExecute runs on the main thread
     * only after this method has returned, so recyclerView and play_all_tracks are already set by
     * then.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        //Loading songs
        new loadSongs().execute("");

        //Set color palette
        pageColors[0] = ThemeEngine.background();
        pageColors[1] = ThemeEngine.bodyTextPrimary();
        pageColors[2] = ThemeEngine.getAppColorAccent(getContext());

        rootView = inflater.inflate(R.layout.songlist_fragment_layout, null);
        play_all_tracks = (FloatingActionButton) rootView.findViewById(R.id.play_all_tracks);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.songlist_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        //set FastScroller

        FastScroller fastScroller = (FastScroller) rootView.findViewById(R.id.fastscroller);
        TextView text = (TextView) rootView.findViewById(R.id.scroll_indicator);
        fastScroller.setRecyclerView(recyclerView,text);

        //set accent color for different views
        play_all_tracks.setBackgroundTintList(ColorStateList.valueOf(ThemeEngine.getFabColorAccent(getContext())));

        //for hiding fab
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Keeps the net vertical offset as the sum of every dy reported since the listener
                // was added.
                mTotalScrolled += dy;

                // The button shows only when the net offset is back to exactly zero, e.g. 120 down
                // then 120 up sums to 0; any other total hides it, and each zero-sum scroll event
                // restarts the scale animation.
                if (mTotalScrolled == 0) {
                    play_all_tracks.setVisibility(View.VISIBLE);
                    play_all_tracks.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scale));
                } else {
                    play_all_tracks.setVisibility(View.GONE);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter drops the list's hold on its row views before the fields are
        // cleared.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        mAdapter =null;
        play_all_tracks= null;
        songs = null;
        rootView = null;
        super.onDestroyView();
    }

    private class loadSongs extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            // With no activity attached, songs and mAdapter stay null, and onPostExecute then sets
            // a null adapter.
            if (getActivity() != null) {
                songs = SongLoader.getAllSongs(getActivity());
                mAdapter = new SongsAdapter((AppCompatActivity) getActivity(), songs, pageColors);
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String s) {

            if (recyclerView != null) {
                recyclerView.setAdapter(mAdapter);
            }


            if (play_all_tracks != null) {
                play_all_tracks.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Turns on shuffle in the player service, then reattaches the same adapter
                        // and redraws every row.
                        PlayerMainActivity.musicSrv.setShuffle();
                        recyclerView.setAdapter(mAdapter);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
                play_all_tracks.setVisibility(View.VISIBLE);
                play_all_tracks.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scale));
            }
        }
    }

}
