/*
 * Opens the tag editor for a sample song, waits for WebStandIn's candidates and taps one, then
 * reads the MP3 back with jaudiotagger and reloads the library to check both took the candidate's
 * album, artist, track number and a new cover. The second test strips the file's tag first and
 * reuses the first test's body.
 */
package com.project.kavanmevada.music.web;

import static com.project.kavanmevada.music.web.ExploreWebTest.await;
import static com.project.kavanmevada.music.web.ExploreWebTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.Utility.NavigationUtils;
import com.project.kavanmevada.music.loaders.SongLoader;
import com.project.kavanmevada.music.models.Song;
import com.project.kavanmevada.music.screens.ScreenTestBase;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import stubs.Host;

/** The tag editor's web candidates for a song, and writing the tapped one into the file and the library. */
@RunWith(RobolectricTestRunner.class)
public class TagEditorTest extends ScreenTestBase {

    @Test
    public void tappedCandidateIsWrittenToFileAndLibrary() throws Exception {
        start(false);
        Song song = null;
        for (Song s : SongLoader.getAllSongs(app)) if (s.title.equals("Harbor Lights")) song = s;
        NavigationUtils.navigateToMetadata(activity, song);
        // The editor screen and its list are built asynchronously, so the list id is polled before
        // the list is read.
        await(() -> activity.findViewById(R.id.recyclerView) != null);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        await(() -> !text(list, 1, R.id.song_album).isEmpty());
        // Both catalogue songs of that title, found by title alone.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Salt and Silver", "Low Tide Radio"),
                Arrays.asList(text(list, 0, R.id.song_album), text(list, 1, R.id.song_album)));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        View overlay = activity.findViewById(R.id.prevent_window);
        // prevent_window turning GONE marks the end of the write, so the file is read only after
        // that.
        await(() -> overlay.getVisibility() == View.GONE);
        Tag tag = AudioFileIO.read(new File(tmp.getRoot(), "music/01 Harbor Lights.mp3")).getTag();
        assertEquals(Arrays.asList("Harbor Lights", "Low Tide Radio", "Copper Harbor", "2"), Arrays.asList(tag.getFirst(FieldKey.TITLE),
                tag.getFirst(FieldKey.ALBUM), tag.getFirst(FieldKey.ARTIST), tag.getFirst(FieldKey.TRACK)));
        // The embedded cover no longer matches the Host.png image, so new artwork was written.
        assertFalse(Arrays.equals(Host.png(0xFF3F51B5), tag.getFirstArtwork().getBinaryData()));
        // The reloaded library is matched by id, since the title stays the same while album,
        // artist and track change; the track number compares as the int 2.
        for (Song s : SongLoader.getAllSongs(app))
            if (s.id == song.id) assertEquals(Arrays.asList("Low Tide Radio", "Copper Harbor", 2),
                    Arrays.asList(s.albumName, s.artistName, s.trackNumber));
    }

    @Test
    public void tappedCandidateIsWrittenToAFileWithNoTag() throws Exception {
        File file = new File(tmp.getRoot(), "music/01 Harbor Lights.mp3");
        // Deleting the tag leaves an MP3 with none, so the shared body below also covers creating
        // a tag from nothing.
        AudioFileIO.delete(AudioFileIO.read(file));
        assertNull(AudioFileIO.read(file).getTag());
        tappedCandidateIsWrittenToFileAndLibrary();
    }
}
