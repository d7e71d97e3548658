/*
 * Hosts the music library screen: a four-page pager of track, album, artist and playlist lists, a
 * row of tab buttons, a toolbar and a mini player for the current song. onCreateView reads the
 * last page from the library_settings preferences, builds the pager with libraryPagerAdapter and
 * attaches libraryPageListener, which recolors the tab icons, sets the toolbar title and writes
 * the new page back to the same preferences. The mini player reads its song from the static
 * PlayerMainActivity.musicSrv. It is filled once in onCreateView when a song exists, and again on
 * each playback broadcast received between onResume and onPause.
 */
package com.project.kavanmevada.music.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.kavanmevada.music.Extra.OnSwipeTouchListener;
import com.project.kavanmevada.music.PlayerMainActivity;
import com.project.kavanmevada.music.PlayerUtils;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.Utility.NavigationUtils;
import com.project.kavanmevada.music.cache.Cache;
import com.project.kavanmevada.music.models.Song;
import com.project.kavanmevada.music.themeengine.ThemeEngine;

public class LibraryFragment extends Fragment implements View.OnClickListener {

    /**
     * Page indexes are 0 tracks, 1 albums, 2 artists and 3 playlists; onClick, getItem and
     * onPageSelected all depend on this order.
     */
    private ViewPager LibrarySubPager;
    private View rootView;
    private ImageView tracks_icon;
    private ImageView albums_icon;
    private ImageView artists_icon;
    private ImageView playlists_icon;
    private ImageView nowplaying_icon;
    /**
     * Shared with libraryPageListener, which writes current_page here on each page selection.
     */
    private SharedPreferences lib_settings;
    /**
     * Created anew in each onResume and unregistered in onPause, so it is registered only while
     * the fragment is resumed.
     */
    private MusicPlaybackServiceReceiver playback_receiver;
    private TextView mini_player_title;
    private TextView mini_player_artist;
    private View mini_player_wrapper;

    private TextView goto_library_btn;

    /**
     * Copies the current song's title and artist into the mini player and recolors them. It needs
     * musicSrv and its song to be non-null: onCreateView checks both first, while the broadcast
     * receiver calls it directly.
     */
    private void updateMiniPlayer() {
        Song currentSong = PlayerMainActivity.musicSrv.getSong();
        mini_player_title.setText(currentSong.title);
        mini_player_artist.setText(currentSong.artistName);


        mini_player_title.setTextColor(ThemeEngine.bodyTextPrimary());
        mini_player_artist.setTextColor(ThemeEngine.getAppColorAccent(getContext()));
    }

    @Override
    public void onClick(View v) {
        // Tab indexes match the pager order. Passing false skips the slide animation, and
        // onPageSelected still updates the toolbar and icons when the page changes. The
        // now-playing tab opens a separate screen instead of a page.
        switch (v.getId()) {
            case R.id.albums_tab_btn:
                LibrarySubPager.setCurrentItem(1, false);
                break;
            case R.id.artists_tab_btn:
                LibrarySubPager.setCurrentItem(2, false);
                break;
            case R.id.playlist_tab_btn:
                LibrarySubPager.setCurrentItem(3, false);
                break;
            case R.id.tracks_tab_btn:
                LibrarySubPager.setCurrentItem(0, false);
                break;
            case R.id.nowplaying_tab_btn:
                NavigationUtils.navigateToNowPlaying(getContext());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onPageSelected stores the last selected page here and it is
        // restored below, defaulting to the tracks page.
        lib_settings = getContext().getSharedPreferences("library_settings", Context.MODE_PRIVATE);
        int current_page = lib_settings.getInt("current_page", 0);

        rootView = inflater.inflate(R.layout.library_fragment, container, false);

        // A theme name equal to the literal string "null" gets the light navigation bar; any other
        // name resets it.
        if (ThemeEngine.getTheme().equals("null")) {
            ThemeEngine.setLightNavbar(rootView, getActivity(), ThemeEngine.foreground());
        } else {
            ThemeEngine.resetLightNavbar(rootView, getActivity(), ThemeEngine.foreground());
        }
        PlayerUtils.setCustomTabbar(rootView);

        ImageButton search_btn = (ImageButton) rootView.findViewById(R.id.lib_search_btn);
        // SRC_IN keeps only the icon's shape and fills it with the accent color.
        search_btn.setColorFilter(ThemeEngine.getAppColorAccent(getContext()), PorterDuff.Mode.SRC_IN);
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationUtils.navigateToSearch(getContext());
            }
        });

        ImageButton back_btn = (ImageButton) rootView.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns by popping the fragment back stack rather than finishing the activity.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        nowplaying_icon = (ImageView) rootView.findViewById(R.id.get_nowplaying_btn);
        tracks_icon = (ImageView) rootView.findViewById(R.id.get_tracks_list_btn);
        albums_icon = (ImageView) rootView.findViewById(R.id.get_album_list_btn);
        artists_icon = (ImageView) rootView.findViewById(R.id.get_artist_list_btn);
        playlists_icon = (ImageView) rootView.findViewById(R.id.get_playlist_list_btn);

        mini_player_wrapper = rootView.findViewById(R.id.mini_player_wrapper);
        mini_player_title = (TextView) rootView.findViewById(R.id.mini_player_title);
        mini_player_artist = (TextView) rootView.findViewById(R.id.mini_player_artist);

        mini_player_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationUtils.navigateToNowPlaying(getContext());
            }
        });

        // A left swipe plays the next track and a right swipe the previous one. The mini player
        // text then refreshes only when a playback broadcast arrives.
        mini_player_wrapper.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeLeft() {
                PlayerMainActivity.musicSrv.playNext();
            }

            @Override
            public void onSwipeRight() {
                PlayerMainActivity.musicSrv.playPrev();
            }

            @Override
            public void onSwipeTop() {
                NavigationUtils.navigateToNowPlaying(getContext());
            }
        });

        FrameLayout nowplaying_tab_btn = (FrameLayout) rootView.findViewById(R.id.nowplaying_tab_btn);
        FrameLayout albums_tab_btn = (FrameLayout) rootView.findViewById(R.id.albums_tab_btn);
        FrameLayout tracks_tab_btn = (FrameLayout) rootView.findViewById(R.id.tracks_tab_btn);
        FrameLayout artists_tab_btn = (FrameLayout) rootView.findViewById(R.id.artists_tab_btn);
        FrameLayout playlist_tab_btn = (FrameLayout) rootView.findViewById(R.id.playlist_tab_btn);

        nowplaying_tab_btn.setOnClickListener(this);
        albums_tab_btn.setOnClickListener(this);
        tracks_tab_btn.setOnClickListener(this);
        artists_tab_btn.setOnClickListener(this);
        playlist_tab_btn.setOnClickListener(this);

        //library pager
        LibrarySubPager = (ViewPager) rootView.findViewById(R.id.library_viewpager);
        // Four pages. getItem returns null for any other index, so the count passed here must
        // match the cases in getItem.
        libraryPagerAdapter pagerAdapter = new libraryPagerAdapter(getChildFragmentManager(), 4);
        LibrarySubPager.setAdapter(pagerAdapter);
        libraryPageListener pagerListener = new libraryPageListener(getContext(), rootView, 4);
        LibrarySubPager.setOnPageChangeListener(pagerListener);
        // Restores the saved page. When the saved page is 0, the item does not change on a fresh
        // pager, so onPageSelected does not fire; that is why the block below styles the tracks
        // tab by hand.
        LibrarySubPager.setCurrentItem(current_page, false);

        if (current_page == 0) {
            PlayerUtils.setCustomToolbar(getContext(), rootView, getContext().getResources().getString(R.string.header_tracks));
            tracks_icon.setColorFilter(ThemeEngine.getAppColorAccent(getContext()), PorterDuff.Mode.SRC_IN);
            nowplaying_icon.setColorFilter(ThemeEngine.bodyTextPrimary(), PorterDuff.Mode.SRC_IN);
            albums_icon.setColorFilter(ThemeEngine.bodyTextPrimary(), PorterDuff.Mode.SRC_IN);
            artists_icon.setColorFilter(ThemeEngine.bodyTextPrimary(), PorterDuff.Mode.SRC_IN);
            playlists_icon.setColorFilter(ThemeEngine.bodyTextPrimary(), PorterDuff.Mode.SRC_IN);
        }

        // Fills the mini player only when the static service reference is set and has a song.
        // Otherwise the mini player keeps its layout defaults until a broadcast arrives.
        if (PlayerMainActivity.musicSrv != null && PlayerMainActivity.musicSrv.getSong() != null) {
            updateMiniPlayer();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the cache each time this view is torn down, which also happens when another
        // fragment replaces it on the back stack.
        Cache.deleteCache(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the receiver that the latest onResume registered.
        getContext().unregisterReceiver(playback_receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        playback_receiver = new MusicPlaybackServiceReceiver();
        // Listens only for the custom action music.playback.broadcast, the cue to refresh the mini
        // player.
        getContext().registerReceiver(playback_receiver, new IntentFilter("music.playback.broadcast"));
    }

    /**
     * FragmentStatePagerAdapter saves the state of pages that leave the kept range and destroys
     * their fragments. getItem builds a new list fragment whenever one is needed again.
     */
    public class libraryPagerAdapter extends FragmentStatePagerAdapter {

        private int pageCount;

        public libraryPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
        }

        @Override
        public int getCount() {
            return this.pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // The position order here must match onClick and onPageSelected; any index outside 0
            // to 3 returns null.
            if (position == 0) {
                SongListFragment allTracks = new SongListFragment();
                return allTracks;
            } else if (position == 1) {
                AlbumListFragment allAlbums = new AlbumListFragment();
                return allAlbums;
            } else if (position == 2) {
                ArtistListFragment allArtists = new ArtistListFragment();
                return allArtists;
            } else if (position == 3) {
                PlaylistListFragment allPlaylists = new PlaylistListFragment();
                return allPlaylists;
            }
            return null;
        }
    }

    // Updates the toolbar title and tab icons on page change
    private class libraryPageListener implements ViewPager.OnPageChangeListener {

        private final Context context;
        private final View rootView;

        public libraryPageListener(Context context, View rootView, Object pageCount) {
            this.context = context;
            this.rootView = rootView;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {


            // Each branch sets the page's header and tints its own tab with the accent color. It
            // resets the other four icons, including the now-playing icon, to the primary text
            // color.
            if (position == 0) {
                PlayerUtils.setCustomToolbar(context, rootView, context.getResources().getString(R.string.header_tracks));
                tracks_icon.setColorFilter(ThemeEngine.getAppColorAccent(getContext()), PorterDuff.Mode.SRC_IN);
                nowplaying_icon.setColorFilter(ThemeEngine.bodyTextPrimary(), PorterDuff.Mode.SRC_IN);
                albums_icon.setColorFilter(ThemeEngine.bodyTextPrimary(), PorterDuff.Mode.SRC_IN);
                artists_icon.setColorFilter(ThemeEngine.bodyTextPrimary(), PorterDuff.Mode.SRC_IN);
                playlists_icon.setColorFilter(ThemeEngine.bodyTextPrimary(), PorterDuff.Mode.SRC_IN);
            } else if (position == 1) {
                PlayerUtils.setCustomToolbar(context, rootView, context.getResources().getString(R.string.header_albums));
                albums_icon.setColorFilter(ThemeEngine.getAppColorAccent(getContext()), PorterDuff.Mode.SRC_IN);
                nowplaying_icon.setColorFilter(ThemeEngine.bodyTextPrimary(), PorterDuff.Mode.SRC_IN);
                tracks_icon.setColorFilter(ThemeEngine.bodyTextPrimary(), PorterDuff.Mode.SRC_IN);
                artists_icon.setColorFilter(ThemeEngine.bodyTextPrimary(), PorterDuff.Mode.SRC_IN);
                playlists_icon.setColorFilter(ThemeEngine.bodyTextPrimary(), PorterDuff.Mode.SRC_IN);
            } else if (position == 2) {
                PlayerUtils.setCustomToolbar(context, rootView, context.getResources().getString(R.string.header_artists));
                artists_icon.setColorFilter(ThemeEngine.getAppColorAccent(getContext()), PorterDuff.Mode.SRC_IN);
                nowplaying_icon.setColorFilter(ThemeEngine.bodyTextPrimary(), PorterDuff.Mode.SRC_IN);
                tracks_icon.setColorFilter(ThemeEngine.bodyTextPrimary(), PorterDuff.Mode.SRC_IN);
                albums_icon.setColorFilter(ThemeEngine.bodyTextPrimary(), PorterDuff.Mode.SRC_IN);
                playlists_icon.setColorFilter(ThemeEngine.bodyTextPrimary(), PorterDuff.Mode.SRC_IN);
            } else if (position == 3) {
                PlayerUtils.setCustomToolbar(context, rootView, context.getResources().getString(R.string.header_playlist));
                playlists_icon.setColorFilter(ThemeEngine.getAppColorAccent(getContext()), PorterDuff.Mode.SRC_IN);
                nowplaying_icon.setColorFilter(ThemeEngine.bodyTextPrimary(), PorterDuff.Mode.SRC_IN);
                tracks_icon.setColorFilter(ThemeEngine.bodyTextPrimary(), PorterDuff.Mode.SRC_IN);
                albums_icon.setColorFilter(ThemeEngine.bodyTextPrimary(), PorterDuff.Mode.SRC_IN);
                artists_icon.setColorFilter(ThemeEngine.bodyTextPrimary(), PorterDuff.Mode.SRC_IN);
            }

            // Saved with apply on every selection, including selections from tab clicks and from
            // the restore in onCreateView, so the next onCreateView reopens this page.
            lib_settings.edit().putInt("current_page", position).apply();
        }
    }

    /**
     * Ignores the intent's contents: any broadcast matching the filter refreshes the mini player
     * from the service.
     */
    private class MusicPlaybackServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateMiniPlayer();
        }
    }

}
