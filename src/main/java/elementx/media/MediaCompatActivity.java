package elementx.media;

import android.content.ComponentName;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import b.a.a.l;
import b.a.a.w;

import common.player.callbacks.PlayerCallback;
import common.player.storage.Prefs;

import elementx.media.services.MusicService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MediaCompatActivity extends l implements PlayerCallback {

    public MediaBrowserCompat mediaBrowser;
    public ArrayList<PlayerCallback> callbacks = new ArrayList<>();
    public MediaControllerCompat mediaControllerCompat;

    /**
     * Null is rejected with a NullPointerException; duplicates are kept, so a listener added twice
     * receives every event twice.
     */
    public final boolean addCallback(PlayerCallback callback) {
        if (callback != null) {
            return callbacks.add(callback);
        } else {
            throw null;
        }
    }

    /**
     * Removes only the first matching entry, so a listener added twice stays registered once.
     */
    public final boolean removeCallback(PlayerCallback callback) {
        if (callback != null) {
            return callbacks.remove(callback);
        } else {
            throw null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        addCallback(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // connectionCallback is already set here because field initializers run before any
        // lifecycle method.
        mediaBrowser = new MediaBrowserCompat(this,
                new ComponentName(this, MusicService.class),
                connectionCallback,
                null); // optional Bundle
        MediaBrowserCompat mediaBrowserCompat = mediaBrowser;
        if (mediaBrowserCompat != null) {
            mediaBrowserCompat.a_5.e();
            return;
        } else {
            throw null;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super.onDestroy() runs first; after this, the list is emptied so later controller events
        // reach no listener.
        MediaBrowserCompat mediaBrowserCompat = mediaBrowser;
        if (mediaBrowserCompat != null) {
            if (mediaBrowserCompat.a_5.c()) {
                mediaBrowserCompat = mediaBrowser;
                if (mediaBrowserCompat != null) {
                    mediaBrowserCompat.a("root");
                } else {
                    throw null;
                }
            }

            mediaBrowserCompat = mediaBrowser;
            if (mediaBrowserCompat != null) {
                mediaBrowserCompat.a_5.d();

                callbacks.clear();
                removeCallback(this);
                return;
            }

            throw null;
        } else {
            throw null;
        }
    }

    public final MediaBrowserCompat.b_2 connectionCallback = new MediaBrowserCompat.b_2() {
        // A RemoteException here is rethrown unchecked, so the activity fails instead of running
        // without a controller.
        @Override
        public void a() {
            try {
                MediaCompatActivity.this.setMediaControllerCompat(new MediaControllerCompat(MediaCompatActivity.this, mediaBrowser.a_5.b()));
                MediaCompatActivity contextCompat = MediaCompatActivity.this;
                MediaControllerCompat mediaController = getMediaControllerCompat();
                if (contextCompat instanceof b.e.a.b_2) {
                    contextCompat.a(new MediaControllerCompat.b_2(mediaController));
                }

                // Activity.setMediaController and the android.media.session classes exist only
                // from API 21; passing null clears any previous controller.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    contextCompat.setMediaController(mediaController != null ? new MediaController(contextCompat, (MediaSession.Token)mediaController.b_4.c()) : null);
                }

                mediaController = getMediaControllerCompat();
                if (mediaController != null) {
                    mediaController.a(controllerCallback);
                    // Restore the saved queue and position when the service has none yet
                    if (!MusicService.isRunning()) {
                        List tempQueue = (List)Prefs.get(contextCompat, "playingQueue");
                        if (tempQueue != null) {
                            w.a(mediaController, tempQueue);
                            controllerCallback.a(mediaController.b());
                        }

                        // The index is stored as an Integer and widened to long; with no saved
                        // value the call below is skipped.
                        Integer tempIndex = (Integer)Prefs.get(contextCompat, "queueIndex");
                        Long tmpIndex;
                        if (tempIndex != null) {
                            tmpIndex = (long)tempIndex.intValue();
                        } else {
                            tmpIndex = null;
                        }

                        if (tmpIndex != null) {
                            long progress = tmpIndex;
                            mediaController.d().b(progress);
                        }
                    }

                    // Pushes the controller's current values through the same callback, so
                    // listeners get them right away instead of waiting for the first change.
                    controllerCallback.a(mediaController.a_5.b());
                    controllerCallback.a(mediaController.a());
                    // Listeners are told of the connection last, after the controller is stored,
                    // so getMediaControllerCompat() is not null inside onControllerConnected.
                    // Adding or removing a listener during any of these loops makes the iterator
                    // throw ConcurrentModificationException.
                    Iterator tmpIterator = getCallbacks().iterator();

                    while(tmpIterator.hasNext()) {
                        ((PlayerCallback)tmpIterator.next()).onControllerConnected(mediaController);
                    }

                }
            } catch (RemoteException r) {
                throw new RuntimeException(r);
            }

        }
    };

    public final MediaControllerCompat.a_2 controllerCallback = new MediaControllerCompat.a_2() {
        @Override
        public void a(MediaMetadataCompat metadata) {
            // Null metadata is dropped. Listeners get -1 as the queue index when there is no
            // controller or w.b returns null.
            if (metadata != null) {
                Iterator tmpIterator = getCallbacks().iterator();
                MediaControllerCompat tmpController;
                while(tmpIterator.hasNext()) {
                    PlayerCallback tmp = (PlayerCallback) tmpIterator.next();
                    tmpController = getMediaControllerCompat();
                    Integer tmpIndex = tmpController != null ? w.b(tmpController) : null;
                    int tmpQueueIndex = tmpIndex != null ? tmpIndex : -1;
                    tmp.onMetadataChanged(metadata, tmpQueueIndex);
                }
            }
        }

        @Override
        public void a(android.support.v4.media.session.PlaybackStateCompat state) {

            if (state != null) {
                Iterator tmpIterator = getCallbacks().iterator();

                while(tmpIterator.hasNext()) {
                    PlayerCallback element = (PlayerCallback)tmpIterator.next();
                    element.onPlaybackStateChanged(state);
                }
            }
        }

        @Override
        public void a(List<MediaSessionCompat.QueueItem> queue) {
            if (queue != null) {
                Iterator tmpIterator = getCallbacks().iterator();

                while(tmpIterator.hasNext()) {
                    PlayerCallback element = (PlayerCallback)tmpIterator.next();
                    element.onQueueChanged(queue);
                }
            }
        }

        @Override
        public void a(int repeatMode) {
            Iterator tmpIterator = getCallbacks().iterator();

            while(tmpIterator.hasNext()) {
                PlayerCallback element = (PlayerCallback)tmpIterator.next();
                element.onRepeatModeChanged(repeatMode);
            }

        }

        @Override
        public void b(int shuffleMode) {
            Iterator tmpIterator = getCallbacks().iterator();

            while(tmpIterator.hasNext()) {
                PlayerCallback element = (PlayerCallback)tmpIterator.next();
                element.onShuffleModeChanged(shuffleMode);
            }
        }
    };

    /**
     * These listener methods throw a NullPointerException on a null argument; the rest do nothing.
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
    public void onPlaybackStateChanged(android.support.v4.media.session.PlaybackStateCompat state) {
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
}
