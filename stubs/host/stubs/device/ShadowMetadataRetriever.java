// Stands in for the device's metadata extractor: Robolectric's MediaMetadataRetriever shadow plus the embedded
// picture, read from the audio file behind the data source (registered by AudioDevice). robolectric.properties
// lists it.
package stubs.device;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.media.MediaProviderStandIn;

@Implements(MediaMetadataRetriever.class)
public class ShadowMetadataRetriever extends ShadowMediaMetadataRetriever {

    static final Map<DataSource, File> FILES = new ConcurrentHashMap<>();

    private DataSource source;

    @Override
    public void setDataSource(DataSource dataSource) {
        super.setDataSource(dataSource);
        source = dataSource;
    }

    @Implementation
    protected byte[] getEmbeddedPicture() {
        File file = source == null ? null : FILES.get(source);
        return file == null ? null : MediaProviderStandIn.embeddedPicture(file);
    }
}
