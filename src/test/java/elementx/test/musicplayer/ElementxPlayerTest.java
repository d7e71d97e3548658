/*
 * Runs the player screen against a real MusicService under Robolectric. Each test installs a
 * four-song sample library, creates the service with its binder handed to the app's binds, and
 * builds MainActivity, then waits until the library list exists. Tests drive the screen through
 * clicks, drags and seek-bar listeners. They check the service and the media controller on one
 * side, and the texts, icons and pager page on the other. Most steps end by idling the main looper
 * so session callbacks reach the views before the asserts.
 */
package elementx.test.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.service.MusicService;

import elementx.bottomsheet.BottomSheetLayout;
import elementx.bottomsheet.BottomSheetState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubs.Host;

/** The elementx player screen on MusicService's media session. Library order: Copper, Glass, Harbor, Salt. */
@RunWith(RobolectricTestRunner.class)
public class ElementxPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MusicService service;
    private ActivityController<MainActivity> screen;
    private MainActivity activity;

    @Before
    public void open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Installation comes first, so the permissions are granted and the library is indexed
        // before the service and the activity are created.
        Host.install(app, Host.sampleMusic(tmp.newFolder("music")));
        // The service is created before the activity, so its binder is already registered when the
        // activity binds.
        service = Host.musicService(app);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        // The browser connects through the main looper; its content comes once the controller is connected.
        for (long end = System.currentTimeMillis() + 10_000; library() == null && System.currentTimeMillis() < end; ) {
            idle(0);
            Thread.sleep(20);
        }
    }

    /**
     * Advances the main looper's clock by ms and runs every task that comes due in that time;
     * idle(0) runs only what is due now.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns the content container's first child as a list; it is null until the library has been
     * added, which is what open() polls for, and a different first child would throw
     * ClassCastException.
     */
    private ListView library() {
        return (ListView) ((ViewGroup) activity.findViewById(R.id.activity_main_content)).getChildAt(0);
    }

    /**
     * Clicks the row with no row view and passes the position as the id too, then idles so the
     * service's change reaches the views; with the library order above, play(1) starts Glass
     * Orchard.
     */
    private void play(int index) {
        library().performItemClick(null, index, index);
        idle(0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /**
     * Gives the resource id that the button's current drawable was loaded from, so tests compare
     * it with R.drawable ids instead of comparing images.
     */
    private int icon(int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private CustomViewPager pager() {
        return activity.findViewById(R.id.viewPager);
    }

    @Test
    public void connectsAndShowsTheLibraryAndTheSheet() {
        assertEquals(View.GONE, activity.findViewById(R.id.loading_logo).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_content).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomSheetLayout).getVisibility());
        assertEquals(4, library().getCount());
    }

    @Test
    public void miniAndFullPlayerFollowTheSession() {
        play(1);
        assertEquals("Glass Orchard", text(R.id.title));
        assertEquals("Mira Solen", text(R.id.description));
        assertNotNull(((ImageView) activity.findViewById(R.id.mini_player_artwork)).getDrawable());
        // The pager holds one page per song and its current page tracks the playing index: 1 for
        // Glass Orchard, then 2 once playNext moves to Harbor Lights.
        assertEquals(4, pager().getAdapter().getCount());
        assertEquals(1, pager().getCurrentItem());
        assertEquals(R.drawable.ic_pause_circle_filled_24px, icon(R.id.btn_control_playpause));
        assertEquals(R.drawable.ic_twotone_pause_24px, icon(R.id.btn_playpause));
        // playNext is called on the service directly, not through the screen, so the title and
        // page can only update through the session's callbacks.
        service.playNext();
        idle(0);
        assertEquals("Harbor Lights", text(R.id.title));
        assertEquals(2, pager().getCurrentItem());
    }

    @Test
    public void aPageDraggedToPlaysAfterThePause() throws Exception {
        play(0);
        pager().beginFakeDrag();
        // A drag to the left of 60% of the page width is past half a page, so the pager settles on
        // the next page, 1.
        pager().fakeDragBy(-pager().getWidth() * 0.6f);
        pager().endFakeDrag();
        idle(0);
        assertEquals(1, pager().getCurrentItem());
        // Right after the page change the service is still on song 0; the switch to the new page's
        // song comes later.
        assertEquals(0, service.getSongIndex());
        // The wait is 1.5 s of wall-clock time before the looper is idled again; after it the
        // service is on song 1 and playing.
        Thread.sleep(1500);
        idle(0);
        assertEquals(1, service.getSongIndex());
        assertTrue(service.isPlaying());
    }

    @Test
    public void theButtonsControlPlayback() {
        play(0);
        click(R.id.btn_control_playpause);
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.ic_play_circle_filled_24px, icon(R.id.btn_control_playpause));
        click(R.id.btn_playpause);
        assertTrue(service.isPlaying());
        click(R.id.btn_control_next);
        assertEquals("Glass Orchard", service.getSong().title);
        // Previous after next goes from Glass Orchard back to Copper Morning, the first song in
        // the list.
        click(R.id.btn_control_previous);
        assertEquals("Copper Morning", service.getSong().title);
        click(R.id.btn_shuffle);
        // Shuffle mode 1 is SHUFFLE_MODE_ALL and 0 is SHUFFLE_MODE_NONE; each click toggles the
        // controller's mode and the service's shuffle flag together.
        assertEquals(1, activity.getMediaControllerCompat().getShuffleMode());
        assertTrue(service.shuffle);
        click(R.id.btn_shuffle);
        assertEquals(0, activity.getMediaControllerCompat().getShuffleMode());
        assertFalse(service.shuffle);
    }

    @Test
    public void aGradientImageFadesFromAbout38PercentDown() {
        elementx.imageview.ImageView view = new elementx.imageview.ImageView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.gradientView, "true").build());
        view.layout(0, 0, 100, 200);
        Paint[] fade = new Paint[1];
        // The canvas overrides only drawPaint and keeps the last paint drawn there, which is the
        // fade paint read below.
        view.draw(new Canvas() {
            @Override
            public void drawPaint(Paint paint) {
                fade[0] = paint;
            }
        });
        // mY0 is the gradient's start y, read by reflection: 75.5 of the 200-pixel height is
        // 37.75%, and the check allows half a pixel either way.
        assertEquals(75.5f, (float) ReflectionHelpers.getField(fade[0].getShader(), "mY0"), 0.5f);
    }

    @Test
    public void theArtworkKeepsItsOutlineWithoutABackground() {
        View art = activity.findViewById(R.id.mini_player_artwork);
        // With the background gone the outline can't come from it, so the view's own provider must
        // still give a rectangle covering the whole 60 by 60 view.
        art.setBackground(null);
        art.layout(0, 0, 60, 60);
        Outline outline = new Outline();
        art.getOutlineProvider().getOutline(art, outline);
        Rect bounds = new Rect();
        assertTrue(outline.getRect(bounds));
        assertEquals(new Rect(0, 0, 60, 60), bounds);
    }

    @Test
    public void anUnreachableImageURLLeavesTheArtwork() throws Exception {
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Records any exception thrown on another thread while the image loads, instead of letting
        // it end the run; port 1 on the loopback address gives a URL that can't be loaded.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            ((elementx.imageview.ImageView) activity.findViewById(R.id.mini_player_artwork))
                    .setImageURL("http://127.0.0.1:1/art.png");
            Thread.sleep(2000);
        } finally {
            // Restores the previous handler even if the call throws, so later tests are
            // unaffected.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash[0]);
    }

    @Test
    public void repeatCyclesAllOneNoneWithItsIcon() {
        play(0);
        click(R.id.btn_repeat);
        // Repeat mode 2 is REPEAT_MODE_ALL, 1 REPEAT_MODE_ONE and 0 REPEAT_MODE_NONE; the
        // service's loop flag is true for all and false for none.
        assertEquals(2, activity.getMediaControllerCompat().getRepeatMode());
        assertTrue(service.loop);
        assertEquals(R.drawable.ic_repeat_24dp, icon(R.id.btn_repeat));
        click(R.id.btn_repeat);
        assertEquals(1, activity.getMediaControllerCompat().getRepeatMode());
        assertEquals(R.drawable.ic_repeat_one_24dp, icon(R.id.btn_repeat));
        click(R.id.btn_repeat);
        assertEquals(0, activity.getMediaControllerCompat().getRepeatMode());
        assertFalse(service.loop);
        assertEquals(R.drawable.ic_repeat_24dp, icon(R.id.btn_repeat));
    }

    @Test
    public void timeLabelsFollowASeekFromTheBar() {
        play(3);
        SeekBar bar = activity.findViewById(R.id.seekBar);
        // Calling the listener with fromUser true acts as a drag of the bar to 4000 ms, and the
        // following second of looper time lets the player and the labels update, hence the 1000 ms
        // tolerance on the position.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 4000, true);
        idle(1000);
        assertEquals(4000, service.getPosition(), 1000);
        assertEquals("0:04 -0:01", text(R.id.progressLabel) + " " + text(R.id.remainLabel));
    }

    @Test
    public void theVolumeBarSetsTheMusicVolume() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        SeekBar bar = activity.findViewById(R.id.volume_seekbar);
        // The bar's range is the music stream's own range, from 0 to the stream's maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        // A progress set from code, not by a touch, is enough to change the stream volume.
        bar.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void backCollapsesAnExpandedSheetFirst() {
        BottomSheetLayout sheet = activity.findViewById(R.id.bottomSheetLayout);
        long t = SystemClock.uptimeMillis();
        // The touch starts 10 px above the sheet's bottom edge and moves up 400 px within 100 ms,
        // which expands the sheet.
        float y = sheet.getHeight() - 10;
        sheet.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        sheet.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y - 400, 0));
        sheet.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y - 400, 0));
        // A second of looper time lets the sheet settle into its new state.
        idle(1000);
        assertEquals(BottomSheetState.STATE_EXPANDED, sheet.getState());
        // The first back only collapses the expanded sheet and leaves the activity open; the
        // second, with the sheet collapsed, finishes the activity.
        activity.onBackPressed();
        idle(1000);
        assertEquals(BottomSheetState.STATE_COLLAPSED, sheet.getState());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void billingConnectsAgainOnEachStart() {
        Object first = activity.getBillingClient();
        assertNotNull(first);
        // Going through pause, stop and start must leave a different billing client object from
        // the first one.
        screen.pause().stop().start();
        assertNotSame(first, activity.getBillingClient());
    }
}
