/*
 * Drives MainActivity under Robolectric against a music service that Host installs over sample
 * files in a temporary folder. The tests cover the permission requests, the two first-run dialogs,
 * the Explore and Library fragments, the mini player and the swipe to Now Playing. Each test
 * starts with the static service cleared and dev_message stored as false. It launches the activity
 * through every lifecycle step and idles the main looper, so posted work has run before the
 * asserts.
 */
package com.calrozo.project.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.fragments.ExploreFragment;
import com.project.kavanmevada.music.fragments.LibraryFragment;
import com.project.kavanmevada.music.loaders.SongLoader;
import com.project.kavanmevada.music.nowplaying.NowplayingFragment;
import com.project.kavanmevada.music.service.MusicService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.Host;
import unnamed.FirstTimeDialog;
import unnamed.SecondRunDialog;

/** The calrozo home screen over the main MusicService: start, first-run dialogs, Explore and the mini player. */
@RunWith(RobolectricTestRunner.class)
public class CalrozoMainActivityTest {
    /**
     * Gives each test its own folder for the sample music, which is deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences settings;
    private MusicService service;

    /**
     * Clearing the static service first means a service bound in an earlier test cannot make this
     * activity look bound. commit writes the setting before any launch reads it, where apply would
     * write it later.
     */
    @Before
    public void host() throws Exception {
        MainActivity.Companion.setService(null);
        Host.install(app, Host.sampleMusic(tmp.newFolder("music")));
        service = Host.musicService(app);
        settings = app.getSharedPreferences("settings", 0);
        settings.edit().putBoolean("dev_message", false).commit();
    }

    /**
     * setup takes the activity through create, start, post-create, resume and visible. Idling
     * afterwards lets the work posted during those steps finish.
     */
    private MainActivity launch() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * Loads the whole library into the service and starts its entry at index 1, then idles so the
     * work the service posts has run.
     */
    private void playSecondSong() {
        service.setList(SongLoader.getAllSongs(app));
        service.playTrack(1);
        ShadowLooper.idleMainLooper();
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the button's drawable was created from, so the tests can tell the
     * play icon from the pause icon.
     */
    private static int icon(MainActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startAsksForMicrophoneAndStorageAndBindsOnceStorageIsGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        MainActivity a = launch();
        // The request made at launch is kept. Answering it with code 102 and a denial must then
        // make the activity issue a separate request for storage.
        ShadowActivity.PermissionsRequest cancelled = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(102, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowActivity.PermissionsRequest storage = shadowOf(a).getLastRequestedPermission();
        assertNotSame(cancelled, storage);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, storage.requestedPermissions[0]);
        assertNull(MainActivity.Companion.getService());
        // A tap on play before any service is bound must not throw.
        a.findViewById(R.id.mini_play_btn).performClick();
        // Granting both entries of the storage request, code 112, is what leads to binding. The
        // looper is idled so that binding work completes before the static service is checked.
        a.onRequestPermissionsResult(112, storage.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertSame(service, MainActivity.Companion.getService());
        assertEquals(a.getString(R.string.app_name), text(a, R.id.toolbar_title));
    }

    @Test
    public void firstRunShowsTwoDialogsAndOnlyTheSecondClearsTheFlag() {
        launch();
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(first instanceof FirstTimeDialog);
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(second instanceof SecondRunDialog);
        // Reading with a default of true passes whether the flag is absent or stored as true, so
        // only a stored false would fail here. The first dialog's button therefore must not clear
        // it.
        assertTrue(settings.getBoolean("first_time_app", true));
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(settings.getBoolean("first_time_app", true));
        // With the flag now false, a relaunch must show no dialog, so the latest dialog is still
        // the second one from before.
        launch();
        assertSame(second, ShadowDialog.getLatestDialog());
    }

    @Test
    public void exploreIsHostedAndItsLibraryButtonOpensTheLibrary() {
        // Storing first_time_app as false skips the first-run dialogs, so the activity opens
        // straight on its fragment.
        settings.edit().putBoolean("first_time_app", false).commit();
        MainActivity a = launch();
        assertTrue(fragment(a) instanceof ExploreFragment);
        View library = a.findViewById(R.id.goto_library_fab_btn);
        assertEquals(View.VISIBLE, library.getVisibility());
        library.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(fragment(a) instanceof LibraryFragment);
    }

    /**
     * Returns the fragment currently in the activity's fragment container, or null if there is
     * none.
     */
    private static Fragment fragment(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_wrapper);
    }

    @Test
    public void miniPlayerFollowsTheServiceBroadcastsAndProgress() {
        playSecondSong();
        MainActivity a = launch();
        assertEquals("Glass Orchard", text(a, R.id.mini_player_title));
        assertEquals("Mira Solen", text(a, R.id.mini_player_artist));
        assertEquals(R.drawable.ic_pause_mini, icon(a, R.id.mini_play_btn));
        // Advances looper time by two seconds so the periodic progress updates run. The bar must
        // land within 10 of 50.
        ShadowLooper.idleMainLooper(2000);
        assertEquals(50, ((ProgressBar) a.findViewById(R.id.mini_seekbar)).getProgress(), 10);
        // playNext moves the service from index 1 to 2, and the mini player's title follows once
        // the looper has delivered the change.
        service.playNext();
        ShadowLooper.idleMainLooper();
        assertEquals("Harbor Lights", text(a, R.id.mini_player_title));
        // Pausing through the service, not the button, must still swap the button to the play
        // icon.
        service.pausePlayer();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.ic_play_mini, icon(a, R.id.mini_play_btn));
    }

    @Test
    public void closingTheScreenStopsItsProgressPolling() {
        playSecondSong();
        // Builds the activity through its controller so the test keeps a handle for the later
        // pause, stop and destroy.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(1000);
        ProgressBar bar = screen.get().findViewById(R.id.mini_seekbar);
        // The progress is read after destroy, and two more seconds of looper time must leave it
        // unchanged, so no update is still scheduled.
        screen.pause().stop().destroy();
        int progress = bar.getProgress();
        ShadowLooper.idleMainLooper(2000);
        assertEquals(progress, bar.getProgress());
    }

    @Test
    public void miniPlayerButtonsPauseResumeSkipAndGoBack() {
        playSecondSong();
        MainActivity a = launch();
        a.findViewById(R.id.mini_play_btn).performClick();
        assertFalse(service.isPlaying());
        a.findViewById(R.id.mini_play_btn).performClick();
        assertTrue(service.isPlaying());
        // Next from index 1 gives 2.
        a.findViewById(R.id.mini_next_btn).performClick();
        assertEquals(2, service.getSongIndex());
        // Two taps of previous from index 2 end at 0, so each tap steps back a whole song. If
        // either tap only restarted the current song, the index would be 1.
        a.findViewById(R.id.mini_prev_btn).performClick();
        a.findViewById(R.id.mini_prev_btn).performClick();
        assertEquals(0, service.getSongIndex());
    }

    @Test
    public void swipingTheMiniPlayerUpOpensNowPlaying() {
        playSecondSong();
        MainActivity a = launch();
        View mini = a.findViewById(R.id.mini_player_wrapper);
        long t = SystemClock.uptimeMillis();
        // A down at y 300, a move to 150 and an up at 0, each 20 ms apart, make an upward drag of
        // 300 pixels that starts on the mini player.
        mini.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        mini.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 150, 0));
        mini.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 0, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(fragment(a) instanceof NowplayingFragment);
    }
}
