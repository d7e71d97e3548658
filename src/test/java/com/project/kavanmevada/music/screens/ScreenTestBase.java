package com.project.kavanmevada.music.screens;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.project.kavanmevada.music.PlayerMainActivity;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.fragments.LibraryFragment;
import com.project.kavanmevada.music.service.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.Host;
import stubs.web.WebStandIn;

/** The host's part for the screen tests: sample music, grants, the bound service, web kept local; the app started. */
@Config(qualifiers = "h1200dp")
public abstract class ScreenTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected final Application app = RuntimeEnvironment.getApplication();
    protected MusicService service;
    protected PlayerMainActivity activity;
    protected ActivityController<PlayerMainActivity> controller;

    @Before
    public void host() throws Exception {
        WebStandIn.start();
        Host.install(app, Host.sampleMusic(tmp.newFolder("music")));
        service = Host.musicService(app);
    }

    @After
    public void web() throws Exception {
        WebStandIn.stop();
        PlayerMainActivity.musicSrv = null;
    }

    /** Starts the app; later launches (firstRun false) skip the welcome and the developer message. */
    protected PlayerMainActivity start(boolean firstRun) {
        if (!firstRun) app.getSharedPreferences("settings", 0).edit()
                .putBoolean("first_time", false).putBoolean("dev_message", false).commit();
        controller = Robolectric.buildActivity(PlayerMainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Destroys the activity and builds it again from its saved state, as a rotation does. */
    protected void recreate() {
        activity = controller.recreate().get();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles the main looper until the condition holds, for at most 20 s. */
    protected static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_wrapper);
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The first shown view under root whose text is text, or null. */
    protected static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Waits for a shown view with that text under root (the screen when null) and returns it. */
    protected View shown(View root, final String text) {
        final View in = root != null ? root : activity.getWindow().getDecorView();
        until(() -> withText(in, text) != null);
        return withText(in, text);
    }

    protected View shown(String text) {
        return shown(null, text);
    }

    /** The list row under root that shows text. */
    protected View row(View root, String text) {
        View v = shown(root, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    protected void tapRow(View root, String text) {
        row(root, text).performClick();
        idle();
    }

    protected void tapRow(String text) {
        tapRow(null, text);
    }

    /** Picks item from the popup menu of the row under root that shows text. */
    protected void menu(View root, String text, int item) {
        row(root, text).findViewById(R.id.popup_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    /** Opens the library from Explore's button. */
    protected LibraryFragment library() {
        start(false);
        click(R.id.goto_library_fab_btn);
        return (LibraryFragment) screen();
    }

    /** The view of the library page of that class. */
    protected View page(Class<? extends Fragment> type) {
        for (Fragment f : screen().getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Touches the bottom of the page's fast scroller and returns the letter it shows, or null. */
    protected static String fastScrollToEnd(View page) {
        View scroller = page.findViewById(R.id.fastscroller);
        scroller.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, scroller.getHeight(), 0));
        TextView bubble = page.findViewById(R.id.scroll_indicator);
        return bubble.getVisibility() == View.VISIBLE ? bubble.getText().toString() : null;
    }

    /** A finger drawn across view by dx, dy (a fling). */
    protected static void swipe(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = 200, y = 200;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }
}
