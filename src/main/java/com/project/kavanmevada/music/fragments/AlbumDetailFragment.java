/*
 * Shows one album's art, title, artist, year and track count above its track list, and colors the
 * page from a three-color array: index 0 is the background, 1 the primary text and 2 the accent.
 * newInstance loads the album and its songs into static fields. onCreateView inflates the layout,
 * fills it through setAlbumArt, setInfo and setButtons, seeds pageColors from the theme and
 * applies them with updateUI. updateUI also starts a loadAlbumSongs task that builds the
 * AlbumSongsAdapter off the main thread and attaches it when done. In adaptive mode a receiver,
 * registered in onCreateView and unregistered in onDestroyView, takes new colors for "album" and
 * runs updateUI again.
 */
package com.project.kavanmevada.music.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.widget.NestedScrollView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.kavanmevada.music.PlayerMainActivity;
import com.project.kavanmevada.music.PlayerUtils;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.Utility.Imageloader;
import com.project.kavanmevada.music.adapters.AlbumSongsAdapter;
import com.project.kavanmevada.music.loaders.AlbumSongsLoader;
import com.project.kavanmevada.music.loaders.AlbumsLoader;
import com.project.kavanmevada.music.models.Album;
import com.project.kavanmevada.music.models.Song;
import com.project.kavanmevada.music.themeengine.ThemeEngine;

import java.util.ArrayList;

public class AlbumDetailFragment extends Fragment {

    /**
     * Set only by newInstance, and read by setAlbumArt, setInfo and the accent lookup in
     * onCreateView, so it holds whatever context the most recent newInstance call passed.
     */
    private static Context context;
    private RecyclerView recyclerView;
    private AlbumSongsAdapter mAdapter;
    /**
     * Replaced by each newInstance call, so a later album would overwrite it; onCreateView
     * compares album_id with its own argument to catch that.
     */
    private static ArrayList<Song> songs;
    private static long album_id;
    private static Album selected_album;
    private PageColorReceiver page_color_reciever;
    private TextView album_title, album_artist, release_date, all_tracks_cap;
    private ImageView albumart, shuffle_album_btn;
    private View rootView;
    private ImageButton back_btn;
    /**
     * Passed by reference to each AlbumSongsAdapter built by loadAlbumSongs; the receiver swaps in
     * a new array, which only adapters built after the swap receive.
     */
    public static int pageColors[] = new int[3];

    /**
     * Stores context, album id, album and songs in static fields shared by every instance. The id
     * also goes into the arguments, so onCreateView can load its own album into them again.
     */
    public static AlbumDetailFragment newInstance(Context con, long album_id_temp) {
        AlbumDetailFragment f = new AlbumDetailFragment();
        Bundle args = new Bundle();
        args.putLong("album_id", album_id_temp);
        f.setArguments(args);
        context = con;
        album_id = album_id_temp;
        selected_album = AlbumsLoader.getAlbum(context, album_id);
        songs = AlbumSongsLoader.getSongsForAlbum(context, album_id);
        return f;
    }

    /**
     * Sets the art's height to the display width in pixels, so a 1080 px wide screen gets 1080 px
     * tall art before the image loads.
     */
    private void setAlbumArt(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int artheight = displayMetrics.widthPixels;
        albumart.getLayoutParams().height = artheight;
        // Runs on the thread-pool executor, so this load can run alongside other AsyncTasks
        // instead of waiting in the serial queue.
        new Imageloader.GetArtImage(context, albumart, selected_album.id, "album", true, false)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        NestedScrollView nestedScrollView = (NestedScrollView) rootView.findViewById(R.id.albuminfo_layout_wraper);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Moves the art at a third of the scroll speed for a parallax effect; the int
                // division makes scrollY 300 give 100 and scrollY 2 give 0.
                albumart.setTranslationY(scrollY / 3);
            }
        });
    }

    private void setButtons(){
        back_btn.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_back_arrow));
        shuffle_album_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the static service in PlayerMainActivity being non-null at click time;
                // the album's list replaces the service list and playback starts at index 0.
                PlayerMainActivity.musicSrv.setList(songs);
                PlayerMainActivity.musicSrv.playTrack(0);
            }
        });
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to whatever fragment was on the back stack beneath this one.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

    }
    private void setInfo(){
        ThemeEngine.renderTitle(getContext(), album_title);
        album_title.setText(selected_album.title);
        album_artist.setText(selected_album.artistName);
        // Builds one line from two string resources around the year and count, with the plural
        // form of "songs" chosen by songCount, so a count of 1 and a count of 12 can get different
        // words.
        release_date.setText(context.getResources().getString(R.string.album_info1)
                + " " + selected_album.year + " "
                + context.getResources().getString(R.string.album_info2)
                + " " + selected_album.songCount + " "
                + context.getResources().getQuantityString(R.plurals.songs, selected_album.songCount) + ".");
    }
    /**
     * Each color role feeds several views, so one incoming array recolors title, texts, both
     * buttons, the navigation bar and the background together.
     */
    private void updateUI(int[] pageColors){
        album_title.setTextColor(pageColors[1]);
        album_artist.setTextColor(pageColors[2]);
        release_date.setTextColor(pageColors[2]);
        all_tracks_cap.setTextColor(pageColors[1]);
        back_btn.setColorFilter(pageColors[1], PorterDuff.Mode.SRC_IN);
        shuffle_album_btn.setColorFilter(pageColors[2], PorterDuff.Mode.SRC_IN);
        // An estimate below 50 counts as a light background (the estimate grows with darkness).
        boolean isLight = PlayerUtils.calculateColorDarknessEstimate(pageColors[0])<50;
        if (isLight)
            ThemeEngine.setLightNavbar(rootView, getActivity(), pageColors[0]);
        else
            ThemeEngine.resetLightNavbar(rootView, getActivity(), pageColors[0]);
        // Rebuilds the adapter so it receives the array now stored in pageColors; after a
        // broadcast that is the new one.
        new loadAlbumSongs().execute("");
        // The fade always starts from the theme background, not from the current color, and runs
        // for 500 ms.
        ObjectAnimator anim = ObjectAnimator.ofObject(rootView, "backgroundColor",
                new ArgbEvaluator(), ThemeEngine.background(),
                pageColors[0]);
        anim.setDuration(500);
        anim.start();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The static fields may hold another album opened since, or nothing after a process
        // restart.
        long id = getArguments().getLong("album_id");
        // The return value is discarded; the call is made only to refill the static fields.
        if (selected_album == null || album_id != id) newInstance(getActivity(), id);
        // onDestroyView unregisters under the same flag, so the flag must read the same at both
        // points for register and unregister to pair up.
        if (ThemeEngine.adaptiveMode){
            IntentFilter intentFilter = new IntentFilter("music.page.colors.broadcast");
            page_color_reciever = new PageColorReceiver();
            getContext().registerReceiver(page_color_reciever, intentFilter);
        }
        rootView = getActivity().getLayoutInflater().inflate(R.layout.album_info_fragment_layout, null);
        albumart = (ImageView) rootView.findViewById(R.id.albumart);
        album_title = (TextView) rootView.findViewById(R.id.album_title);
        album_artist = (TextView) rootView.findViewById(R.id.album_artist);
        release_date = (TextView) rootView.findViewById(R.id.release_date);
        all_tracks_cap = (TextView) rootView.findViewById(R.id.all_tracks_cap);
        shuffle_album_btn = (ImageView) rootView.findViewById(R.id.shuffle_album_btn);
        back_btn = (ImageButton) rootView.findViewById(R.id.back_btn);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.album_track_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With its own scrolling off, the list scrolls as part of the NestedScrollView, whose
        // listener drives the art's parallax.
        recyclerView.setNestedScrollingEnabled(false);
        setAlbumArt();
        setInfo();
        setButtons();
        // These theme colors apply until a broadcast, if any, supplies page colors.
        pageColors[0] = ThemeEngine.background();
        pageColors[1] = ThemeEngine.bodyTextPrimary();
        pageColors[2] = ThemeEngine.getAppColorAccent(context);
        updateUI(pageColors);
        shuffle_album_btn.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scale));
        new loadAlbumSongs().execute("");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (ThemeEngine.adaptiveMode) getContext().unregisterReceiver(page_color_reciever);
        // Requests a garbage collection once the views are released.
        Runtime.getRuntime().gc();
    }

    /**
     * An inner class, so updateUI works on this fragment's current views.
     */
    public class PageColorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Intents without extras, or with a "colorFor" other than "album", are ignored.
            if (bundle != null && bundle.getString("colorFor") != null && bundle.getString("colorFor").equals("album")){
                // Replaces the shared static array, which the adapter rebuilt by updateUI then
                // reads. An array of fewer than three colors is ignored.
                int[] colors = bundle.getIntArray("pageColors");
                if (colors != null && colors.length >= 3) {
                    pageColors = colors;
                    updateUI(pageColors);
                }
            }
        }
    }

    /**
     * Creates the adapter in doInBackground and attaches it in onPostExecute on the main thread;
     * the returned string is a placeholder.
     */
    private class loadAlbumSongs extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            // When the fragment has no activity, mAdapter keeps its earlier value, possibly null,
            // and onPostExecute attaches that.
            if (getActivity() != null)
                mAdapter = new AlbumSongsAdapter(((AppCompatActivity) getActivity()), songs, AlbumDetailFragment.pageColors);

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Skips attaching if the view was never created.
            if (recyclerView != null)
                recyclerView.setAdapter(mAdapter);
        }
    }
}
