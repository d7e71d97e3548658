// The host's part of running the app under Robolectric, shared by the launcher and the tests: a sample music
// folder, what a user would grant, and the MusicService binding that Android's service manager would make
// (Robolectric's bindService connects with no binder unless it is handed one).
package stubs;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.media.MediaBrowserServiceCompat;

import com.project.kavanmevada.music.service.MusicService;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import stubs.media.MediaLibrary;
import stubs.media.MediaProviderStandIn;
import stubs.media.SampleAudio;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

    private Host() {
    }

    /** Writes a small sample library into dir: two artists, three albums, one 24-bit FLAC; returns dir. */
    public static File sampleMusic(File dir) {
        dir.mkdirs();
        byte[] art = png(0xFF3F51B5);
        SampleAudio.write(dir, "01 Harbor Lights.mp3", "Harbor Lights", "Mira Solen", "Lantern Season", 1, 2016, 5, art);
        SampleAudio.write(dir, "02 Glass Orchard.mp3", "Glass Orchard", "Mira Solen", "Lantern Season", 2, 2016, 4, art);
        SampleAudio.write(dir, "03 Salt and Silver.flac", "Salt and Silver", "Mira Solen", "Evergreen Hours", 1, 2018, 6,
                png(0xFF2E7D32), 24);
        SampleAudio.write(dir, "04 Copper Morning.flac", "Copper Morning", "Copper Harbor", "Tin Roof", 1, 2012, 7, null);
        return dir;
    }

    /** A 64x64 PNG of one colour, as embedded cover art. */
    public static byte[] png(int argb) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, argb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Grants storage and microphone, and installs the media provider and audio device over folder. */
    public static MediaProviderStandIn install(Application app, File folder) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        return MediaLibrary.install(app, folder);
    }

    /**
     * Creates and starts MusicService, and hands its binder to every bindService for it; a media browser's
     * bind (action MediaBrowserService) gets the browser service's binder.
     */
    public static MusicService musicService(Application app) {
        Intent intent = new Intent(app, MusicService.class);
        MusicService service = Robolectric.buildService(MusicService.class, intent).create().startCommand(0, 1).get();
        ComponentName component = new ComponentName(app, MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(intent));
        Intent browse = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(component);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(browse, component, service.onBind(browse));
        return service;
    }
}
