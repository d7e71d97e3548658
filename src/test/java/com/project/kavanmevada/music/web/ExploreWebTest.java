/*
 * Starts PlayerMainActivity against WebStandIn and waits for Explore's web-fed rows and landing
 * image to appear, then checks their order and the SharedPreferences caches they fill. setUp
 * arranges a returning user with the developer dialog dismissed and a country chosen, so setup
 * lands straight on Explore. The await and text helpers are static and package-visible, and the
 * other web tests reuse them. Network results arrive off the main thread, so every check polls
 * rather than idling once.
 */
package com.project.kavanmevada.music.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.kavanmevada.music.PlayerMainActivity;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.Utility.NavigationUtils;
import com.project.kavanmevada.music.loaders.SongLoader;
import com.project.kavanmevada.music.service.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.Host;
import stubs.web.WebStandIn;

/** Explore's web rows (top chart, new releases, with their caches) and landing image over the web stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExploreWebTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // WebStandIn is started before the activity can request it and is stopped in tearDown.
        WebStandIn.start();
        Host.install(app, Host.sampleMusic(tmp.newFolder("music")));
        app.getSharedPreferences("settings", 0).edit().putBoolean("first_time", false)
                .putBoolean("dev_message", false).putString("selected_country", "GB").commit();
        MusicService service = Host.musicService(app);
        service.setList(SongLoader.getAllSongs(app));
        // The service gets the whole library and a current track, so Explore starts with a song
        // already chosen.
        service.setTrack(0);
    }

    @After
    public void tearDown() throws Exception {
        WebStandIn.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 60 s, running due main-looper work and sleeping 50 ms between checks so
        // background threads can deliver; the final assert fails the test on timeout.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // An unbound position or a null text both read as "", so await conditions can test isEmpty
        // before a row has loaded.
        CharSequence t = holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText();
        return t == null ? "" : t.toString();
    }

    @Test
    public void exploreShowsChartsAndLandingImage() throws Exception {
        PlayerMainActivity activity = Robolectric.buildActivity(PlayerMainActivity.class).setup().get();
        RecyclerView chart = activity.findViewById(R.id.trending_songs_list);
        RecyclerView released = activity.findViewById(R.id.released_songs_list);
        ImageView landing = activity.findViewById(R.id.artist_landing_image);
        // The three conditions cover both lists and the landing image, each filled by its own
        // request.
        await(() -> !text(chart, 1, R.id.song_artist).isEmpty() && !text(released, 0, R.id.song_title).isEmpty()
                && landing.getDrawable() instanceof BitmapDrawable);
        // Best sellers first, newest releases first.
        assertEquals("Lantern Season", text(chart, 0, R.id.song_title));
        assertEquals("Salt and Silver", text(chart, 1, R.id.song_title));
        assertEquals("Mira Solen", text(chart, 1, R.id.song_artist));
        assertEquals("Evergreen Hours", text(released, 0, R.id.song_title));

        // A new Explore page with no web service left shows the rows from the chart caches.
        WebStandIn.stop();
        NavigationUtils.navigateToExplore(activity);
        // Navigating replaces the fragment, so the wait is for a different RecyclerView instance;
        // the old reference would keep showing live data.
        await(() -> activity.findViewById(R.id.trending_songs_list) != chart);
        RecyclerView cached = activity.findViewById(R.id.trending_songs_list);
        await(() -> !text(cached, 1, R.id.song_artist).isEmpty());
        assertEquals("Salt and Silver", text(cached, 1, R.id.song_title));
    }

    @Test
    public void refreshButtonsFetchTheRowsAgain() throws Exception {
        PlayerMainActivity activity = Robolectric.buildActivity(PlayerMainActivity.class).setup().get();
        RecyclerView chart = activity.findViewById(R.id.trending_songs_list);
        RecyclerView released = activity.findViewById(R.id.released_songs_list);
        await(() -> !text(chart, 0, R.id.song_title).isEmpty() && !text(released, 0, R.id.song_title).isEmpty());
        // With its thumbnail kept, a tile shows its cached title; a refresh drops both and asks the web again.
        app.getSharedPreferences("google_chart_cache", 0).edit().putString("0", "stale").commit();
        app.getSharedPreferences("new_google_chart_cache", 0).edit().putString("0", "stale").commit();
        activity.findViewById(R.id.refresh_chart_btn).performClick();
        activity.findViewById(R.id.refresh_released_btn).performClick();
        // The chart holds ten tiles straight after the taps, without waiting.
        assertEquals(10, chart.getAdapter().getItemCount());
        await(() -> "Lantern Season".equals(app.getSharedPreferences("google_chart_cache", 0).getString("0", ""))
                && "Evergreen Hours".equals(app.getSharedPreferences("new_google_chart_cache", 0).getString("0", ""))
                && "Lantern Season".equals(text(chart, 0, R.id.song_title)));
    }
}
