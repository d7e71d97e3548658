/*
 * Shows one playlist's cover art, name, song count and tracks, and lets the user play it, go back
 * or pick a new cover image. newInstance loads the playlist and its songs into static fields and
 * stores the id in the arguments. onCreate builds the whole view, applies the theme colours
 * through updateUI and starts the song list loading. The cover lives in a private app folder as a
 * file named by the playlist id; loadPlaylistArt reads it and onActivityResult writes it. While
 * adaptive mode is on, PageColorReceiver is registered between onResume and onPause and reapplies
 * any colour triple it receives.
 */
package com.project.kavanmevada.music.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.kavanmevada.music.Extra.AdaptiveColor;
import com.project.kavanmevada.music.PlayerMainActivity;
import com.project.kavanmevada.music.PlayerUtils;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.adapters.PlaylistSongsAdapter;
import com.project.kavanmevada.music.loaders.PlaylistSongsLoader;
import com.project.kavanmevada.music.loaders.PlaylistsLoader;
import com.project.kavanmevada.music.models.Playlist;
import com.project.kavanmevada.music.models.Song;
import com.project.kavanmevada.music.themeengine.ThemeEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class PlaylistDetailFragment extends Fragment {

    /**
     * These are static and set by newInstance. Each instance keeps its playlist id in its
     * arguments, and onCreate loads them again when they hold another playlist or nothing, as after
     * a process restart.
     */
    private static Context context;
    private static ArrayList<Song> songs;
    private static long playlist_id;
    private static Playlist selected_playlist;
    /**
     * Colour triple used throughout: index 0 is the page background, 1 tints the title, back and
     * edit buttons, 2 tints the details text and the play button; the same array is passed to each
     * new song adapter.
     */
    private int[] pageColors = new int[3];
    private ImageView playlistArt, play_playlist_btn;
    private TextView playlist_title, playlist_details;
    private ImageButton shuffle_album_btn, back_btn, change_playlist_img_btn;
    private RecyclerView recyclerView;
    private int width, height;
    private PlaylistSongsAdapter mAdapter;
    private View rootView;
    private PageColorReceiver page_color_reciever;

    public PlaylistDetailFragment() {
    }

    public static PlaylistDetailFragment newInstance(Context mContext, long id) {
        context = mContext;
        playlist_id = id;
        selected_playlist = PlaylistsLoader.getPlaylist(context, playlist_id);
        songs = PlaylistSongsLoader.getSongsInPlaylist(context, playlist_id);
        PlaylistDetailFragment fragment = new PlaylistDetailFragment();
        Bundle args = new Bundle();
        args.putLong("playlist_id", id);
        fragment.setArguments(args);
        return fragment;
    }

    private void setAlbumArt() {
        // The art height is fixed before loading starts, so the layout keeps its 16:10 space even
        // while no image is shown.
        playlistArt.getLayoutParams().height = height;

        new loadPlaylistArt().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        NestedScrollView nestedScrollView = (NestedScrollView) rootView.findViewById(R.id.playlistinfo_layout_wraper);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Parallax: the art moves at a third of the scroll speed, with integer division,
                // so scrollY 100 gives a shift of 33 pixels.
                playlistArt.setTranslationY(scrollY / 3);
            }
        });
    }

    private void setButtons() {
        back_btn.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_back_arrow));
        change_playlist_img_btn.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_edit));

        play_playlist_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shuffle is turned off first so that track 0 is the first song in the playlist's
                // own order.
                PlayerMainActivity.musicSrv.shuffleOFF();
                PlayerMainActivity.musicSrv.setList(songs);
                PlayerMainActivity.musicSrv.playTrack(0);
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping the back stack removes this screen and shows the one beneath it.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        change_playlist_img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                try {
                    intent.putExtra("return-data", true);
                    // Request code 0 is the one onActivityResult checks; if no app can pick an
                    // image, the catch below leaves the click with no effect.
                    startActivityForResult(Intent.createChooser(intent, context.getResources().getString(R.string.complate_action_using)), 0);

                } catch (ActivityNotFoundException ex) {

                }
            }
        });
    }

    private void setInfo() {
        ThemeEngine.renderTitle(getContext(), playlist_title);
        playlist_title.setText(selected_playlist.name);

        // The count and the string resource are joined with a space, so 12 songs shows as "12"
        // followed by the resource text.
        playlist_details.setText(String.valueOf(selected_playlist.songCount) + " " + context.getResources().getString(R.string.songs));
    }


    /**
     * The set is indexed like pageColors and must hold at least three entries; PageColorReceiver
     * checks this before calling.
     */
    private void updateUI(int[] set) {
        rootView.setBackgroundColor(set[0]);
        playlist_title.setTextColor(set[1]);
        playlist_details.setTextColor(set[2]);
        back_btn.setColorFilter(set[1], PorterDuff.Mode.SRC_IN);
        play_playlist_btn.setColorFilter(set[2], PorterDuff.Mode.SRC_IN);
        change_playlist_img_btn.setColorFilter(set[1], PorterDuff.Mode.SRC_IN);

        // The song list is rebuilt so that its new adapter gets the current colours as well.
        new loadPlaylistSongs().execute("");

        // The background fades over 500 ms from the theme background to the new colour, whatever
        // colour was shown before.
        ObjectAnimator anim = ObjectAnimator.ofObject(rootView, "backgroundColor", new ArgbEvaluator(), ThemeEngine.background(), set[0]);
        anim.setDuration(500).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Only the chooser's request with returned data is handled; other results are passed to
        // the superclass only.
        if (requestCode == 0 && imageReturnedIntent != null) {

            Uri selectedImage = imageReturnedIntent.getData();
            PlayerUtils.getPath(getContext(), selectedImage);

            File directory = getContext().getDir("playlist_images", Context.MODE_PRIVATE);
            // The file is named by the playlist id, the same path loadPlaylistArt reads, so a new
            // pick replaces the old cover for later visits as well.
            File mypath = new File(directory, String.valueOf(playlist_id));

            // Copies the picked file's bits to ours. Both streams are closed when the copy ends,
            // also when it fails.
            try (InputStream inputStream = getContext().getContentResolver().openInputStream(selectedImage);
                 FileOutputStream outStream = new FileOutputStream(mypath)) {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, read);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A failed copy is not shown and gives no colours.
                return;
            }
            try {
                Bitmap loadedBitmap;
                // The copy is read back downsampled to the screen-width art size rather than
                // decoded from the picked source.
                loadedBitmap = PlayerUtils.decodeSampledBitmapFromFile(mypath.getAbsolutePath(), width, height);
                playlistArt.setImageBitmap(loadedBitmap);

                // The colour task gets the same bitmap that is now shown.
                new AdaptiveColor(context, loadedBitmap, 1, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } catch (Exception e) {
                e.printStackTrace();
            }



        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every instance needs arguments holding this id; an instance built without newInstance
        // has none.
        long id = getArguments().getLong("playlist_id");
        // newInstance is called here only to refill the static fields; the fragment it returns is
        // discarded.
        if (selected_playlist == null || playlist_id != id) newInstance(getActivity(), id);

        // getView() is still null in onCreate, so the inflated layout's own root is returned;
        // onCreateView later hands out this same view.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.playlist_info_fragment_layout, (ViewGroup) getView(), true);
        playlistArt = (ImageView) rootView.findViewById(R.id.playlistArt);
        playlist_title = (TextView) rootView.findViewById(R.id.playlist_title);
        playlist_details = (TextView) rootView.findViewById(R.id.playlist_details);
        play_playlist_btn = (ImageView) rootView.findViewById(R.id.play_playlist_btn);
        back_btn = (ImageButton) rootView.findViewById(R.id.back_btn);
        change_playlist_img_btn = (ImageButton) rootView.findViewById(R.id.change_playlist_img_btn);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.playlist_track_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With nested scrolling off, the list moves with the outer NestedScrollView, whose scroll
        // also drives the art parallax.
        recyclerView.setNestedScrollingEnabled(false);

        // Kept hidden until loadPlaylistSongs attaches an adapter.
        if (mAdapter == null) {
            recyclerView.setVisibility(View.GONE);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        // Art height is 10/16 of the screen width: a 1080 px wide screen gives 675 px.
        height = (10 * width) / 16;

        // These helpers read width, height and the views found above, so they must run after that
        // setup.
        setAlbumArt();
        setInfo();
        setButtons();

        // Starting colours come from the theme; the receiver may replace them later.
        pageColors[0] = ThemeEngine.background();
        pageColors[1] = ThemeEngine.bodyTextPrimary();
        pageColors[2] = ThemeEngine.getAppColorAccent(context);

        updateUI(pageColors);

        //load playlist songs
        new loadPlaylistSongs().execute("");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view was built in onCreate, so nothing is inflated here.
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (ThemeEngine.adaptiveMode) {
            // Unregistering uses the same flag check as registering in onResume, so each
            // registered receiver is removed on pause.
            getContext().unregisterReceiver(page_color_reciever);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ThemeEngine.adaptiveMode) {
            IntentFilter intentFilter = new IntentFilter("music.page.colors.broadcast");
            page_color_reciever = new PageColorReceiver();
            getContext().registerReceiver(page_color_reciever, intentFilter);
        }
    }

    /**
     * Handles "music.page.colors.broadcast" intents whose extras hold an int array under
     * "pageColors".
     */
    public class PageColorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            int[] colors = bundle == null ? null : bundle.getIntArray("pageColors");
            // A broadcast without three colors is ignored.
            if (colors != null && colors.length >= 3) {
                // The field now points at the received array, so later song adapters use these
                // colours.
                pageColors = colors;
                updateUI(pageColors);
            }
        }
    }

    /**
     * Builds the song adapter from the static song list and the current pageColors off the main
     * thread, then attaches it and shows the list. If the activity is gone, mAdapter keeps its
     * previous value, which may be null.
     */
    private class loadPlaylistSongs extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            if (getActivity() != null) {
                mAdapter = new PlaylistSongsAdapter((AppCompatActivity) getActivity(), songs, pageColors);
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            recyclerView.setAdapter(mAdapter);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the saved cover for this playlist id; a missing or unreadable file gives null, and the
     * default art stays.
     */
    private class loadPlaylistArt extends AsyncTask<Bitmap, Bitmap, Bitmap> {

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            Bitmap loadedBitmap = null;

            File directory = getContext().getDir("playlist_images", Context.MODE_PRIVATE);
            File mypath = new File(directory, String.valueOf(playlist_id));

            try {
                loadedBitmap = PlayerUtils.decodeSampledBitmapFromFile(mypath.getAbsolutePath(), width, height);

                if (loadedBitmap != null) {
                    // The colour task starts only when a bitmap was decoded.
                    new AdaptiveColor(context, loadedBitmap, 1, "null").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } catch (Exception e) {
            }
            return loadedBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                playlistArt.setImageBitmap(result);
            }

        }
    }
}
