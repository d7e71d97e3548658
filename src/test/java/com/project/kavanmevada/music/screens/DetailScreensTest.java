/*
 * Drives the album, artist and playlist detail screens through the real activity on Robolectric,
 * using ScreenTestBase's helpers to start the app over the sample library, tap rows, pick popup
 * menu items and idle the main looper between steps. Each test reaches a screen from a library tab
 * or through NavigationUtils, then checks header texts, what the bound MusicService queues, and
 * the row menus. Other tests cover page colour broadcasts, images picked through a content chooser
 * and kept under the app's private directories, rebuilding after the screens' static fields are
 * cleared, and album art loads that must not leave descriptors open.
 */
package com.project.kavanmevada.music.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.kavanmevada.music.PlayerUtils;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.Utility.Imageloader;
import com.project.kavanmevada.music.Utility.NavigationUtils;
import com.project.kavanmevada.music.cache.Cache;
import com.project.kavanmevada.music.fragments.AlbumDetailFragment;
import com.project.kavanmevada.music.fragments.AlbumListFragment;
import com.project.kavanmevada.music.fragments.ArtistDetailFragment;
import com.project.kavanmevada.music.fragments.ArtistListFragment;
import com.project.kavanmevada.music.fragments.PlaylistDetailFragment;
import com.project.kavanmevada.music.fragments.PlaylistListFragment;
import com.project.kavanmevada.music.loaders.SongLoader;
import com.project.kavanmevada.music.models.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;

import stubs.Host;

/** Album, artist and playlist detail screens, reached from the library lists. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest extends ScreenTestBase {

    /**
     * Casts without checking, so the id must name a TextView in the current layout; a missing view
     * throws NullPointerException instead of failing an assertion.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the change-image button, picks a picture in the picker and returns the file the screen kept. */
    private File pickImage(int button, String dir, long id) throws Exception {
        click(button);
        // The screen starts a chooser for a result, and the chooser's EXTRA_INTENT carries the
        // GET_CONTENT request that is checked next.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A real PNG file is written so the screen has image bytes to read from the returned file
        // Uri; callers then expect a non-empty kept copy.
        File png = tmp.newFile("pick.png");
        Files.write(png.toPath(), Host.png(0xFFFF9800));
        // The result is delivered against the chooser intent, the one the activity started, with
        // the file's Uri as data.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idle();
        // The kept copy is only located here, in the private directory named dir under a file
        // named by the decimal id, so id 7 in artist_images gives artist_images/7; callers check
        // its length.
        return new File(app.getDir(dir, Context.MODE_PRIVATE), String.valueOf(id));
    }

    /** Sends the page colour broadcast as another app could: without extras, then with one colour. */
    private void badColours(String colorFor) {
        // The first intent has no extras at all, and the second names a screen but carries a
        // one-element colour array, fewer than the three-colour set sent later; callers then
        // assert the shown texts, so the screens must survive both.
        app.sendBroadcast(new Intent("music.page.colors.broadcast"));
        app.sendBroadcast(new Intent("music.page.colors.broadcast").putExtra("colorFor", colorFor)
                .putExtra("pageColors", new int[1]));
        idle();
    }

    /** Empties a screen's static fields, as a new process finds them. */
    private static void forget(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            // Field.set rejects null for a primitive long, so long ids go back to 0L and every
            // other named field to null; each name must be a static field, since the target passed
            // is null.
            f.set(null, f.getType() == long.class ? (Object) 0L : null);
        }
    }

    @Test
    public void colourBroadcastsRecolourTheArtistListsAndOnesWithoutColoursLeaveThePagesShown() {
        // Adaptive background mode is committed before the activity starts and reads its
        // preferences.
        app.getSharedPreferences("theme_settings", 0).edit().putBoolean("adaptive_bg_mode", true).commit();
        // start instead of library, so the first bad broadcast reaches the app while its first
        // screen is shown, before any detail screen exists.
        start(false);
        badColours("nowplaying");
        click(R.id.goto_library_fab_btn);
        click(R.id.artists_tab_btn);
        // The static array's reference is kept so the wait below can tell when the artist screen
        // stores a new array, by identity and not by content.
        int[] themeColours = ArtistDetailFragment.pageColors;
        tapRow(page(ArtistListFragment.class), "Mira Solen");
        badColours("artist");
        assertEquals("3 songs from 2 albums", text(R.id.playlist_details));
        // The screen's own colours, from the artist's image, arrive before the ones sent here.
        until(() -> ArtistDetailFragment.pageColors != themeColours);
        // A full three-colour set, and the song rows are expected to take the middle one: {BLACK,
        // YELLOW, CYAN} gives yellow titles.
        app.sendBroadcast(new Intent("music.page.colors.broadcast").putExtra("colorFor", "artist")
                .putExtra("pageColors", new int[]{Color.BLACK, Color.YELLOW, Color.CYAN}));
        idle();
        View song = row(activity.findViewById(R.id.playlist_track_list), "Glass Orchard");
        assertEquals(Color.YELLOW, ((TextView) song.findViewById(R.id.song_title)).getCurrentTextColor());
        // The artist screen's album row opens that album's detail screen, where the album-tagged
        // bad broadcast is tried too.
        tapRow(activity.findViewById(R.id.trending_songs_list), "Evergreen Hours");
        badColours("album");
        assertEquals("Evergreen Hours", text(R.id.album_title));
    }

    @Test
    public void anAlbumSeenAgainShowsItselfNotTheAlbumOpenedSince() {
        // Opens Lantern Season, jumps to its artist through a song menu, then opens Evergreen
        // Hours; popping two entries returns to the first album screen.
        library();
        click(R.id.albums_tab_btn);
        tapRow(page(AlbumListFragment.class), "Lantern Season");
        menu(activity.findViewById(R.id.album_track_list), "Harbor Lights", R.id.popup_song_goto_artist);
        tapRow(activity.findViewById(R.id.trending_songs_list), "Evergreen Hours");
        activity.getSupportFragmentManager().popBackStack();
        activity.getSupportFragmentManager().popBackStack();
        idle();
        // AlbumDetailFragment keeps its album in static fields (forget clears them in another
        // test), so this checks that the restored screen shows its own album and not Evergreen
        // Hours, the last one set.
        assertEquals("Lantern Season", text(R.id.album_title));
    }

    /** Each detail screen, rebuilt by a rotation after its static fields were lost, loads its own item again. */
    @Test
    public void detailScreensAreBuiltAgainInANewProcess() throws Exception {
        // The playlist exists before the library opens so it can be navigated to by id later.
        long id = PlayerUtils.createPlaylist(app, "Road");
        library();
        click(R.id.artists_tab_btn);
        tapRow(page(ArtistListFragment.class), "Mira Solen");
        // Clearing these static fields and then recreating makes the screen rebuild from its saved
        // state alone, as after process death; the test passes if no recreate throws.
        forget(ArtistDetailFragment.class, "context", "selected_artist", "albums", "songs", "artist_id");
        recreate();
        NavigationUtils.navigateToAlbum(activity, SongLoader.getAllSongs(app).get(0).albumId);
        idle();
        forget(AlbumDetailFragment.class, "context", "selected_album", "songs", "album_id");
        recreate();
        NavigationUtils.navigateToPlaylist(activity, id);
        idle();
        forget(PlaylistDetailFragment.class, "context", "selected_playlist", "songs", "playlist_id");
        recreate();
    }

    /** Descriptors and cursors the album art loader opened and did not close (Robolectric's close guards). */
    private static long openedByArtLoaderAndNotClosed() {
        // Counts close-guard errors with any stack frame from Imageloader or any class whose name
        // starts with its name, such as nested classes; errors from other code are ignored.
        try {
            return ShadowCloseGuard.getErrors().stream().filter(t -> Arrays.stream(t.getStackTrace())
                    .anyMatch(e -> e.getClassName().startsWith(Imageloader.class.getName()))).count();
        } catch (ConcurrentModificationException e) {
            // -1 never equals 0, so a wait on this count just polls again.
            return -1; // another thread opened or closed one meanwhile
        }
    }

    @Test
    public void albumShowsItsHeaderAndSongsAndPlays() {
        // With the shared LRU cache emptied, each cover is loaded here instead of served from the
        // cache, so the close check covers every load.
        Cache.getInstance().getLru().evictAll(); // so that every art is loaded, whichever test ran before
        library();
        click(R.id.albums_tab_btn);
        tapRow(page(AlbumListFragment.class), "Lantern Season");
        assertEquals("Mira Solen", text(R.id.album_artist));
        assertEquals("Released in 2016 with 2 songs.", text(R.id.release_date));
        View songs = activity.findViewById(R.id.album_track_list);
        tapRow(songs, "Glass Orchard");
        // Tapping a row queues the album's two songs and plays the tapped one.
        assertEquals(Arrays.asList(2, "Glass Orchard"), Arrays.asList(service.getList().size(), service.getSong().title));
        click(R.id.shuffle_album_btn);
        assertEquals("Harbor Lights", service.getSong().title);
        // The art loads of the lists and this screen close the descriptor and cursor they opened.
        until(() -> openedByArtLoaderAndNotClosed() == 0);
    }

    @Test
    public void songMenusOfTheDetailScreensDeleteTheSongFromTheirList() {
        // The playlist holds only the first sample song, Copper Morning, which the last step
        // deletes from it.
        long id = PlayerUtils.createPlaylist(app, "Road");
        PlayerUtils.addTracksToPlaylist(app, id, new ArrayList<>(Arrays.asList(SongLoader.getAllSongs(app).get(0))));
        library();
        click(R.id.albums_tab_btn);
        tapRow(page(AlbumListFragment.class), "Lantern Season");
        View songs = activity.findViewById(R.id.album_track_list);
        // Deleting through the album screen's menu must drop the row from the shown list too.
        menu(songs, "Harbor Lights", R.id.popup_delete_song);
        assertNull(withText(songs, "Harbor Lights"));
        // Goes to the artist screen, whose song list uses the playlist_track_list id.
        menu(songs, "Glass Orchard", R.id.popup_song_goto_artist);
        songs = activity.findViewById(R.id.playlist_track_list);
        menu(songs, "Glass Orchard", R.id.popup_delete_song);
        assertNull(withText(songs, "Glass Orchard"));
        // Opens the playlist directly by id instead of through the playlist tab.
        NavigationUtils.navigateToPlaylist(activity, id);
        idle();
        songs = activity.findViewById(R.id.playlist_track_list);
        menu(songs, "Copper Morning", R.id.popup_delete_song);
        assertNull(withText(songs, "Copper Morning"));
    }

    @Test
    public void artistShowsItsHeaderSongsAndAlbumsPlaysAndTakesAPickedImage() throws Exception {
        library();
        click(R.id.artists_tab_btn);
        tapRow(page(ArtistListFragment.class), "Mira Solen");
        assertEquals("3 songs from 2 albums", text(R.id.playlist_details));
        // row waits until the song is shown, so this checks that the artist's list loaded.
        row(activity.findViewById(R.id.playlist_track_list), "Salt and Silver");
        click(R.id.play_playlist_btn);
        assertEquals(Arrays.asList(3, false), Arrays.asList(service.getList().size(), service.shuffle));
        // Song 1 is by the artist on screen, and its artistId names the file the picked image is
        // copied to.
        long id = SongLoader.getAllSongs(app).get(1).artistId;
        File kept = pickImage(R.id.change_artist_img_btn, "artist_images", id);
        assertTrue(kept.length() > 0);
        // A BitmapDrawable shows the picked image was decoded and set as the header art.
        assertTrue(((ImageView) activity.findViewById(R.id.playlistArt)).getDrawable() instanceof BitmapDrawable);
        // The artist screen lists its albums too; tapping one opens that album's detail screen.
        tapRow(activity.findViewById(R.id.trending_songs_list), "Evergreen Hours");
        assertTrue(screen() instanceof AlbumDetailFragment);
    }

    @Test
    public void playlistShowsItsHeaderAndSongsPlaysAndTakesAPickedImage() throws Exception {
        ArrayList<Song> all = SongLoader.getAllSongs(app);
        long id = PlayerUtils.createPlaylist(app, "Road");
        // Added as song 3 and then song 0, so Salt and Silver being played first shows that
        // playing follows the playlist's order.
        PlayerUtils.addTracksToPlaylist(app, id, new ArrayList<>(Arrays.asList(all.get(3), all.get(0))));
        library();
        click(R.id.playlist_tab_btn);
        tapRow(page(PlaylistListFragment.class), "Road");
        assertEquals("Road", text(R.id.playlist_title));
        assertEquals("2 songs", text(R.id.playlist_details));
        row(activity.findViewById(R.id.playlist_track_list), "Copper Morning");
        click(R.id.play_playlist_btn);
        assertEquals(Arrays.asList(2, "Salt and Silver"), Arrays.asList(service.getList().size(), service.getSong().title));
        File kept = pickImage(R.id.change_playlist_img_btn, "playlist_images", id);
        assertTrue(kept.length() > 0);
        assertNotNull(((ImageView) activity.findViewById(R.id.playlistArt)).getDrawable());
        // Unlike the song list's play-all, which turns shuffle on, the playlist's play button
        // keeps it off.
        assertFalse(service.shuffle);
    }
}
