// The host's part, a launcher under Robolectric (README, "Start"): registers the stand-ins (media provider and audio
// device over a music folder, web services), grants what a user would grant, creates MusicService and hands its
// binder to the app's binds (Robolectric runs no service manager; see Host), starts an activity, lets
// it settle, prints the texts on screen and writes a PNG screenshot. Its name keeps it out of `mvn test`.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import elementx.test.musicplayer.activities.TrackInfoFragmentActivity;
import music.data.model.MediaItem;
import stubs.media.SampleAudio;
import stubs.web.WebStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    private static final String START = "com.project.kavanmevada.music.PlayerMainActivity";

    @Test
    public void start() throws Exception {
        // The native graphics code looks up its Java classes on first use; a first use here, on the main thread,
        // keeps that lookup off the app's background tasks, where it can fail and abort the JVM.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        Application app = RuntimeEnvironment.getApplication();
        String dir = System.getProperty("music.dir", "");
        File music = dir.isEmpty()
                ? sample(new File(Environment.getExternalStorageDirectory(), "Music")) : new File(dir);
        Host.install(app, music);
        WebStandIn.start();
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putBoolean("first_time", Boolean.parseBoolean(System.getProperty("first.run", "false"))).commit();
        Host.musicService(app);

        String start = System.getProperty("start.activity", "");
        Class<? extends Activity> type = Class.forName(start.isEmpty() ? START : start).asSubclass(Activity.class);
        Intent intent = new Intent(app, type);
        // Nothing in the app opens the track info screen; its caller would hand it a track.
        if (type == TrackInfoFragmentActivity.class) intent.putExtra("mediaItem", firstSong(app));
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();

        System.out.println("== " + activity.getClass().getName() + " over " + music);
        print(activity.getWindow().getDecorView(), "");
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) print(d.getWindow().getDecorView(), "[dialog] ");
        }
        if (ShadowToast.getLatestToast() != null) System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        File png = new File("target/screen.png");
        screenshot(activity, png);
        System.out.println("== screenshot " + png.getAbsolutePath());
    }

    /** The first song of the indexed library, with the fields of its library row that the track info screen reads. */
    private static MediaItem firstSong(Application app) {
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.SIZE};
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Audio.Media._ID)) {
            c.moveToFirst();
            return new MediaItem(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getLong(4),
                    c.getInt(5), c.getLong(6), c.getString(7), "content://media/external/audio/albumart/" + c.getLong(4),
                    c.getLong(8), c.getLong(9));
        }
    }

    /** Idles the main looper (its clock too) and waits for the AsyncTasks on their real thread pool, a few rounds. */
    private static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int round = 0; round < 12; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            long end = System.currentTimeMillis() + 20000;
            do {
                Thread.sleep(50);
            } while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the text (or hint) of each TextView that shows on screen. */
    private static void print(View view, String prefix) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (text != null && text.length() > 0) System.out.println(prefix + text.toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), prefix);
        }
    }

    /** Draws the activity's window, then each shown dialog's window centred over a dim, as the screen would show. */
    private static void screenshot(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.getWindow().getDecorView();
            if (!d.isShowing() || v.getWidth() == 0) continue;
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((bitmap.getWidth() - v.getWidth()) / 2f, (bitmap.getHeight() - v.getHeight()) / 2f);
            v.draw(canvas);
            canvas.restore();
        }
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A small library of artists that the web stand-in knows: four albums with art, MP3 and FLAC (one of 24 bits). */
    private static File sample(File dir) {
        byte[] blue = Host.png(0xFF2E5C8A), amber = Host.png(0xFFD9822B), green = Host.png(0xFF3C8D5A), plum = Host.png(0xFF7B3F7F);
        String mira = "Mira Solen", copper = "Copper Harbor", choir = "Northwind Choir";
        SampleAudio.write(dir, "glass_orchard.mp3", "Glass Orchard", mira, "Glass Orchard", 1, 2021, 214, blue);
        SampleAudio.write(dir, "paper_moons.flac", "Paper Moons", mira, "Glass Orchard", 2, 2021, 187, blue, 24);
        SampleAudio.write(dir, "late_trains.mp3", "Late Trains", mira, "Glass Orchard", 3, 2021, 243, blue);
        SampleAudio.write(dir, "salt_and_silver.mp3", "Salt and Silver", mira, "Salt and Silver", 1, 2023, 201, plum);
        SampleAudio.write(dir, "low_tide_radio.mp3", "Low Tide Radio", copper, "Low Tide Radio", 1, 2022, 198, amber);
        SampleAudio.write(dir, "harbor_lights.mp3", "Harbor Lights", copper, "Low Tide Radio", 2, 2022, 219, amber);
        SampleAudio.write(dir, "cold_psalms.mp3", "Cold Psalms", choir, "Cold Psalms", 1, 2020, 262, green);
        SampleAudio.write(dir, "snowline.flac", "Snowline", choir, "Cold Psalms", 2, 2020, 241, green);
        return dir;
    }
}
