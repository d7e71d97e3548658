/*
 * Opens the track info screen on the second song that SongLoader returns from the sample library,
 * passing it as a MediaItem in the mediaItem extra. The tests check that the tag fields show that
 * song's tags, that save writes the typed tags back where SongLoader reads them, and that close
 * finishes the screen.
 */
package elementx.test.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.loaders.SongLoader;
import com.project.kavanmevada.music.models.Song;

import elementx.test.musicplayer.activities.TrackInfoFragmentActivity;

import music.data.model.MediaItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stubs.Host;

/** The track info screen over the media-provider stand-in, opened on 'Glass Orchard'. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private TrackInfoFragmentActivity activity;

    @Before
    public void open() throws Exception {
        Host.install(app, Host.sampleMusic(tmp.newFolder("music")));
        // Index 1 in SongLoader's order is Glass Orchard, as showsTheSongsTags asserts; the item
        // carries its id, tags, album id, track number and duration, plus an album art content uri
        // built from the album id.
        Song s = SongLoader.getAllSongs(app).get(1);
        MediaItem item = new MediaItem(String.valueOf(s.id), s.title, s.artistName, s.albumName, s.albumId,
                s.trackNumber, s.duration, "", "content://media/external/audio/albumart/" + s.albumId, 0, 0);
        activity = Robolectric.buildActivity(TrackInfoFragmentActivity.class,
                new Intent(app, TrackInfoFragmentActivity.class).putExtra("mediaItem", item)).setup().get();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private String fields() {
        // Joins the texts of the title, artist, album and track number fields the way
        // List.toString does, so one string compares all four.
        return Arrays.asList(field(R.id.edittxt_track_title).getText(), field(R.id.edittxt_track_artist).getText(),
                field(R.id.edittxt_track_album).getText(), field(R.id.edittxt_track_number).getText()).toString();
    }

    @Test
    public void showsTheSongsTags() {
        assertEquals("[Glass Orchard, Mira Solen, Lantern Season, 2]", fields());
    }

    @Test
    public void saveWritesTheTypedTagsAndCloses() throws Exception {
        field(R.id.edittxt_track_title).setText("Glass Garden");
        field(R.id.edittxt_track_artist).setText("Mira Solen Trio");
        field(R.id.edittxt_track_album).setText("Lantern Winter");
        field(R.id.edittxt_track_number).setText("7");
        activity.findViewById(R.id.btn_save).performClick();
        // Finishing may come after the click returns, so the test polls up to 50 times at 100 ms,
        // five seconds of wall-clock time.
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) Thread.sleep(100);
        assertTrue(activity.isFinishing());
        // The songs are loaded again so the check reads what was written, and the typed track
        // number comes back as the integer 7.
        Song s = SongLoader.getAllSongs(app).get(1);
        assertEquals(Arrays.asList("Glass Garden", "Mira Solen Trio", "Lantern Winter", 7),
                Arrays.asList(s.title, s.artistName, s.albumName, s.trackNumber));
    }

    @Test
    public void closeFinishes() {
        activity.findViewById(R.id.btn_colse).performClick();
        // Idles the main looper before the check, in case the close is posted rather than done
        // within the click.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
