/*
 * Starts MusicService, connects to it through a MediaBrowserCompat and, once connected, builds a
 * MediaControllerCompat from the session token, then relays controller events to every registered
 * PlayerCallback. The browser, the controller and the listener list are shared fields, which the
 * nested callbacks reach through the outer instance. Calls run in order: onCreate connects,
 * onConnected sets the controller, registers controllerCallback, may restore a saved queue and
 * then pushes the current state to listeners, and onDestroy unsubscribes, disconnects and drops
 * the listeners. The activity's own PlayerCallback methods only check for null or do nothing.
 */
package elementx.media;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.project.kavanmevada.music.Extra.DeepFreez;
import com.project.kavanmevada.music.service.MusicService;

import elementx.media.callback.PlayerCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MediaCompatActivity extends AppCompatActivity implements PlayerCallback {

    /**
     * Set in onCreate(Bundle); onDestroy throws NullPointerException if it is still null then.
     */
    public MediaBrowserCompat mediaBrowser;
    /**
     * Listeners are notified in insertion order; a listener that adds or removes listeners during
     * a dispatch breaks the fail-fast iterator with ConcurrentModificationException.
     */
    public ArrayList<PlayerCallback> callbacks = new ArrayList<>();
    /**
     * Stays null until onConnected runs, so readers must handle null.
     */
    public MediaControllerCompat mediaControllerCompat;

    /**
     * Duplicates are not checked, so a listener added twice is notified twice; a null argument
     * throws NullPointerException.
     */
    public final boolean addCallback(PlayerCallback callback) {
        if (callback != null) {
            return callbacks.add(callback);
        } else {
            throw null;
        }
    }

    /**
     * Removes only the first equal entry and returns false when none is present.
     */
    public final boolean removeCallback(PlayerCallback callback) {
        if (callback != null) {
            return callbacks.remove(callback);
        } else {
            throw null;
        }
    }

    /**
     * This overload runs only for activities using persistable state, and it is the one place the
     * activity registers itself as a listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        addCallback(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MusicService needs starting, not only binding, before it plays.
        startService(new Intent(this, MusicService.class));
        // connectionCallback is a field initializer, so it is already set when this runs.
        mediaBrowser = new MediaBrowserCompat(this,
                new ComponentName(this, MusicService.class),
                connectionCallback,
                null); // optional Bundle
        // Connecting is asynchronous; the controller exists only after onConnected fires.
        mediaBrowser.connect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MediaBrowserCompat mediaBrowserCompat = mediaBrowser;
        if (mediaBrowserCompat != null) {
            // Unsubscribing is skipped when the connection never completed.
            if (mediaBrowserCompat.isConnected()) {
                mediaBrowserCompat = mediaBrowser;
                if (mediaBrowserCompat != null) {
                    mediaBrowserCompat.unsubscribe("root");
                } else {
                    throw null;
                }
            }

            mediaBrowserCompat = mediaBrowser;
            if (mediaBrowserCompat != null) {
                mediaBrowserCompat.disconnect();

                // Listeners are dropped after the disconnect, so no further events reach them.
                callbacks.clear();
                removeCallback(this);
                return;
            }

            throw null;
        } else {
            throw null;
        }
    }

    public final MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
                // The session token is only available after the connection completes, which is why
                // the controller is built here.
                MediaCompatActivity.this.setMediaControllerCompat(new MediaControllerCompat(MediaCompatActivity.this, mediaBrowser.getSessionToken()));
                MediaCompatActivity activity = MediaCompatActivity.this;
                MediaControllerCompat mediaController = getMediaControllerCompat();
                // Attaching the controller lets code reach it through
                // MediaControllerCompat.getMediaController(activity).
                MediaControllerCompat.setMediaController(activity, mediaController);

                mediaController = getMediaControllerCompat();
                if (mediaController != null) {
                    // Registration comes before the manual pushes below, so later session changes
                    // are also delivered.
                    mediaController.registerCallback(controllerCallback);
                    // Restore the saved queue and position when the service has none yet
                    if (!MusicService.isRunning()) {
                        List tempQueue = DeepFreez.retrive_playlist_state(activity);
                        if (tempQueue != null) {
                            Controllers.setQueue(mediaController, tempQueue);
                            // The queue is sent to listeners at once rather than waiting for a
                            // session event.
                            controllerCallback.onQueueChanged(mediaController.getQueue());
                        }

                        // The index is stored as an Integer and widened to long.
                        Integer tempIndex = DeepFreez.retrive_playlist_pos(activity);
                        Long tmpIndex;
                        if (tempIndex != null) {
                            // For example, a stored 3 becomes 3L, which skipToQueueItem takes as
                            // the queue item id.
                            tmpIndex = (long)tempIndex.intValue();
                        } else {
                            tmpIndex = null;
                        }

                        if (tmpIndex != null) {
                            mediaController.getTransportControls().skipToQueueItem(tmpIndex);
                        }
                    }

                    // These pushes give listeners the current state at once; a null metadata or
                    // state is dropped by the null checks in controllerCallback.
                    controllerCallback.onMetadataChanged(mediaController.getMetadata());
                    controllerCallback.onPlaybackStateChanged(mediaController.getPlaybackState());
                    // onControllerConnected fires last, after listeners have already received
                    // metadata and playback state.
                    Iterator tmpIterator = getCallbacks().iterator();

                    while(tmpIterator.hasNext()) {
                        ((PlayerCallback)tmpIterator.next()).onControllerConnected(mediaController);
                    }

                }

        }
    };

    /**
     * Each override forwards the session event to every listener in the list.
     */
    public final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // Null metadata is dropped. Listeners get -1 as the queue index when there is no
            // controller or no queue position.
            if (metadata != null) {
                Iterator tmpIterator = getCallbacks().iterator();
                MediaControllerCompat tmpController;
                while(tmpIterator.hasNext()) {
                    PlayerCallback callback = (PlayerCallback) tmpIterator.next();
                    tmpController = getMediaControllerCompat();
                    // The position is recomputed for each listener; with no controller or no
                    // position, for example, listeners get -1.
                    Integer tmpIndex = tmpController != null ? Controllers.queuePosition(tmpController) : null;
                    int tmpQueueIndex = tmpIndex != null ? tmpIndex : -1;
                    callback.onMetadataChanged(metadata, tmpQueueIndex);
                }
            }
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {

            if (state != null) {
                Iterator tmpIterator = getCallbacks().iterator();

                while(tmpIterator.hasNext()) {
                    PlayerCallback callback = (PlayerCallback)tmpIterator.next();
                    callback.onPlaybackStateChanged(state);
                }
            }
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            if (queue != null) {
                Iterator tmpIterator = getCallbacks().iterator();

                while(tmpIterator.hasNext()) {
                    PlayerCallback callback = (PlayerCallback)tmpIterator.next();
                    callback.onQueueChanged(queue);
                }
            }
        }

        // Repeat and shuffle modes are ints, so they are forwarded with no null check.
        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Iterator tmpIterator = getCallbacks().iterator();

            while(tmpIterator.hasNext()) {
                PlayerCallback callback = (PlayerCallback)tmpIterator.next();
                callback.onRepeatModeChanged(repeatMode);
            }

        }

        @Override
        public void onShuffleModeChanged(int shuffleMode) {
            Iterator tmpIterator = getCallbacks().iterator();

            while(tmpIterator.hasNext()) {
                PlayerCallback callback = (PlayerCallback)tmpIterator.next();
                callback.onShuffleModeChanged(shuffleMode);
            }
        }
    };

    /**
     * These defaults only reject null arguments with NullPointerException and do nothing else.
     */
    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata, int queueIndex) {
        if (metadata == null) {
            throw null;
        }
    }


    @Override
    public void onControllerConnected(MediaControllerCompat controller) {
        if (controller == null) {
            throw null;
        }
    }

    @Override
    public void onShuffleModeChanged(int shuffleMode) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        if (state == null) {
            throw null;
        }
    }

    public final MediaControllerCompat getMediaControllerCompat() {
        return mediaControllerCompat;
    }

    public final void setMediaControllerCompat(MediaControllerCompat controller) {
        mediaControllerCompat = controller;
    }

    public final ArrayList<PlayerCallback> getCallbacks() {
        return callbacks;
    }

    /**
     * commit() schedules the transaction, so the fragment is not attached when this returns.
     */
    public void addFragment(int containerId, Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag).commit();
    }
}
