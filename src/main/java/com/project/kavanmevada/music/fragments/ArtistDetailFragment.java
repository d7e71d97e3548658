/*
 * Builds the screen for one artist: a header image, a title with song and album counts, the
 * artist's songs, a horizontal row of albums and, on request, a row of extra tracks taken from a
 * web store search. onCreateView reloads the static artist data if needed, finds the views, sizes
 * the image from the screen width and wires the buttons. It then paints the theme colors and
 * starts background tasks that build the song and album adapters and attach them when they finish.
 * Later color sets come through PageColorReceiver, which is registered only between onResume and
 * onPause, and each set is applied through updateUI. onActivityResult stores an image the user
 * picks for the artist and decodes it.
 */
package com.project.kavanmevada.music.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.widget.NestedScrollView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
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

import com.project.kavanmevada.music.Extra.AdaptiveColor;
import com.project.kavanmevada.music.Extra.GetArtistImage;
import com.project.kavanmevada.music.MoreFromArtist.MoreArtistSongsAdapter;
import com.project.kavanmevada.music.PlayerMainActivity;
import com.project.kavanmevada.music.PlayerUtils;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.adapters.ArtistAlbumAdapter;
import com.project.kavanmevada.music.adapters.ArtistSongsAdapter;
import com.project.kavanmevada.music.loaders.ArtistAlbumLoader;
import com.project.kavanmevada.music.loaders.ArtistSongsLoader;
import com.project.kavanmevada.music.loaders.ArtistsLoader;
import com.project.kavanmevada.music.models.Album;
import com.project.kavanmevada.music.models.Artist;
import com.project.kavanmevada.music.models.Song;
import com.project.kavanmevada.music.themeengine.ThemeEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Shows one artist's songs and albums, plus an optional list fetched from a web search. The
 * artist, its lists and the context are static; each instance keeps its artist id in its arguments
 * and loads them again when it builds its view for another artist or after a process restart.
 */
public class ArtistDetailFragment extends Fragment {

    /**
     * Shared color set for the page: index 0 is the background, 1 tints the title, the buttons and
     * the section heading, and 2 tints the details line and the play button. It is reset to theme
     * colors in onCreateView and replaced whole by PageColorReceiver.
     */
    public static int[] pageColors = new int[3];
    /**
     * These static fields hold one artist at a time for every instance; newInstance fills all of
     * them together, and each method below reads them rather than the arguments.
     */
    private static ArrayList<Album> albums;
    private static ArrayList<Song> songs;
    private static Context context;
    private static long artist_id;
    private static Artist selected_artist;
    private ImageButton shuffle_album_btn, back_btn, change_artist_img_btn;
    private ImageView play_artist_btn;
    private TextView more_songs_title, artist_title, artist_details, more_btn;
    private ImageView artistArt;
    private View rootView, more_songs_wrapper, gradient_back;
    private NestedScrollView artistinfo_layout_wrapper;
    private RecyclerView recyclerView, AlbumrecyclerView, moreSongsView;
    private ArtistSongsAdapter songsAdapter;
    private ArtistAlbumAdapter albumsAdapter;
    private MoreArtistSongsAdapter moreSongsAdapter;
    private View scroll_content;
    private PageColorReceiver page_color_reciever;
    /**
     * Set in onCreateView to the screen width in pixels and a 16:10 height taken from it; used to
     * size the header image and to decode a picked image.
     */
    private int height;
    private int width;

    /**
     * Loads the artist, albums and songs on the calling thread. The id also goes into the
     * fragment's arguments, which onCreateView reads.
     */
    public static ArtistDetailFragment newInstance(Context context1, long id) {
        ArtistDetailFragment fragment = new ArtistDetailFragment();
        Bundle args = new Bundle();
        args.putLong("artist_id", id);
        fragment.setArguments(args);
        context = context1;
        artist_id = id;
        selected_artist = ArtistsLoader.getArtist(context, artist_id);

        albums = ArtistAlbumLoader.getAlbumsForArtist(context, id);
        songs = ArtistSongsLoader.getSongsForArtist(context, artist_id);

        return fragment;
    }

    /**
     * Reads the stored country in lower case ("" when none is set), fixes the header height, and
     * starts the image fetch on the thread pool so it can run alongside the other tasks.
     */
    private void setAlbumArt() {
        String country = getContext().getSharedPreferences("settings",Context.MODE_PRIVATE).getString("selected_country","").toLowerCase();
        artistArt.getLayoutParams().height = height;
        GetArtistImage.fatchiTunesArtistImage artistImageTask = new GetArtistImage.fatchiTunesArtistImage(context,
                selected_artist.name,
                artistArt,
                selected_artist.id,
                width,
                height,
                country,
                "artist");
        artistImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Parallax effect on the artist image while scrolling
        ((NestedScrollView) rootView.findViewById(R.id.artistinfo_layout_wraper)).
                setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView view, int x, int y, int oldx, int oldy) {
                        // Integer division by three makes the image move at a third of the scroll
                        // speed, so it lags behind the content; a 300 px scroll shifts it by 100
                        // px.
                        artistArt.setTranslationY(y / 3);
                    }
                });
    }

    /**
     * Sets the back and edit icons and attaches the click handlers for the play, back,
     * image-change and more buttons.
     */
    private void setButtons() {
        back_btn.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_back_arrow));
        change_artist_img_btn.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_edit));

        play_artist_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turns shuffle off before loading the artist's songs so that playback starts at
                // the first song and keeps list order.
                PlayerMainActivity.musicSrv.shuffleOFF();
                PlayerMainActivity.musicSrv.setList(songs);
                PlayerMainActivity.musicSrv.playTrack(0);
            }
        });
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the artist page by popping the fragment back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        change_artist_img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                try {
                    // Request code 0 here is the case that onActivityResult handles; starting from
                    // the fragment sends the result to this fragment and not to the activity.
                    intent.putExtra("return-data", true);
                    ArtistDetailFragment.this.startActivityForResult(Intent.createChooser(intent, "Complete action using"), 0);
                } catch (ActivityNotFoundException e) {

                    // Do nothing for now
                }
            }
        });

        more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh task is made on each click because an AsyncTask instance can run only
                // once.
                loadMoreSongs loadMoreSongs = new loadMoreSongs();
                loadMoreSongs.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Each count picks its word form from a plural resource, so 12 songs on 3 albums reads "12
     * songs from 3 albums" in English.
     */
    private void setInfo() {
        ThemeEngine.renderTitle(getContext(), artist_title);
        artist_title.setText(selected_artist.name);
        artist_details.setText(selected_artist.songCount + " "
                + context.getResources().getQuantityString(R.plurals.songs, selected_artist.songCount)
                + " from " + selected_artist.albumCount + " "
                + context.getResources().getQuantityString(R.plurals.albums, selected_artist.albumCount));

    }

    /**
     * Applies a color set to the text and icon tints, asks any attached list to rebind, fades the
     * background and picks the navigation bar style from the background's darkness.
     */
    private void updateUI(int[] pageColors) {
        artist_title.setTextColor(pageColors[1]);
        artist_details.setTextColor(pageColors[2]);
        more_btn.setTextColor(pageColors[1]);
        more_songs_title.setTextColor(pageColors[1]);
        back_btn.setColorFilter(pageColors[1], PorterDuff.Mode.SRC_IN);
        play_artist_btn.setColorFilter(pageColors[2], PorterDuff.Mode.SRC_IN);
        change_artist_img_btn.setColorFilter(pageColors[1], PorterDuff.Mode.SRC_IN);

        // The adapters are attached by background tasks, so on the first call from onCreateView
        // they may not be set yet; the null checks skip those lists.
        if (recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyDataSetChanged();

        if (AlbumrecyclerView.getAdapter() != null)
            AlbumrecyclerView.getAdapter().notifyDataSetChanged();

        if (moreSongsView.getAdapter() != null)
            moreSongsView.getAdapter().notifyDataSetChanged();

        // The fade always starts from the theme background and not from the current color, so each
        // new set animates over 500 ms from that same start.
        ObjectAnimator.ofObject(rootView,
                "backgroundColor",
                new ArgbEvaluator(),
                ThemeEngine.background(),
                pageColors[0]).
                setDuration(500).start();


        // Below 50 counts as a light page (the estimate grows with darkness) and gets the light
        // navigation bar.
        int darkness = PlayerUtils.calculateColorDarknessEstimate(pageColors[0]);
        if (darkness < 50) {
            ThemeEngine.setLightNavbar(rootView, getActivity(), pageColors[0]);
        } else {
            ThemeEngine.resetLightNavbar(rootView, getActivity(), pageColors[0]);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // If the request code matches it means the called activity was getting some image
            case 0:
                // If we did not get some data, ignore this result since its an error
                if (data != null) {
                    // The data of what the user picked is the uri
                    Uri sourceUri = data.getData();
                    PlayerUtils.getPath(getContext(), sourceUri);
                    // The copy lands in the private "artist_images" directory under the artist id,
                    // so picking again for the same artist overwrites the earlier file.
                    File destinationDir = getContext().getDir("artist_images", Context.MODE_PRIVATE);
                    File destinationFile = new File(destinationDir, String.valueOf(artist_id));
                    // Both streams are closed when the copy ends. A failed copy is logged, and
                    // nothing is decoded or shown.
                    try (InputStream in = getContext().getContentResolver().openInputStream(sourceUri);
                         OutputStream out = new FileOutputStream(destinationFile)) {
                        // Copies in 1024-byte chunks until read returns -1 at end of stream,
                        // writing only the bytes each read filled.
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                    } catch (Exception exp) {
                        exp.printStackTrace();
                        // Leaves the switch so that the decode below is skipped after a failed
                        // copy.
                        break;
                    }
                    try {
                        // Decodes the copy scaled down toward the header size, shows it, and
                        // passes the bitmap with the "artist" tag, the same tag PageColorReceiver
                        // checks, to a color extraction task.
                        Bitmap bitmap = PlayerUtils.decodeSampledBitmapFromFile(destinationFile.getAbsolutePath(),width,height);
                        artistArt.setImageBitmap(bitmap);
                        AdaptiveColor adaptiveColor = new AdaptiveColor(context, bitmap, 1, "artist");
                        adaptiveColor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The static fields may hold another artist opened since, or nothing after a process
        // restart; newInstance loads this fragment's artist into them again.
        long id = getArguments().getLong("artist_id");
        if (selected_artist == null || artist_id != id) newInstance(getActivity(), id);
        // Inflate the layout for this fragment
        rootView = getActivity().getLayoutInflater().inflate(R.layout.artist_info_fragment_layout, null);

        artistinfo_layout_wrapper = (NestedScrollView)
                rootView.findViewById(R.id.artistinfo_layout_wraper);
        scroll_content = rootView.findViewById(R.id.scroll_content);
        more_songs_title = (TextView)
                rootView.findViewById(R.id.more_songs_title);
        more_songs_wrapper = rootView.findViewById(R.id.more_songs_wrapper);
        // gradient_back and artistArt both resolve to the same view id, so they refer to one image
        // view.
        gradient_back =
                rootView.findViewById(R.id.playlistArt);
        artistArt = (ImageView)
                rootView.findViewById(R.id.playlistArt);
        artist_title = (TextView)
                rootView.findViewById(R.id.playlist_title);
        artist_details = (TextView)
                rootView.findViewById(R.id.playlist_details);

        play_artist_btn = (ImageView)
                rootView.findViewById(R.id.play_playlist_btn);
        back_btn = (ImageButton)
                rootView.findViewById(R.id.back_btn);
        change_artist_img_btn = (ImageButton)
                rootView.findViewById(R.id.change_artist_img_btn);
        more_btn = (TextView)
                rootView.findViewById(R.id.more_btn);

        recyclerView = (RecyclerView)
                rootView.findViewById(R.id.playlist_track_list);
        // Nested scrolling is off on each list so that the outer NestedScrollView does all the
        // scrolling and the lists do not scroll on their own.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);

        AlbumrecyclerView = (RecyclerView)
                rootView.findViewById(R.id.trending_songs_list);
        // A grid with one span in horizontal orientation lays the albums out as a single row that
        // scrolls sideways.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false);
        AlbumrecyclerView.setLayoutManager(layoutManager);
        AlbumrecyclerView.setNestedScrollingEnabled(false);

        moreSongsView = (RecyclerView)
                rootView.findViewById(R.id.more_songs_list);
        RecyclerView.LayoutManager layoutManager2 = new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false);
        moreSongsView.setLayoutManager(layoutManager2);
        moreSongsView.setNestedScrollingEnabled(false);

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);

        width = displayMetrics.widthPixels;
        // For a 1080 px wide screen the header height is 10 × 1080 / 16 = 675 px.
        height = (10 * width) / 16;

        // Order matters: width and height must be set before the image task reads them, and the
        // views must be found before these setup calls use them.
        setAlbumArt();
        setInfo();
        setButtons();
        // Each new view starts from the theme colors; adaptive colors arrive later through the
        // receiver.
        pageColors[0] = ThemeEngine.background();
        pageColors[1] = ThemeEngine.bodyTextPrimary();
        pageColors[2] = ThemeEngine.getAppColorAccent(context);
        updateUI(pageColors);

        play_artist_btn.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scale));

        // Both tasks build their adapters off the main thread and attach them in onPostExecute,
        // which runs on the main thread.
        new loadAlbums().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new loadAlbumSongs().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Deletes the temporary thumbnail directory and clears the temporary cache preferences
        // when the view goes away; commit writes the cleared preferences before returning.
        File location =
                getContext().getDir("artist_songs_temp_thumbs", Context.MODE_PRIVATE);
        PlayerUtils.DeleteRecursive(location);
        SharedPreferences prefs =
                getActivity().getSharedPreferences("artist_songs_temp_cache", Context.MODE_PRIVATE);
        prefs.edit().clear().commit();
        super.onDestroyView();
        // Only asks the runtime to collect garbage; the collection may or may not run.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so color broadcasts reach the page only while
        // it is in the foreground.
        getContext().unregisterReceiver(page_color_reciever);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("music.page.colors.broadcast");
        // A new receiver is made on each resume, and the field keeps it so that onPause can
        // unregister that same object.
        page_color_reciever = new PageColorReceiver();
        getContext().registerReceiver(page_color_reciever, filter);
    }

    /**
     * Searches a web store for the artist's name, follows the matching result links, counts the
     * track entries on each linked page, and builds an adapter from the link and that count. ERROR
     * marks an empty search or any exception.
     */
    private class loadMoreSongs extends AsyncTask<String, Integer, String> {
        private boolean ERROR = false;

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The artist name is URL-encoded as UTF-8, so spaces become "+" and other special
                // characters become percent escapes.
                Document document = Jsoup.connect("https://play.google.com/store/search?q=" +
                        URLEncoder.encode(selected_artist.name, "UTF-8") + "&c=music").get();
                Elements main_elements = document
                        .select(".id-cluster-container .single-title-link .title-link");
                if (main_elements.isEmpty()) {
                    ERROR = true;
                }
                // Only links containing this marker are followed. Each match replaces moreSongsAdapter,
                // so the last one wins. With no match the adapter stays as before and ERROR stays
                // false.
                for (Element album_link : main_elements) {
                    String link = album_link.attr("href");
                    if (link.contains("5:search_cluster:4?")) {
                        // The href is relative, so the site's base address is put in front of it
                        // before it is fetched.
                        link = "https://play.google.com" + link;

                        Document documentX = Jsoup.connect(link).get();
                        Elements track_elements = documentX
                                .select(".outer-container .id-cluster-container .cluster .id-card-list .details .subtitle");
                        // The count is the number of subtitle elements matched on the linked page,
                        // one per track entry the selector finds.
                        int trackCount = track_elements.size();
                        moreSongsAdapter = new MoreArtistSongsAdapter(
                                getActivity(), link, trackCount, pageColors);
                    }
                }
            } catch (Exception exp) {
                exp.printStackTrace();
                ERROR = true;
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String s) {
            // The adapter is attached and the list shown in both cases; only the button and
            // wrapper visibility depend on ERROR.
            moreSongsView.setAdapter(moreSongsAdapter);
            moreSongsView.setVisibility(View.VISIBLE);
            if (ERROR) {
                more_btn.setText("No more info found for this artist !!");
                more_songs_wrapper.setVisibility(View.GONE);
            } else {
                more_btn.setVisibility(View.GONE);
                more_songs_wrapper.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the search starts, so the button shows progress while
            // the request is made.
            more_btn.setText("Loading...");
        }
    }

    /**
     * Builds the song list adapter in the background only while the fragment is attached;
     * otherwise songsAdapter keeps its previous value, which onPostExecute still attaches.
     */
    private class loadAlbumSongs extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            if (getActivity() != null) {
                songsAdapter = new ArtistSongsAdapter((AppCompatActivity)
                        getActivity(), songs, pageColors);
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String s) {
            recyclerView.setAdapter(songsAdapter);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same pattern as loadAlbumSongs, for the artist's albums and the horizontal album row.
     */
    private class loadAlbums extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            if (getActivity() != null) {
                albumsAdapter = new ArtistAlbumAdapter((AppCompatActivity)
                        getActivity(), albums, pageColors);
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String s) {
            AlbumrecyclerView.setAdapter(albumsAdapter);
            AlbumrecyclerView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Acts only on broadcasts whose colorFor is "artist". With adaptive mode off, or without three
     * colors, it keeps the current colors but still reapplies them.
     */
    public class PageColorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent incomming_intent) {
            Bundle data = incomming_intent.getExtras();
            if (data != null && data.getString("colorFor") != null) {
                if (data.getString("colorFor").equals("artist")) {
                    int[] colors = data.getIntArray("pageColors");
                    // The received array replaces the static pageColors reference only when
                    // adaptive mode is on and at least three colors came, so indexes 0 to 2 always
                    // exist for updateUI.
                    if (ThemeEngine.adaptiveMode && colors != null && colors.length >= 3)
                        pageColors = colors;
                    updateUI(pageColors);
                }
            }
        }
    }
}
