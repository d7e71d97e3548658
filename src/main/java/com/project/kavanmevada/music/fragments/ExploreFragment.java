/*
 * Builds the explore home screen: a parallax artist image, a now-playing card, the play queue, and
 * horizontal top-chart and new-release lists. onCreate reads the saved country and the screen
 * width, which later layout sizes and chart adapters depend on. onCreateView binds the views,
 * applies theme colours, and either fills the page at once when the music service already exists
 * or waits for its BOUND broadcast. MyMainReceiver is registered in onCreateView and unregistered
 * in onDestroyView; it refreshes the landing image and card on playback broadcasts and recolours
 * the card from colour broadcasts. The shared pageColors array carries the theme colours into all
 * three list adapters.
 */
package com.project.kavanmevada.music.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.fragment.app.Fragment;
import androidx.core.widget.NestedScrollView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.kavanmevada.music.Extra.GetArtistImage;
import com.project.kavanmevada.music.Extra.HiRes;
import com.project.kavanmevada.music.PlayerMainActivity;
import com.project.kavanmevada.music.PlayerUtils;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.Utility.Imageloader;
import com.project.kavanmevada.music.Utility.NavigationUtils;
import com.project.kavanmevada.music.adapters.NewReleasedAdapter;
import com.project.kavanmevada.music.adapters.QueueSongsAdapter;
import com.project.kavanmevada.music.adapters.TopChartAdapter;
import com.project.kavanmevada.music.models.Song;
import com.project.kavanmevada.music.themeengine.ThemeEngine;

import java.util.ArrayList;

public class ExploreFragment extends Fragment {

    private View rootView;
    /**
     * Full display width in pixels, taken in onCreate so it is ready before onCreateView and the
     * helpers size views from it.
     */
    private int screenWidth;
    Boolean recieverRegistered;
    MyMainReceiver myMainReceiver;


    private ImageView artist_landing_image;

    private TextView nowplaying_caps;
    private TextView card_title;
    private TextView card_text;
    private TextView card_text2;
    private TextView copyright_txt;

    private View tile_text_wraper;
    private View nowplaying_view_card;
    private ImageView card_img;
    private ImageView hi_res_tag;
    private ImageView tag;
    private View card_image_background;

    private TextView trending_txt;

    private ImageButton settings_btn;
    private TextView explore_caps;
    private TextView explore_caps2;
    private TextView playque_txt;
    private TextView released_txt;

    private TextView error_txt;
    private TextView error_txt2;

    private TextView playqueue_btn;
    private TextView refresh_chart_btn;
    private TextView refresh_released_btn;

    private RecyclerView playing_que_list;
    /**
     * Written on a worker thread by loadQueueSongs.doInBackground and attached to the queue list
     * afterwards in onPostExecute on the UI thread.
     */
    private QueueSongsAdapter mAdapter;
    private RecyclerView trending_songs_list;
    private RecyclerView released_songs_list;

    private String country;
    private Song song;
    private View nowplaying_card;
    private ArrayList<Song> playQueue;

    /**
     * Theme colours: [0] page background, [1] primary body text, [2] accent. The same array
     * instance is handed to every adapter and to loadQueueSongs.
     */
    private int[] pageColors = new int[3];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lower-cased so the chart adapters always receive the country code in one case; with no
        // saved selection it is the empty string.
        country = getContext()
                .getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("selected_country", "").toLowerCase();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;

        final SharedPreferences app_settings =
                getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);

        // The flag defaults to true, so the dialog appears on every creation until OKEY is
        // pressed. Dismissing it by back or an outside tap (it is cancelable) leaves the flag set,
        // and it shows again next time.
        if (app_settings.getBoolean("dev_message", true)) {
            new AlertDialog.Builder(
                    getContext(), R.style.AlertDialogStyle)
                    .setTitle("Message From Developer")
                    .setMessage(
                            "Sorry for inconvenience in application update. " +
                                    "Android phones have lots of variants in hardware " +
                                    "so application react differently in different types of hardware." +
                                    "\n\n" +
                                    "If anything you found unexpected report quickly [ mail me your issue ], " +
                                    "I will try to solve overnight." +
                                    "\n\n" +
                                    "If you find somthing unexpected first try clearing app " +
                                    "data and cache from Phone > Settings."
                    )
                    .setCancelable(true)
                    .setPositiveButton("OKEY", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            app_settings.edit().putBoolean("dev_message", false).apply();
                        }
                    })
                    .show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Resets the library's saved page to 0 each time this screen is built.
        getContext()
                .getSharedPreferences("library_settings", Context.MODE_PRIVATE)
                .edit().putInt("current_page", 0).apply();

        rootView = inflater.inflate(R.layout.explore_view_fragment, container, false);

        //Init Goto Library Btn
        FloatingActionButton goto_library_fab_btn = (FloatingActionButton)
                getActivity().findViewById(R.id.goto_library_fab_btn);
        // The button belongs to the activity layout, not to this fragment's view, so it is shown
        // and animated here and hidden again in onDestroyView.
        goto_library_fab_btn.setBackgroundTintList(
                ColorStateList.valueOf(ThemeEngine.getFabColorAccent(getContext())));

        goto_library_fab_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationUtils.navigateToLibrary(getContext());
            }
        });

        goto_library_fab_btn.setVisibility(View.VISIBLE);
        goto_library_fab_btn.startAnimation(
                AnimationUtils.loadAnimation(getContext(), R.anim.scale));

        explore_caps = (TextView) rootView.findViewById(R.id.explore_caps);
        explore_caps2 = (TextView) rootView.findViewById(R.id.explore_caps2);

        error_txt=rootView.findViewById(R.id.error_txt);
        error_txt2=rootView.findViewById(R.id.error_txt2);
        artist_landing_image = (ImageView) rootView.findViewById(R.id.artist_landing_image);

        settings_btn = (ImageButton) rootView.findViewById(R.id.settings_btn);

        nowplaying_caps = (TextView) rootView.findViewById(R.id.nowplaying_caps);
        nowplaying_card = rootView.findViewById(R.id.nowplaying_card);
        card_image_background = rootView.findViewById(R.id.card_image_background);
        nowplaying_view_card = rootView.findViewById(R.id.nowplaying_view_card);
        card_img = (ImageView) rootView.findViewById(R.id.card_img);
        hi_res_tag = (ImageView) rootView.findViewById(R.id.hi_res_tag);
        tile_text_wraper = rootView.findViewById(R.id.tile_text_wraper);
        card_title = (TextView) rootView.findViewById(R.id.card_title);
        card_text = (TextView) rootView.findViewById(R.id.card_text);
        card_text2 = (TextView) rootView.findViewById(R.id.card_text2);
        tag = (ImageView) rootView.findViewById(R.id.tag);

        playque_txt=rootView.findViewById(R.id.playque_txt);
        playing_que_list = (RecyclerView) rootView.findViewById(R.id.playing_que_list);

        trending_txt=rootView.findViewById(R.id.trending_txt);
        refresh_chart_btn = rootView.findViewById(R.id.refresh_chart_btn);

        playqueue_btn = rootView.findViewById(R.id.playqueue_btn);
        trending_songs_list = rootView.findViewById(R.id.trending_songs_list);

        released_txt=rootView.findViewById(R.id.released_txt);
        refresh_released_btn = rootView.findViewById(R.id.refresh_released_btn);

        released_songs_list = rootView.findViewById(R.id.released_songs_list);
        copyright_txt = (TextView) rootView.findViewById(R.id.copyright_txt);
        copyright_txt.setText(getContext().getResources().getString(R.string.made_with) + " ❤");

        NestedScrollView explore_layout_wraper =
                (NestedScrollView) rootView.findViewById(R.id.explore_layout_wraper);
        explore_layout_wraper.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Parallax: the image moves down at a third of the scroll speed. Integer division
                // truncates, so scrollY 100 gives a shift of 33 px.
                artist_landing_image.setTranslationY(scrollY / 3);
            }
        });

        settings_btn.setImageDrawable(
                getActivity().getResources().getDrawable(R.drawable.ic_option_horizontal));
        settings_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.navigateToSettings(getActivity());
            }
        });


        playqueue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationUtils.navigateToPlayQueue(getContext());
            }
        });

        refresh_chart_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes both thumbnail folders and both chart caches before rebuilding the
                // adapter. commit() writes synchronously, so the clears are finished before
                // setTopChart constructs the new adapter. A refresh asks for 10 songs, while the
                // first load asks for 15.
                PlayerUtils.DeleteRecursive(
                        getContext().getDir("top_chart_google_thumbs", Context.MODE_PRIVATE));

                PlayerUtils.DeleteRecursive(
                        getContext().getDir("top_chart_itunes_thumbs", Context.MODE_PRIVATE));

                getActivity().getSharedPreferences("google_chart_cache", Context.MODE_PRIVATE).edit().clear().commit();
                getActivity().getSharedPreferences("itunes_chart_cache", Context.MODE_PRIVATE).edit().clear().commit();
                setTopChart(getActivity(), trending_songs_list, country, 10, pageColors);
            }
        });

        refresh_released_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same refresh pattern for new releases: clear the thumbnails and the release
                // cache, then replace the adapter with a 10-song one.
                PlayerUtils.DeleteRecursive(
                        getContext().getDir("new_chart_google_thumbs", Context.MODE_PRIVATE));

                PlayerUtils.DeleteRecursive(
                        getContext().getDir("new_chart_google_thumbs", Context.MODE_PRIVATE));

                getActivity().getSharedPreferences("new_google_chart_cache", Context.MODE_PRIVATE).edit().clear().commit();
                setNewReleased(getActivity(), released_songs_list, country, 10, pageColors);
            }
        });

        // Initialize page color
        artist_landing_image.getLayoutParams().height = screenWidth / 2;

        // Filled before any adapter or task is created below, so each receives the themed values
        // rather than zeros.
        pageColors[0] = ThemeEngine.background();
        pageColors[1] = ThemeEngine.bodyTextPrimary();
        pageColors[2] = ThemeEngine.getAppColorAccent(getContext());

        playqueue_btn.setBackgroundColor(ThemeEngine.getAppColorAccent(getContext()));
        refresh_chart_btn.setBackgroundColor(ThemeEngine.getAppColorAccent(getContext()));
        refresh_released_btn.setBackgroundColor(ThemeEngine.getAppColorAccent(getContext()));


        // Filter for receive intents
        IntentFilter intentFilter = new IntentFilter();

        // On Service Start Receiver
        if ( PlayerMainActivity.musicSrv != null) {
            // A service with no song loaded yet leaves the landing image and the card as they are.
            if (PlayerMainActivity.musicSrv.getSong() != null) {
                setLandingImage(getContext(), artist_landing_image, PlayerMainActivity.musicSrv.getSong());
                setNowplayingCard(getContext(), PlayerMainActivity.musicSrv.getSong());
            }

            // The queue is only loaded once the service exists, because doInBackground reads the
            // service's list.
            new loadQueueSongs(playing_que_list, pageColors).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            setTopChart(getContext(), trending_songs_list, country, 15, pageColors);
            setNewReleased(getContext(), released_songs_list, country, 15, pageColors);

            ThemeEngine.renderHeader(getContext(), explore_caps);
            ThemeEngine.renderHeader(getContext(), explore_caps2);

            explore_caps.setTextColor(pageColors[1]);
            explore_caps2.setTextColor(pageColors[2]);

            playque_txt.setTextColor(pageColors[1]);
            trending_txt.setTextColor(pageColors[1]);
            released_txt.setTextColor(pageColors[1]);
            copyright_txt.setTextColor(pageColors[1]);

        } else {
            // With no service yet, this extra action lets the receiver populate the page when the
            // service reports BOUND.
            intentFilter.addAction("music.service.broadcast");
        }
        //Register Broadcast Recivers
        myMainReceiver = new MyMainReceiver();
        // Playback and colour broadcasts are registered in both branches. The service action is
        // added only when the service was missing at creation.
        intentFilter.addAction("music.playback.broadcast");
        intentFilter.addAction("music.page.colors.broadcast");
        getContext().registerReceiver(myMainReceiver, intentFilter);

        // The queue list gets its layout manager here, after loadQueueSongs has started; its
        // adapter arrives later in onPostExecute. A span count of 1 with HORIZONTAL orientation
        // gives a single scrolling row.
        GridLayoutManager gm = new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false);
        playing_que_list.setLayoutManager(gm);

        // The navigation bar style follows the theme: the light-bar flag is reset for DARK and set
        // for every other theme.
        if (ThemeEngine.getTheme().equals("DARK"))
            ThemeEngine.resetLightNavbar(rootView, getActivity(), 0xFFFFFF);
        else
            ThemeEngine.setLightNavbar(rootView, getActivity(), 0xFFFFFF);

        return rootView;
    }


    // Reciver to retrive all intents
    private class MyMainReceiver extends BroadcastReceiver {

        public MyMainReceiver() {
            // Marks the outer flag as soon as the receiver is constructed in onCreateView, just
            // before it is registered.
            recieverRegistered = true;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only arrives when the service was absent in onCreateView, since only that branch
            // adds this action to the filter.
            if (intent.getAction().equals("music.service.broadcast")){
                switch (intent.getStringExtra("ACTION")){
                    // Repeats the startup population from onCreateView. If the bound service has
                    // no song yet, nothing is filled in, including the charts and the queue.
                    case "BOUND":{
                        if (PlayerMainActivity.musicSrv.getSong() != null) {
                            setLandingImage(getContext(), artist_landing_image, PlayerMainActivity.musicSrv.getSong());
                            setNowplayingCard(context, PlayerMainActivity.musicSrv.getSong());

                            new loadQueueSongs(playing_que_list, pageColors).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            setTopChart(getContext(), trending_songs_list, country, 15, pageColors);
                            setNewReleased(getContext(), released_songs_list, country, 15, pageColors);

                            ThemeEngine.renderHeader(context, explore_caps);
                            ThemeEngine.renderHeader(context, explore_caps2);

                            explore_caps.setTextColor(pageColors[1]);
                            explore_caps2.setTextColor(pageColors[2]);

                            playque_txt.setTextColor(pageColors[1]);
                            trending_txt.setTextColor(pageColors[1]);
                            released_txt.setTextColor(pageColors[1]);
                            copyright_txt.setTextColor(pageColors[1]);

                        }
                        break;
                    }
                    case "UNBOUND":{
                        break;
                    }

                }

            } else if (intent.getAction().equals("music.page.colors.broadcast")) {
                Bundle extras = intent.getExtras();
                // Only colours tagged "nowplaying" are applied, and only with at least 3 entries:
                // [0] the text block background, [1] the title and artist, [2] the album.
                int[] colors = extras == null ? null : extras.getIntArray("pageColors");
                if (colors != null && colors.length >= 3 && "nowplaying".equals(extras.getString("colorFor"))) {
                    tile_text_wraper.setBackgroundColor(colors[0]);
                    card_title.setTextColor(colors[1]);
                    card_text.setTextColor(colors[2]);
                    card_text2.setTextColor(colors[1]);
                }

            } else if (intent.getAction().equals("music.playback.broadcast") && PlayerMainActivity.musicSrv.getSong() != null) {
                // Each playback event reloads the artist image and rebuilds the card from the
                // service's current song. A playback event with no current song is ignored.
                setLandingImage(getContext(), artist_landing_image, PlayerMainActivity.musicSrv.getSong());
                setNowplayingCard(context, PlayerMainActivity.musicSrv.getSong());

                PlayerMainActivity.musicSrv.isPlaying();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view goes away stops later broadcasts from touching views that
        // no longer exist.
        getContext().unregisterReceiver(myMainReceiver);
        super.onDestroyView();
        // An Explore replaced by a new Explore (the calrozo home restarts it) keeps the button.
        if (!(getFragmentManager().findFragmentById(R.id.activity_fragment_wrapper) instanceof ExploreFragment))
            getActivity().findViewById(R.id.goto_library_fab_btn).setVisibility(View.GONE);
        // Detaching the adapters releases the adapters' link to the lists; the gc call only asks
        // the runtime to collect.
        playing_que_list.setAdapter(null);
        trending_songs_list.setAdapter(null);
        released_songs_list.setAdapter(null);
        Runtime.getRuntime().gc();
    }

    private void setLandingImage(Context context, ImageView image, Song song) {

        // Enlarges the header from the initial screenWidth/2 to 10/16 of the width. At 1080 px
        // that is 675 px instead of 540 px.
        image.getLayoutParams().height = 10 *screenWidth/16;

        // The image is requested at the full screen width by half of it in height, and it is
        // loaded on the shared thread pool so the UI thread is not blocked.
        GetArtistImage.fatchiTunesArtistImage itunesImages =
                new GetArtistImage.fatchiTunesArtistImage(
                        context, song.artistName, image, song.artistId,
                        screenWidth, (screenWidth / 2), country, "landingpage");

        itunesImages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void setNowplayingCard(Context context, Song song) {
        // Set Text and Text colour
        card_title.setText(song.title);
        card_text.setText(song.albumName);
        card_text2.setText(song.artistName);

        // Starts from the theme colours; a later "nowplaying" colour broadcast can override these
        // same three views.
        card_title.setTextColor(pageColors[1]);
        card_text.setTextColor(pageColors[2]);
        card_text2.setTextColor(pageColors[1]);

        //Set Margin Adjustable
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) nowplaying_card.getLayoutParams();
        // Places the card 60 px above the bottom of the landing image, so it overlaps the header.
        // At 1080 px: 675 - 60 = 615.
        params.topMargin = (10 * screenWidth / 16) - 60;

        //Open controller
        nowplaying_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationUtils.navigateToNowPlaying(getContext());
            }
        });

        //Set Album Art
        int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The album square is a third of the display width less 4 dp. At 1080 px and density 3,
        // that is 360 - 12 = 348 px for both width and height.
        int dpPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                context.getResources().getDisplayMetrics());
        int cardWidth = (displayWidth / 3) - dpPadding;
        card_image_background.getLayoutParams().width = cardWidth;
        card_image_background.getLayoutParams().height = cardWidth;

        // Album art is loaded off the UI thread into card_img, keyed by the song's album id.
        Imageloader.GetArtImage imageloader =
                new Imageloader.GetArtImage(context, card_img,
                        song.albumId, "nowplaying", true, true);
        imageloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        //Set FLAC tag
        HiRes.hr_sync hiRessync = new HiRes.hr_sync(context, tag, song.id);
        // Runs in the background on the song's id and is given the tag image view.
        hiRessync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void setTopChart(Context context, RecyclerView trending_songs_list, String country, int noOfSongs, int[] pageColors) {
        // Each call installs a fresh layout manager and adapter, replacing any earlier ones, so a
        // refresh discards the previous list state.
        GridLayoutManager gm = new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false);
        trending_songs_list.setLayoutManager(gm);

        TopChartAdapter topChartAdapter = new TopChartAdapter(
                context, country, noOfSongs, pageColors);
        trending_songs_list.setAdapter(topChartAdapter);
    }

    /**
     * Mirrors setTopChart for new releases, using its own adapter and the same single-row
     * horizontal layout.
     */
    private void setNewReleased(Context context, RecyclerView released_songs_list, String country, int noOfSongs, int[] pageColors) {
        GridLayoutManager rm = new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false);
        released_songs_list.setLayoutManager(rm);

        NewReleasedAdapter newReleasedAdapter = new NewReleasedAdapter(
                context, country, noOfSongs, pageColors);
        released_songs_list.setAdapter(newReleasedAdapter);
    }

    /**
     * Builds the queue adapter on the thread pool and attaches it on the UI thread. It must only
     * run when the service exists, because doInBackground reads its list.
     */
    private class loadQueueSongs extends AsyncTask<String, Void, String> {

        private final RecyclerView recyclerView;
        private final int[] pageColors;

        public loadQueueSongs(RecyclerView recyclerView, int[] pageColors) {
            this.recyclerView = recyclerView;
            this.pageColors = pageColors;
        }


        @Override
        protected void onPostExecute(String result) {
            // Attaches whatever adapter is held in mAdapter by the time this runs.
            if (mAdapter != null)
                recyclerView.setAdapter(mAdapter);
        }

        @Override
        protected String doInBackground(String... strings) {
            // getContext() and the service list are read on the worker thread; the returned string
            // is not used by onPostExecute.
            mAdapter = new QueueSongsAdapter(getContext(),
                    PlayerMainActivity.musicSrv.getList(), pageColors);
            return "Executed";
        }
    }
}
