/*
 * Starts playback of index 2, Harbor Lights, with the main activity built and a BaseWidget
 * instance registered through Robolectric's widget manager, then reads the song back from the
 * foreground notification's expanded layout and from the widget's views. Tapping their play, next
 * and previous buttons must reach MusicService, checked through its state and the titles redrawn
 * afterwards. settle from NowPlayingTest is called after each action before results are read.
 */
package com.project.kavanmevada.music.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.project.kavanmevada.music.nowplaying.NowPlayingTest.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.project.kavanmevada.music.PlayerMainActivity;
import com.project.kavanmevada.music.R;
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
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.concurrent.ThreadPoolExecutor;

import stubs.Host;
import stubs.web.WebStandIn;

/** The media notification and the home-screen widget: each shows the song, and its buttons reach the service. */
@RunWith(RobolectricTestRunner.class)
public class NotificationWidgetTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private MusicService srv;
    private ShadowAppWidgetManager widgets;
    private int widget;

    @Before
    public void play() throws Exception {
        Host.install(app, Host.sampleMusic(tmp.newFolder("music")));
        // WebStandIn runs for the whole test and is stopped in stopWeb.
        WebStandIn.start();
        app.getSharedPreferences("settings", 0).edit().putBoolean("first_time", false).commit();
        srv = Host.musicService(app);
        Robolectric.buildActivity(PlayerMainActivity.class).setup();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widget is created before playTrack, so the playback that follows has a widget to
        // update.
        widget = widgets.createWidget(BaseWidget.class, R.layout.widget_layout);
        srv.playTrack(2);
        settle();
    }

    /** Each test starts the stand-in again, as the test runner resets the JVM's https host name check. */
    @After
    public void stopWeb() throws Exception {
        WebStandIn.stop();
    }

    private View notification() {
        // Applies the RemoteViews of the latest foreground notification into a throwaway
        // FrameLayout, giving real views whose text and click handlers can be used; calling it
        // again after a change reads the newer notification.
        return shadowOf(srv).getLastForegroundNotification().bigContentView.apply(app, new FrameLayout(app));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsDriveTheService() throws Exception {
        View n = notification();
        assertEquals("Harbor Lights", text(n, R.id.noti_title_text));
        assertEquals("Mira Solen", text(n, R.id.noti_artist_text));
        assertEquals("Lantern Season", text(n, R.id.noti_album_text));
        // Updates are posted without sound or a heads-up alert.
        assertEquals(NotificationManager.IMPORTANCE_LOW, app.getSystemService(NotificationManager.class)
                .getNotificationChannel("media_playback_channel").getImportance());
        n.findViewById(R.id.noti_play_btn).performClick();
        settle();
        // The play button toggles, so tapping it while a song plays pauses it.
        assertFalse(srv.isPlaying());
        notification().findViewById(R.id.noti_next_btn).performClick();
        settle();
        // Next from index 2 moves to Salt and Silver and resumes playing; previous then returns to
        // Harbor Lights.
        assertEquals("Salt and Silver", text(notification(), R.id.noti_title_text));
        assertTrue(srv.isPlaying());
        notification().findViewById(R.id.noti_prev_btn).performClick();
        settle();
        assertEquals("Harbor Lights", srv.getSong().title);
    }

    @Test
    public void widgetShowsTheSongAndItsButtonsDriveTheService() throws Exception {
        // The widget redraws on the playback broadcast once its art task is done.
        for (long end = System.currentTimeMillis() + 10_000; !"Harbor Lights".equals(
                text(widgets.getViewFor(widget), R.id.noti_title_text)) && System.currentTimeMillis() < end; ) settle();
        View w = widgets.getViewFor(widget);
        assertEquals("Harbor Lights", text(w, R.id.noti_title_text));
        assertEquals("Lantern Season", text(w, R.id.noti_album_text));
        w.findViewById(R.id.noti_next_btn).performClick();
        settle();
        // The widget's views are fetched again after each tap instead of reusing w, so each check
        // reads the views from the newest update.
        assertEquals("Salt and Silver", text(widgets.getViewFor(widget), R.id.noti_title_text));
        widgets.getViewFor(widget).findViewById(R.id.noti_play_btn).performClick();
        settle();
        assertFalse(srv.isPlaying());
        widgets.getViewFor(widget).findViewById(R.id.noti_prev_btn).performClick();
        settle();
        assertEquals("Harbor Lights", text(widgets.getViewFor(widget), R.id.noti_title_text));
    }
}
