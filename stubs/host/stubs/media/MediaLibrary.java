// Stands in for a device's music library: registers the media provider stand-in (authority "media") over a folder
// of audio files and indexes them, as the media scanner would; then connects the audio device stand-in to them.
package stubs.media;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

import stubs.device.AudioDevice;

public final class MediaLibrary {

    private MediaLibrary() {
    }

    /** Registers the provider for authority "media", indexes folder, connects the audio device and returns the provider. */
    public static MediaProviderStandIn install(Context ctx, File folder) {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        info.name = MediaProviderStandIn.class.getName();
        info.packageName = ctx.getPackageName();
        info.exported = true;
        info.grantUriPermissions = true;
        MediaProviderStandIn provider = Robolectric.buildContentProvider(MediaProviderStandIn.class).create(info).get();
        provider.scan(folder);
        AudioDevice.connect(ctx);
        return provider;
    }
}
