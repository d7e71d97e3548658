/*
 * Opens PlayerMainActivity over a sample library installed by Host, plays the song at index 2 and
 * navigates to Now Playing. The tests then check the art pager, the up-next line, the times, the
 * transport buttons, the seek bar, the hi-res badge and the adaptive colours against the service.
 * first_time is stored as false and adaptive_bg_mode as true before launch. Work runs both on the
 * main looper and on AsyncTask's thread pool, so each step is followed by settle, which alternates
 * idling the looper and waiting for the pool to drain.
 */
package com.project.kavanmevada.music.nowplaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.project.kavanmevada.music.PlayerMainActivity;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.Utility.NavigationUtils;
import com.project.kavanmevada.music.cache.Cache;
import com.project.kavanmevada.music.fragments.PlayingQueueFragment;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.Host;
import stubs.web.WebStandIn;

/** Now Playing over the running service: the art pager, the controls and the colours. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private MusicService srv;
    private AppCompatActivity activity;
    private CustomViewPager pager;

    @Before
    public void open() throws Exception {
        Host.install(app, Host.sampleMusic(tmp.newFolder("music")));
        WebStandIn.start();
        app.getSharedPreferences("settings", 0).edit().putBoolean("first_time", false).commit();
        app.getSharedPreferences("theme_settings", 0).edit().putBoolean("adaptive_bg_mode", true).commit();
        srv = Host.musicService(app);
        activity = Robolectric.buildActivity(PlayerMainActivity.class).setup().get();
        // Playing index 2 before navigating makes Now Playing open on the third song, with the
        // fourth as up next.
        srv.playTrack(2);
        settle();
        NavigationUtils.navigateToNowPlaying(activity);
        settle();
        // The pager is looked up only after navigation has settled, once the Now Playing views are
        // in place.
        pager = activity.findViewById(R.id.nowplaying_album_art_viewpager);
    }

    /** Each test starts the stand-in again, as the test runner resets the JVM's https host name check. */
    @After
    public void stopWeb() throws Exception {
        WebStandIn.stop();
    }

    /** Runs the main looper and waits for the AsyncTasks on their thread pool, a few rounds. */
    public static void settle() throws InterruptedException {
        // AsyncTask's pool executor is a ThreadPoolExecutor, so its active count and queue can be
        // polled.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Several rounds let a finished task post main-thread work that starts further tasks. Each
        // round idles the looper, then sleeps 20 ms at a time until no task is running or waiting.
        for (int round = 0; round < 4; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            do Thread.sleep(20); while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
        }
        // A last idle delivers the results posted by the final round of tasks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        settle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The page that the pager shows. */
    private View shownPage() {
        // ViewPager lays its pages side by side and scrolls to the current one, so the shown page
        // is the child whose left edge equals the scroll offset. Cached neighbouring pages do not
        // match.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        // Throwing here, instead of returning null, makes a test fail with a clear message.
        throw new AssertionError("no page shown");
    }

    private String shownTitle() {
        return ((TextView) shownPage().findViewById(R.id.nowplaying_track_title)).getText().toString();
    }

    @Test
    public void showsTheSongItsTimesAndTheNextOne() throws Exception {
        assertEquals("Harbor Lights", shownTitle());
        assertEquals("Mira Solen", ((TextView) shownPage().findViewById(R.id.nowplaying_track_artist)).getText());
        assertEquals("Next: Salt and Silver", text(R.id.upnext_title));
        // Idling 1.1 s of looper time moves past the first second, so the once-a-second update
        // shows 0:01. The total of 0:05 is this song's length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("0:01", text(R.id.current_time));
        assertEquals("0:05", text(R.id.total_time));
    }

    @Test
    public void playPauseNextAndPreviousDriveTheService() throws Exception {
        click(R.id.nowplaying_playpause_fab);
        assertFalse(srv.isPlaying());
        click(R.id.nowplaying_playpause_fab);
        assertTrue(srv.isPlaying());
        // Next moves both the service and the shown page to the fourth song.
        click(R.id.nowplaying_next_btn);
        assertEquals("Salt and Silver", srv.getSong().title);
        assertEquals("Salt and Silver", shownTitle());
        // Back returns to the third song, and the up-next line follows.
        click(R.id.nowplaying_back_btn);
        assertEquals("Harbor Lights", shownTitle());
        assertEquals("Next: Salt and Silver", text(R.id.upnext_title));
    }

    @Test
    public void shuffleAndLoopButtonsToggleTheService() throws Exception {
        click(R.id.nowplaying_shuffle_btn);
        assertTrue(srv.shuffle);
        // With shuffle on, the shown page must match whatever song the service now has, not a
        // fixed title.
        assertEquals(srv.getSong().title, shownTitle());
        click(R.id.nowplaying_shuffle_btn);
        // Turning shuffle off puts the shown page back on the third song.
        assertEquals("Harbor Lights", shownTitle());
        click(R.id.nowplaying_loop_btn);
        assertTrue(srv.loop);
        // With loop on, the button is drawn at full alpha.
        assertEquals(1f, activity.findViewById(R.id.nowplaying_loop_btn).getAlpha(), 0f);
        click(R.id.nowplaying_loop_btn);
        assertFalse(srv.loop);
    }

    @Test
    public void draggingTheSeekBarSeeks() throws Exception {
        SeekBar bar = activity.findViewById(R.id.nowplaying_seekbar);
        // Progress 600 seeks to 3000 ms on this five-second song, so the bar spans 0 to 1000 over
        // the track: 600 / 1000 × 5000 = 3000.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 600, true);
        settle();
        assertEquals(3000, srv.getPosition(), 20);
        // The bar's once-a-second update follows the new position, less than a second on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("0:03", text(R.id.current_time));
        assertTrue(bar.getProgress() > 600 && bar.getProgress() < 800);
    }

    @Test
    public void aTrackOfFortyMinutesShowsItsProgressAndSeeks() throws Exception {
        // Gives the song's content URI a length of 2,400,000 ms, forty minutes. playTrack(2) runs
        // again so the new length takes effect.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, srv.getSong().id)), new ShadowMediaPlayer.MediaInfo(2_400_000, 0));
        srv.playTrack(2);
        settle();
        SeekBar bar = activity.findViewById(R.id.nowplaying_seekbar);
        srv.seek(2_160_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // 2,160,000 ms is 0.9 of 2,400,000, so the bar reads 900. One step here is 2,400 ms, so a
        // second of play adds less than one step. Also, 2,160,000 × 1000 is above the int maximum,
        // so this holds only if that product does not overflow.
        assertTrue(bar.getProgress() >= 900 && bar.getProgress() < 905);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 950, true);
        settle();
        // 950 of 1000 maps to 950 × 2,400 = 2,280,000 ms. 950 × 2,400,000 is 2.28 billion, above
        // the int maximum, so this case also holds only without overflow.
        assertEquals(2_280_000, srv.getPosition(), 20);
    }

    @Test
    public void swipingToAPagePlaysItsSong() throws Exception {
        long t = SystemClock.uptimeMillis();
        int w = pager.getWidth(), y = pager.getHeight() / 2;
        // A drag from 90% to 10% of the width in eight moves 10 ms apart is a fast leftward swipe
        // of 80% of a page toward the next song.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        // Idles 1.1 s of looper time so the scroll finishes and anything scheduled after it runs
        // before the service is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        settle();
        assertEquals("Salt and Silver", srv.getSong().title);
        assertTrue(srv.isPlaying());
    }

    @Test
    public void queueButtonOpensThePlayingQueue() throws Exception {
        click(R.id.nowplaying_playque_btn);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_wrapper) instanceof PlayingQueueFragment);
    }

    @Test
    public void hiResBadgeShowsForThe24BitFileOnly() throws Exception {
        // The fourth song is the 24-bit file, so its page shows the badge. The next press wraps to
        // the first song, whose page hides the badge.
        click(R.id.nowplaying_next_btn);
        assertEquals(View.VISIBLE, shownPage().findViewById(R.id.tag).getVisibility());
        click(R.id.nowplaying_next_btn);
        assertEquals("Copper Morning", shownTitle());
        assertEquals(View.GONE, shownPage().findViewById(R.id.tag).getVisibility());
    }

    @Test
    public void aSongPageTheFragmentManagerRecreatesShowsItsSong() throws Exception {
        // Creates the page through the fragment factory with only a position argument, as the
        // fragment manager would when recreating it. The page must then find its song by that
        // index.
        Fragment page = activity.getSupportFragmentManager().getFragmentFactory()
                .instantiate(activity.getClassLoader(), NowPlayingSubFragment.class.getName());
        Bundle arguments = new Bundle();
        arguments.putInt("position", 2);
        page.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.activity_fragment_wrapper, page).commitNow();
        settle();
        assertEquals("Harbor Lights", ((TextView) page.getView().findViewById(R.id.nowplaying_track_title)).getText().toString());
    }

    @Test
    public void adaptiveColoursOfArtNotYetCachedAreThoseOfTheArt() {
        // The art is one blue, 0xFF3F51B5.
        Cache.removeBitmapFromCache(String.valueOf(srv.getSong().albumId));
        // With the cached bitmap removed above, the task must decode the art itself. Running
        // doInBackground on this thread stores page 2's colours before the assert.
        new FastAdapter(activity, srv.getList()).new GetArtImage(activity, pager.getWidth(), 2, shownPage()).doInBackground();
        // Only the blue channel is compared, within 8, so small shifts from decoding still pass.
        assertEquals(0xB5, Color.blue(NowplayingFragment.pageColorsA[2][0]), 8);
    }

    @Test
    public void adaptiveColoursAreThoseOfTheShownSongsArt() {
        // pageColorsA[2] holds the background, title and artist colours for the third song's page,
        // in that order, as the three asserts check.
        int[] colors = NowplayingFragment.pageColorsA[2];
        View root = activity.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_wrapper).getView();
        assertEquals(colors[0], ((ColorDrawable) root.getBackground()).getColor());
        assertEquals(colors[1], ((TextView) shownPage().findViewById(R.id.nowplaying_track_title)).getCurrentTextColor());
        assertEquals(colors[2], ((TextView) shownPage().findViewById(R.id.nowplaying_track_artist)).getCurrentTextColor());
    }

    /** The message is still on its way when back leaves Now Playing and unregisters its receiver. */
    @Test
    public void aColourMessageThatArrivesAfterBackChangesNothing() {
        // The broadcast is sent before back but delivered only when the looper idles, after Now
        // Playing has gone. The test passes if that order throws nothing.
        activity.sendBroadcast(new Intent("music.page.colors.broadcast")
                .putExtra("colorFor", "nowplaying").putExtra("pageColors", new int[]{Color.WHITE, Color.BLACK, Color.RED}));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
