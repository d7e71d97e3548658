package elementx.media.callback;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.List;

/**
 * A listener of the media controller that MediaCompatActivity holds: told when the controller is
 * connected and of each change the session publishes.
 */
public interface PlayerCallback {

    void onControllerConnected(MediaControllerCompat controller);

    void onMetadataChanged(MediaMetadataCompat metadata, int queueIndex);

    void onPlaybackStateChanged(PlaybackStateCompat state);

    void onQueueChanged(List<MediaSessionCompat.QueueItem> queue);

    void onRepeatModeChanged(int repeatMode);

    void onShuffleModeChanged(int shuffleMode);
}
