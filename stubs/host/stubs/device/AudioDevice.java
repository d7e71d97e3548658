// Stands in for the device's audio decoders: gives Robolectric's MediaPlayer and MediaMetadataRetriever shadows the
// real duration of each file that the media provider stand-in indexed, and its embedded art (read from the file).
package stubs.device;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import stubs.media.MediaProviderStandIn;

public final class AudioDevice {

    private AudioDevice() {
    }

    /** Registers every row of Audio.Media, as its content uri, its file uri and its path. */
    public static void connect(Context ctx) {
        ShadowMetadataRetriever.FILES.clear();
        try (Cursor c = ctx.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA}, null, null, null)) {
            while (c != null && c.moveToNext()) {
                File file = new File(c.getString(1));
                long ms = MediaProviderStandIn.durationMs(file);
                if (ms < 0) continue;
                DataSource[] sources = {
                        DataSource.toDataSource(ctx, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0))),
                        DataSource.toDataSource(ctx, Uri.fromFile(file)),
                        DataSource.toDataSource(file.getAbsolutePath())};
                for (DataSource source : sources) {
                    ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) ms, 0));
                    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
                    ShadowMetadataRetriever.FILES.put(source, file);
                }
            }
        }
    }
}
