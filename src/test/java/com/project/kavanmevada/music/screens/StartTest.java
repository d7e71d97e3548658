/*
 * Launches PlayerMainActivity and checks where it lands: the storage permission request and its
 * denial, the three welcome screens of a first run, and Explore on later runs. Most tests start
 * through ScreenTestBase, tap views by id, then check the shown fragment, saved preferences or the
 * bound service. Explore's cards and buttons are each checked to open their screen, and one test
 * drives raw touch events during a fling.
 */
package com.project.kavanmevada.music.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calrozo.project.music.framework.ExploreNestedScroll;
import com.project.kavanmevada.music.SettingsFragment;
import com.project.kavanmevada.music.fragments.LibraryFragment;
import com.project.kavanmevada.music.fragments.PlayingQueueFragment;
import com.project.kavanmevada.music.nowplaying.NowplayingFragment;
import com.project.kavanmevada.music.themeengine.ThemeEngine;

import com.project.kavanmevada.music.PlayerMainActivity;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.Utility.Constants;
import com.project.kavanmevada.music.fragments.ExploreFragment;
import com.project.kavanmevada.music.fragments.welcome2Fragment;
import com.project.kavanmevada.music.fragments.welcome3Fragment;
import com.project.kavanmevada.music.fragments.welcomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** PlayerMainActivity's start, the first-run welcome screens, Explore and settings. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ScreenTestBase {

    @Test
    public void grantedStorageBindsTheServiceRunsTheBetaCheckAndWelcomesAFirstRun() {
        // -1 is set first so the wait below can only pass once the start-up check has written 0
        // into this shared static field.
        Constants.public_check = -1;
        start(true);
        assertSame(service, PlayerMainActivity.musicSrv);
        assertTrue(screen() instanceof welcomeFragment);
        until(() -> Constants.public_check == 0);
    }

    @Test
    public void deniedStorageToastsAndClosesTheTask() {
        // Both storage permissions are denied before the activity is built, so its setup asks for
        // them and records request code 112.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(PlayerMainActivity.class).setup().get();
        assertEquals(112, shadowOf(activity).getLastRequestedPermission().requestCode);
        SecurityManager before = System.getSecurityManager();
        // System.exit would end the test JVM, so a SecurityManager that throws on exit turns the
        // exit into an exception carrying its status; checkPermission is left empty so every other
        // check passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        String exit = null;
        try {
            activity.onRequestPermissionsResult(112, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_DENIED});
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            // The previous manager is restored whatever is thrown, so later tests run without the
            // exit trap.
            System.setSecurityManager(before);
        }
        assertEquals("exit 1", exit);
        assertEquals("PERMISSIONS Denied", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertFalse(screen() instanceof welcomeFragment);
    }

    @Test
    public void welcomeRunsToExploreSavingTheCountry() {
        start(true);
        click(R.id.start_btn);
        assertTrue(screen() instanceof welcome2Fragment);
        click(R.id.start_btn);
        // The second tap on start_btn sends a market intent for the app's store page, which
        // Robolectric records as the next started activity.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.project.kavanmevada.music", store.getDataString());
        click(R.id.start_btn2);
        assertTrue(screen() instanceof welcome3Fragment);
        ((Spinner) activity.findViewById(R.id.location_spiner)).setSelection(2, false);
        idle();
        assertEquals("IN", app.getSharedPreferences("settings", 0).getString("selected_country", null));
        click(R.id.start_btn2);
        assertFalse(app.getSharedPreferences("settings", 0).getBoolean("first_time", true));
        assertTrue(screen() instanceof ExploreFragment);
    }

    @Test
    public void laterLaunchesOpenExplore() {
        start(false);
        assertTrue(screen() instanceof ExploreFragment);
        assertTrue(activity.findViewById(R.id.explore_layout_wraper) instanceof ExploreNestedScroll);
    }

    @Test
    public void aTapThatStopsAnExploreFlingOpensNothing() {
        start(false);
        ExploreNestedScroll explore = activity.findViewById(R.id.explore_layout_wraper);
        View queue = activity.findViewById(R.id.playqueue_btn);
        // The queue button's bounds, moved into the scroll view's content coordinates, give a
        // point over the button for the touch.
        Rect at = new Rect(0, 0, queue.getWidth(), queue.getHeight());
        explore.offsetDescendantRectToMyCoords(queue, at);
        explore.fling(3000);
        long t = SystemClock.uptimeMillis();
        // The current scroll is subtracted because touch events are in view coordinates while the
        // rectangle is in content coordinates; a down and an up 50 ms apart form a tap that lands
        // during the fling.
        explore.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY() - explore.getScrollY(), 0));
        explore.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.centerX(), at.centerY() - explore.getScrollY(), 0));
        idle();
        // Staying on Explore shows the tap only stopped the fling and did not reach the queue
        // button.
        assertTrue(screen() instanceof ExploreFragment);
    }

    @Test
    public void exploreShowsTheDeveloperMessageUntilOkey() {
        // first_time is written before start so the first-run screens are skipped and Explore's
        // developer dialog shows.
        app.getSharedPreferences("settings", 0).edit().putBoolean("first_time", false).commit();
        start(true);
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Pressing the positive button clears dev_message.
        assertFalse(app.getSharedPreferences("settings", 0).getBoolean("dev_message", true));
    }

    @Test
    public void exploreNowPlayingCardOpensNowPlaying() {
        start(false);
        assertEquals(service.getSong().title, ((TextView) activity.findViewById(R.id.card_title)).getText().toString());
        click(R.id.nowplaying_card);
        assertTrue(screen() instanceof NowplayingFragment);
    }

    @Test
    public void exploreOpensWhileTheServiceHasNoSongYet() {
        // An empty queue bound before start means Explore opens with no current song; the trending
        // list must still get its adapter.
        service.setList(new ArrayList<>());
        PlayerMainActivity.musicSrv = service;
        start(false);
        assertTrue(screen() instanceof ExploreFragment);
        assertNotNull(((RecyclerView) activity.findViewById(R.id.trending_songs_list)).getAdapter());
    }

    @Test
    public void exploreQueueRowAndItsButtonOpenThePlayingQueue() {
        start(false);
        RecyclerView row = activity.findViewById(R.id.playing_que_list);
        // The queue row fills asynchronously, so the test waits for all four entries before
        // tapping.
        until(() -> row.getAdapter() != null && row.getAdapter().getItemCount() == 4);
        click(R.id.playqueue_btn);
        assertTrue(screen() instanceof PlayingQueueFragment);
        tapRow("Salt and Silver");
        assertEquals("Salt and Silver", service.getSong().title);
    }

    @Test
    public void exploreSettingsButtonOpensSettingsThatWriteWhatTheCodeReads() {
        start(false);
        click(R.id.settings_btn);
        assertTrue(screen() instanceof SettingsFragment);
        click(R.id.dark_mode);
        // The flag written by ca_plus_mode is the one MusicServiceTest sets to take the audio
        // session from the system effects.
        assertEquals("DARK", ThemeEngine.getTheme());
        click(R.id.ca_plus_mode);
        assertTrue(app.getSharedPreferences("audio_settings", 0).getBoolean("ca_plus_mode", false));
    }

    @Test
    public void exploreLibraryButtonOpensTheLibrary() {
        start(false);
        click(R.id.goto_library_fab_btn);
        assertTrue(screen() instanceof LibraryFragment);
    }
}
