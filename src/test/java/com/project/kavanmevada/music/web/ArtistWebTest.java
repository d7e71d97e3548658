package com.project.kavanmevada.music.web;

import static com.project.kavanmevada.music.web.ExploreWebTest.await;
import static com.project.kavanmevada.music.web.ExploreWebTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.kavanmevada.music.PlayerMainActivity;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.Utility.NavigationUtils;
import com.project.kavanmevada.music.loaders.ArtistsLoader;
import com.project.kavanmevada.music.models.Artist;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;
import stubs.web.WebStandIn;

/** Artist detail's header image and its 'more from this artist' row over the web stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ArtistWebTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WebStandIn.start();
        Host.install(app, Host.sampleMusic(tmp.newFolder("music")));
        app.getSharedPreferences("settings", 0).edit().putBoolean("first_time", false)
                .putBoolean("dev_message", false).commit();
        Host.musicService(app);
    }

    @After
    public void tearDown() throws Exception {
        WebStandIn.stop();
    }

    @Test
    public void artistShowsWebImageAndMoreSongs() throws Exception {
        PlayerMainActivity activity = Robolectric.buildActivity(PlayerMainActivity.class).setup().get();
        Artist mira = null;
        for (Artist a : ArtistsLoader.getAllArtists(app)) if (a.name.equals("Mira Solen")) mira = a;
        NavigationUtils.navigateToArtist(activity, mira.id);
        await(() -> activity.findViewById(R.id.more_btn) != null);
        ImageView header = activity.findViewById(R.id.playlistArt);
        RecyclerView more = activity.findViewById(R.id.more_songs_list);
        activity.findViewById(R.id.more_btn).performClick();
        await(() -> !text(more, 0, R.id.song_artist).isEmpty() && header.getDrawable() instanceof BitmapDrawable);
        // The store's song list for the artist, in catalogue order.
        assertEquals(5, more.getAdapter().getItemCount());
        assertEquals("Glass Orchard", text(more, 0, R.id.song_title));
        assertEquals("Mira Solen", text(more, 0, R.id.song_artist));
    }
}
