/*
 * Writes three tagged audio files into a temporary folder and registers them with MediaLibrary. It
 * then checks what SongLoader, the album, artist and playlist loaders, and PlayerUtils' playlist
 * and delete calls read back and change. The files are written out of title order, so the expected
 * orders are not simply insertion order.
 */
package com.project.kavanmevada.music.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.project.kavanmevada.music.PlayerUtils;
import com.project.kavanmevada.music.models.Album;
import com.project.kavanmevada.music.models.Artist;
import com.project.kavanmevada.music.models.Playlist;
import com.project.kavanmevada.music.models.Song;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.media.MediaLibrary;
import stubs.media.SampleAudio;

/** The loaders and PlayerUtils' MediaStore writes over the media-provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoadersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context ctx = RuntimeEnvironment.getApplication();
    private File gamma;

    /**
     * Two files share an artist and an album, with track numbers 2 and 1. The third file has its
     * own artist and album, and is kept in gamma so the delete test can check the file itself.
     */
    @Before
    public void library() throws Exception {
        File dir = tmp.newFolder("music");
        SampleAudio.write(dir, "b.flac", "Beta Tune", "Ann", "First", 2, 2001, 3, null);
        SampleAudio.write(dir, "a.mp3", "Alpha Song", "Ann", "First", 1, 2001, 2, null);
        gamma = SampleAudio.write(dir, "g.mp3", "Gamma Song", "Bob", "Second", 1, 2005, 2, null);
        MediaLibrary.install(ctx, dir);
    }

    /**
     * Joins titles with a semicolon after each, so one string compares both order and count.
     */
    private static String titles(ArrayList<Song> songs) {
        StringBuilder b = new StringBuilder();
        for (Song s : songs) b.append(s.title).append(';');
        return b.toString();
    }

    @Test
    public void allSongsWithTheirTags() {
        ArrayList<Song> songs = SongLoader.getAllSongs(ctx);
        assertEquals("Alpha Song;Beta Tune;Gamma Song;", titles(songs));
        Song beta = songs.get(1);
        // Beta Tune is the only .flac file and is read back as lossless, while the mp3 at index 0
        // is not.
        assertEquals(Arrays.asList("Ann", "First", 2, true), Arrays.asList(beta.artistName, beta.albumName, beta.trackNumber, beta.islossless));
        assertEquals(3000, beta.duration, 300);
        assertFalse(songs.get(0).islossless);
    }

    @Test
    public void searchFindsPartOfATitleUpToTheLimit() {
        // The search matches part of a title and ignores case: "song" finds Alpha Song and Gamma
        // Song but not Beta Tune. A limit of 1 cuts the same search to a single row.
        assertEquals("Alpha Song;Gamma Song;", titles(SongLoader.searchSongs(ctx, "song", 10)));
        assertEquals(1, SongLoader.searchSongs(ctx, "song", 1).size());
    }

    @Test
    public void albumWithItsSongsInTrackOrder() {
        // The query "irs" matches only the album First, and the id of that result then reads the
        // album back in full.
        Album first = AlbumsLoader.getAlbums(ctx, "irs", 3).get(0);
        Album album = AlbumsLoader.getAlbum(ctx, first.id);
        assertEquals(Arrays.asList("First", "Ann", 2, 2001), Arrays.asList(album.title, album.artistName, album.songCount, album.year));
        // Songs come back by track number, so Alpha Song (track 1) comes before Beta Tune (track
        // 2), the reverse of the order the files were written.
        assertEquals("Alpha Song;Beta Tune;", titles(AlbumSongsLoader.getSongsForAlbum(ctx, first.id)));
    }

    @Test
    public void artistWithItsSongsAndAlbums() {
        // The first artist returned is the one tagged on both First files, so it has one album and
        // two songs.
        Artist ann = ArtistsLoader.getAllArtists(ctx).get(0);
        assertEquals(Arrays.asList("Ann", 1, 2), Arrays.asList(ann.name, ann.albumCount, ann.songCount));
        assertEquals("Ann", ArtistsLoader.getArtist(ctx, ann.id).name);
        assertEquals("Alpha Song;Beta Tune;", titles(ArtistSongsLoader.getSongsForArtist(ctx, ann.id)));
        ArrayList<Album> albums = ArtistAlbumLoader.getAlbumsForArtist(ctx, ann.id);
        assertEquals(1, albums.size());
        assertEquals("First", albums.get(0).title);
    }

    @Test
    public void playlistIsCreatedFilledReadInOrderAndDeleted() {
        ArrayList<Song> songs = SongLoader.getAllSongs(ctx);
        long id = PlayerUtils.createPlaylist(ctx, "Mix");
        // -1 is the failure value, as the blank-name call at the end of this test shows.
        assertNotEquals(-1, id);
        PlayerUtils.addTracksToPlaylist(ctx, id, new ArrayList<>(Arrays.asList(songs.get(2), songs.get(0))));
        // A second add appends after the existing entries. The count of 3 and the order Gamma,
        // Alpha, Beta follow the two calls in sequence.
        PlayerUtils.addTracksToPlaylist(ctx, id, new ArrayList<>(Arrays.asList(songs.get(1))));
        assertEquals(3, PlayerUtils.getSongCountForPlaylist(ctx, id));
        assertEquals("Gamma Song;Alpha Song;Beta Tune;", titles(PlaylistSongsLoader.getSongsInPlaylist(ctx, id)));
        Playlist mix = PlaylistsLoader.getPlaylist(ctx, id);
        assertEquals(Arrays.asList("Mix", 3), Arrays.asList(mix.name, mix.songCount));
        // After the only playlist is deleted, the list read back is empty.
        PlaylistsLoader.deletePlaylists(ctx, id);
        assertTrue(PlaylistsLoader.getPlaylists(ctx, false).isEmpty());
        // A name made of a single space is refused with -1.
        assertEquals(-1, PlayerUtils.createPlaylist(ctx, " "));
    }

    @Test
    public void deletingASongRemovesItsRowAndFile() {
        Song g = SongLoader.getAllSongs(ctx).get(2);
        // Deleting by id removes both the library row and the file on disk, so the next full read
        // lists only the other two songs.
        PlayerUtils.deleteSong(ctx, g.id);
        assertEquals("Alpha Song;Beta Tune;", titles(SongLoader.getAllSongs(ctx)));
        assertFalse(gamma.exists());
    }
}
