/*
 * Checks the library screen reached from Explore: pager tabs and the toolbar title, the mini
 * player's swipes and taps against the bound MusicService, each list page with its fast scroller
 * and row taps, and the song and playlist row menus. Menu actions are checked both on screen and
 * through the loaders that read storage, such as PlaylistsLoader and SongLoader, so a row that
 * only vanishes from the list would not pass. Playlist dialogs are found as ShadowDialog's latest
 * dialog, and one test recreates the activity while they are open.
 */
package com.project.kavanmevada.music.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calrozo.project.music.framework.PinchGestureRecycler;
import com.project.kavanmevada.music.PlayerUtils;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.fragments.AlbumDetailFragment;
import com.project.kavanmevada.music.fragments.AlbumListFragment;
import com.project.kavanmevada.music.fragments.ArtistDetailFragment;
import com.project.kavanmevada.music.fragments.ArtistListFragment;
import com.project.kavanmevada.music.fragments.LibraryFragment;
import com.project.kavanmevada.music.fragments.PlaylistDetailFragment;
import com.project.kavanmevada.music.fragments.PlaylistListFragment;
import com.project.kavanmevada.music.fragments.SearchFragment;
import com.project.kavanmevada.music.fragments.SongListFragment;
import com.project.kavanmevada.music.loaders.PlaylistSongsLoader;
import com.project.kavanmevada.music.loaders.PlaylistsLoader;
import com.project.kavanmevada.music.loaders.SongLoader;
import com.project.kavanmevada.music.models.Song;
import com.project.kavanmevada.music.nowplaying.NowplayingFragment;
import com.project.kavanmevada.music.tag_editor.tagEditUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The library: pager and tabs, mini player, the four lists with their row menus and the playlist dialogs. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest extends ScreenTestBase {

    /**
     * Reads the toolbar title, which follows the selected tab's page.
     */
    private String title() {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void tabsSwitchPagesAndTitlesAndThePageIsRememberedBehindSearch() {
        library();
        assertEquals("Tracks", title());
        click(R.id.albums_tab_btn);
        // Albums is page index 1 of the pager.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.library_viewpager)).getCurrentItem());
        assertEquals("Albums", title());
        click(R.id.lib_search_btn);
        assertTrue(screen() instanceof SearchFragment);
        // Popping search must bring back the library on the page it left, checked by both the
        // pager index and the title.
        activity.getSupportFragmentManager().popBackStack();
        idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.library_viewpager)).getCurrentItem());
        assertEquals("Albums", title());
        // The library's back button leaves the library for another top screen, from which the
        // Explore button opens it again.
        click(R.id.back_btn);
        assertFalse(screen() instanceof LibraryFragment);
        click(R.id.goto_library_fab_btn);
        // The now playing tab replaces the library as the shown screen instead of switching a
        // pager page.
        click(R.id.nowplaying_tab_btn);
        assertTrue(screen() instanceof NowplayingFragment);
    }

    @Test
    public void miniPlayerShowsTheSongSwipesAndOpensNowPlaying() {
        library();
        View mini = activity.findViewById(R.id.mini_player_wrapper);
        // The service from the test host already has a current song, so the mini player shows one
        // before any tap.
        Song first = service.getSong();
        assertEquals(first.title, ((TextView) activity.findViewById(R.id.mini_player_title)).getText().toString());
        assertEquals(first.artistName, ((TextView) activity.findViewById(R.id.mini_player_artist)).getText().toString());
        // A left swipe of 300 px moves to the next song, index 1, and a right swipe of 300 px
        // returns to index 0.
        swipe(mini, -300, 0);
        assertEquals(1, service.getSongIndex());
        // The index is checked at once, but the title is polled with until, since the mini player
        // may refresh after the service changes.
        until(() -> ((TextView) activity.findViewById(R.id.mini_player_title)).getText().toString().equals("Glass Orchard"));
        swipe(mini, 300, 0);
        assertEquals(0, service.getSongIndex());
        // An upward swipe opens now playing, and a plain tap on the mini player does so as well.
        swipe(mini, 0, -300);
        assertTrue(screen() instanceof NowplayingFragment);
        activity.getSupportFragmentManager().popBackStack();
        idle();
        click(R.id.mini_player_wrapper);
        assertTrue(screen() instanceof NowplayingFragment);
    }

    @Test
    public void songListPlaysFromASongAndPlaysAll() {
        library();
        View songs = page(SongListFragment.class);
        // row waits for the list to load before the fast scroller is touched.
        row(songs, "Glass Orchard");
        // Touching the bottom of the fast scroller shows the bubble letter for the list's end, "S"
        // here; null would mean the bubble stayed hidden.
        assertEquals("S", fastScrollToEnd(songs));
        tapRow(songs, "Glass Orchard");
        assertEquals("Glass Orchard", service.getSong().title);
        // Tapping a song queues the whole list of four sample songs, not just the tapped one.
        assertEquals(4, service.getList().size());
        songs.findViewById(R.id.play_all_tracks).performClick();
        // Play all starts with shuffle switched on.
        assertTrue(service.shuffle);
    }

    @Test
    public void albumGridOpensAnAlbum() {
        library();
        click(R.id.albums_tab_btn);
        View albums = page(AlbumListFragment.class);
        assertTrue(albums.findViewById(R.id.songlist_view) instanceof PinchGestureRecycler);
        row(albums, "Evergreen Hours");
        assertEquals("T", fastScrollToEnd(albums));
        tapRow(albums, "Evergreen Hours");
        assertTrue(screen() instanceof AlbumDetailFragment);
    }

    @Test
    public void artistListOpensAnArtist() {
        library();
        click(R.id.artists_tab_btn);
        View artists = page(ArtistListFragment.class);
        // Artist rows show counts as "3 songs - 2 albums", unlike the detail header's "3 songs
        // from 2 albums".
        shown(artists, "3 songs - 2 albums");
        assertEquals("M", fastScrollToEnd(artists));
        tapRow(artists, "Copper Harbor");
        assertTrue(screen() instanceof ArtistDetailFragment);
    }

    @Test
    public void playlistListOpensAPlaylistAndItsMenuDeletesIt() {
        // Created before the library opens, so the playlist page lists it from its first load.
        PlayerUtils.createPlaylist(app, "Evening");
        library();
        click(R.id.playlist_tab_btn);
        View playlists = page(PlaylistListFragment.class);
        row(playlists, "Evening");
        assertEquals("E", fastScrollToEnd(playlists));
        menu(playlists, "Evening", R.id.popup_delete_playlist);
        // The delete is checked in storage first, with PlaylistsLoader's list empty, then in the
        // shown list.
        assertTrue(PlaylistsLoader.getPlaylists(app, false).isEmpty());
        assertNull(withText(playlists, "Evening"));
        // Morning is created after the page loaded; switching to tracks and back before tapping it
        // lets the page show it.
        PlayerUtils.createPlaylist(app, "Morning");
        click(R.id.tracks_tab_btn);
        click(R.id.playlist_tab_btn);
        tapRow(page(PlaylistListFragment.class), "Morning");
        assertTrue(screen() instanceof PlaylistDetailFragment);
    }

    @Test
    public void songMenuGoesToAlbumAndArtist() {
        library();
        menu(page(SongListFragment.class), "Salt and Silver", R.id.popup_song_goto_album);
        assertTrue(screen() instanceof AlbumDetailFragment);
        // Salt and Silver's album is Evergreen Hours, whose name the album screen must show.
        shown("Evergreen Hours");
        // Returns to the library before the second menu, because page() looks among the library's
        // child fragments.
        activity.getSupportFragmentManager().popBackStack();
        idle();
        menu(page(SongListFragment.class), "Copper Morning", R.id.popup_song_goto_artist);
        assertTrue(screen() instanceof ArtistDetailFragment);
        shown("Copper Harbor");
    }

    @Test
    public void songMenuEditTagsOpensTheTagEditor() {
        library();
        menu(page(SongListFragment.class), "Harbor Lights", R.id.popup_song_goto_metadata);
        assertTrue(screen() instanceof tagEditUI);
    }

    @Test
    public void songMenuAddsToANewPlaylistThenToAnExistingOne() {
        library();
        View songs = page(SongListFragment.class);
        menu(songs, "Harbor Lights", R.id.popup_addto_playlist);
        // The add dialog's create button opens a second dialog, now the latest one, which holds
        // the name field.
        ShadowDialog.getLatestDialog().findViewById(R.id.create_playlist).performClick();
        idle();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.edittext)).setText("Road");
        create.findViewById(R.id.create_playlist_btn).performClick();
        idle();
        // Road is the only playlist, so index 0 is it.
        long id = PlaylistsLoader.getPlaylists(app, false).get(0).id;
        menu(songs, "Copper Morning", R.id.popup_addto_playlist);
        // Picking Road in the add dialog's list appends Copper Morning after Harbor Lights, making
        // it entry 1 of 2.
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.list_view), "Road");
        assertEquals(2, PlaylistSongsLoader.getSongsInPlaylist(app, id).size());
        assertEquals("Copper Morning", PlaylistSongsLoader.getSongsInPlaylist(app, id).get(1).title);
    }

    @Test
    public void playlistDialogsOutliveARotationWithTheirSong() {
        library();
        menu(page(SongListFragment.class), "Harbor Lights", R.id.popup_addto_playlist);
        // The activity is recreated while the add dialog is open, and again while the create
        // dialog is open; the new playlist must still get Harbor Lights, the song whose menu was
        // used.
        recreate();
        ShadowDialog.getLatestDialog().findViewById(R.id.create_playlist).performClick();
        idle();
        recreate();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.edittext)).setText("Road");
        create.findViewById(R.id.create_playlist_btn).performClick();
        idle();
        long id = PlaylistsLoader.getPlaylists(app, false).get(0).id;
        assertEquals("Harbor Lights", PlaylistSongsLoader.getSongsInPlaylist(app, id).get(0).title);
    }

    @Test
    public void songMenuDeletesTheSong() {
        library();
        View songs = page(SongListFragment.class);
        menu(songs, "Copper Morning", R.id.popup_delete_song);
        // Delete removes the song from storage, leaving three of the four.
        assertEquals(3, SongLoader.getAllSongs(app).size());
        assertNotEquals("Copper Morning", SongLoader.getAllSongs(app).get(0).title);
        assertNull(withText(songs, "Copper Morning"));
    }
}
