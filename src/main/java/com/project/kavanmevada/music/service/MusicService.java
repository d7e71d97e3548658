/*
 * Plays a list of songs from the device's media store with two MediaPlayer instances: a current
 * player, and an on-deck player that prepares asynchronously. When the on-deck player is ready,
 * onPrepared either promotes and starts it, or chains it behind the current player. onCompletion
 * advances through the list. Control comes from a media session, notification broadcasts and bound
 * screens, and all of them end in playTrack, go, pausePlayer or seek. Each change is published to
 * the session and broadcast. The list and position are persisted through DeepFreez. Shuffle works
 * on a copy of an unshuffled backup, and audio effects are attached to each new player's audio
 * session.
 */
package com.project.kavanmevada.music.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.EnvironmentalReverb;
import android.media.audiofx.Equalizer;
import android.media.audiofx.NoiseSuppressor;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.widget.Toast;

import androidx.media.MediaBrowserServiceCompat;

import com.project.kavanmevada.music.Extra.DeepFreez;
import com.project.kavanmevada.music.Notifications;
import com.project.kavanmevada.music.PlayerMainActivity;
import com.project.kavanmevada.music.PlayerUtils;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.audio_settings.AudioEqualizer;
import com.project.kavanmevada.music.models.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class MusicService extends MediaBrowserServiceCompat implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener {

    /**
     * shuffle is true while songs holds a shuffled copy of songsBackUp. When loop is set,
     * completing the last track moves on to the first one instead of stopping.
     */
    public boolean shuffle = false;
    public boolean loop = false;
    AudioManager am;
    private ArrayList<Song> songs;
    /**
     * Holds the list in the order setList received it; turning shuffle on or off rebuilds songs
     * from this copy.
     */
    private ArrayList<Song> songsBackUp = new ArrayList<>();
    /**
     * The trackIndex saved when shuffle was turned on, restored when it is turned off; -1 until
     * shuffle is first used.
     */
    private int songIndexBackUp = -1;
    /**
     * Set from the result of go()'s focus request and cleared by pausePlayer, so focus is
     * requested again only after a pause.
     */
    private boolean haveAudioFocus=false;
    private MediaSessionCompat mediaSession;
    private MediaSessionManager mediaSessionManager;
    /**
     * Assigned only in onStartCommand; setloop, loopOFF and tellTheWorld use it.
     */
    private Context context;

    /**
     * The player that is playing or can be started; null while nothing is prepared or after
     * resetToInitialState.
     */
    MediaPlayer currentTrackPlayer;

    /**
     * A player still preparing: with no current player, it is the track to start; otherwise it is
     * the next track, to be chained behind the current one.
     */
    private MediaPlayer onDeckTrackPlayer;
    private boolean deferredGo;
    /**
     * Seek target in milliseconds kept while no current player exists; -1 means none. It is
     * applied when the on-deck player is promoted.
     */
    private int deferredPosition;

    /**
     * Index into songs of the selected track; -1 after setTrack receives an index outside the
     * list.
     */
    private int trackIndex;
    private static final int NOTIFY_ID = 1;

    String TAG = "MusicService.class";
    /**
     * Status that go() broadcasts the next time it starts a player; null makes go() use "RESUME",
     * and go() clears it after each start.
     */
    private String PLAYING_STATUS = null;


    /**
     * Passed to the notification task; playTrack and onCompletion set it back to false.
     */
    Boolean isSwipePlay = false;
    Runnable crossFadeRunnable= new Runnable() {
        @Override
        public void run() {

        }
    };

    /**
     * Marks the service as started, so isRunning() can tell a started service from one that is
     * only bound.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        context = getApplicationContext();
        running = true;
        return super.onStartCommand(intent, flags, startId);
    }

    /** The command of the media session that replaces the list (EXTRA_QUEUE: an ArrayList of songs). */
    public static final String COMMAND_SET_QUEUE = "setQueue";
    public static final String EXTRA_QUEUE = "queue";
    /**
     * Set only by onStartCommand; nothing in this class sets it back to false.
     */
    private static boolean running = false;
    private Song publishedSong;

    /** Whether the service has been started, not only bound. */
    public static boolean isRunning() {
        return running;
    }

    /**
     * The media session's controls call the playback methods. Queue item ids are list indexes.
     */
    private class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            go();
        }

        @Override
        public void onPause() {
            pausePlayer();
        }

        @Override
        public void onSkipToNext() {
            playNext();
        }

        @Override
        public void onSkipToPrevious() {
            playPrev();
        }

        @Override
        public void onSkipToQueueItem(long id) {
            playTrack((int) id);
        }

        @Override
        public void onSeekTo(long pos) {
            seek((int) pos);
        }

        @Override
        public void onSetRepeatMode(int repeatMode) {
            // The player repeats the whole list or nothing; repeat-one also repeats the list.
            if (repeatMode == PlaybackStateCompat.REPEAT_MODE_NONE) loopOFF();
            else setloop();
            mediaSession.setRepeatMode(repeatMode);
        }

        @Override
        public void onSetShuffleMode(int shuffleMode) {
            // setShuffle toggles, so it is called only when the mode differs from the player's.
            if ((shuffleMode != PlaybackStateCompat.SHUFFLE_MODE_NONE) != shuffle) setShuffle();
            mediaSession.setShuffleMode(shuffleMode);
        }

        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            if (COMMAND_SET_QUEUE.equals(command))
                setList((ArrayList<Song>) extras.getSerializable(EXTRA_QUEUE));
        }
    }

    /** Publishes the list as the session's queue, each song with its index as id. */
    private void publishQueue() {
        // A null list publishes an empty queue. Item ids are positions, so the queue must be
        // published again after every reorder.
        ArrayList<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        for (int i = 0; songs != null && i < songs.size(); i++) {
            Song song = songs.get(i);
            queue.add(new MediaSessionCompat.QueueItem(new MediaDescriptionCompat.Builder()
                    .setMediaId(String.valueOf(song.id)).setTitle(song.title).setSubtitle(song.artistName)
                    .build(), i));
        }
        mediaSession.setQueue(queue);
    }

    /**
     * Publishes the current song, with the art embedded in its file, and the playback state. The
     * metadata is built again only when the song changes.
     */
    private void publish() {
        Song song = getSong();
        // Compared by reference, so the metadata and art are rebuilt only when getSong returns a
        // different Song object, not on every state change.
        if (song != null && song != publishedSong) {
            publishedSong = song;
            Bitmap art = null;
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // The art is read from the file behind the song's media-store content URI; any
                // failure is logged and leaves the art null.
                retriever.setDataSource(getApplicationContext(), ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.id));
                byte[] picture = retriever.getEmbeddedPicture();
                if (picture != null)
                    art = PlayerUtils.decodeSampledBitmapFromBytes(picture, 512, 512);
            } catch (Exception e) {
                Log.d(TAG, "No art for song " + song.id);
            }
            mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(song.id))
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.title)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song.artistName)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, song.albumName)
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, song.artistName)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, song.duration)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, art)
                    .build());
        }
        // The state is rebuilt on each call, with trackIndex as the active queue item and the
        // player's position at speed 1, or position 0 when no player exists.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActiveQueueItemId(trackIndex)
                .setState(isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED,
                        getPosition(), 1f)
                .build());
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Any client package is given the same root; onLoadChildren answers every parent id with
        // an empty list.
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The screens read the library through the loaders; the root lists nothing.
        result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
    }




    /**
     * Handed to the app's own screens by onBind; getService() gives them direct access to this
     * instance.
     */
    private IBinder musicBind = new musicBind();

    /**
     * Full and transient focus losses both pause the player, and pausePlayer gives focus up. A
     * duckable loss only lowers the volume to a quarter, and regaining focus restores full volume.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {

                pausePlayer();

            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {

                pausePlayer();

            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                // getPlayer returns null when no current player exists, hence the checks before
                // the volume is set.
                if (getPlayer()!=null)
                    getPlayer().setVolume(0.25f, 0.25f);


            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {

                if (getPlayer()!=null)
                    getPlayer().setVolume(1.0f, 1.0f);

            }
        }
    };

    BroadcastReceiver mPlaybackReceiver;

    @Override
    public void onCreate() {

        // The session is created before setList, because setList publishes the queue and playback
        // state to it.
        mediaSession = new MediaSessionCompat(this, TAG);
        mediaSession.setCallback(new SessionCallback());
        // Restores the saved list, then the saved position. setList leaves trackIndex alone, so it
        // is read afterwards and applied with setTrack.
        setList(DeepFreez.retrive_playlist_state(getApplicationContext()));
        trackIndex = DeepFreez.retrive_playlist_pos(getApplicationContext());

        // setTrack prepares the saved track, and onPrepared starts it once it is ready.
        if(trackIndex>=0 && songs!=null)
            setTrack(trackIndex);

        sendBroadcast(new Intent().setAction("music.service.broadcast").putExtra("ACTION", "STARTED"));
        IntentFilter filter = new IntentFilter();
        filter.addAction("music.notification.broadcast");
        mPlaybackReceiver = new PlaybackReceiver();

        Log.d(TAG, "Service Created");

        // The receiver handles the notification's NEXT, PLAY and BACK actions for the life of the
        // service; onDestroy unregisters it.
        registerReceiver(mPlaybackReceiver, filter);


        am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        currentTrackPlayer = null;
        onDeckTrackPlayer = null;
        deferredPosition = -1;
        deferredGo = false;
        Log.d(TAG, "deferredGo = false");

        // setSessionToken relies on state that super.onCreate sets up, so it has to come after
        // that call.
        super.onCreate();
        setSessionToken(mediaSession.getSessionToken());
        mediaSession.setActive(true);
    }




    public class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == "music.notification.broadcast") {
                String action = intent.getStringExtra("ACTION");
                if (action != null) {
                    switch (action) {
                        case "NEXT":
                            playNext();
                            break;
                        case "PLAY":
                            // PLAY acts as a toggle: it pauses a playing player and otherwise
                            // calls go().
                            if (isPng())
                                pausePlayer();
                            else go();
                            break;
                        case "BACK":
                            playPrev();
                            break;
                    }
                }
            }
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // A media browser gets the session; the app's own screens get the service itself.
        if (SERVICE_INTERFACE.equals(intent.getAction()))
            return super.onBind(intent);
        return musicBind;
    }

    @Override
    public boolean onUnbind(Intent intent){
        return super.onUnbind(intent);
    }


    /**
     * Returns -1 when no current player exists, so callers get no session id until a track has
     * been promoted.
     */
    public int getAudioSessionID() {
        if(currentTrackPlayer != null)
            return currentTrackPlayer.getAudioSessionId();
        else
            return -1;
    }



    /**
     * Returns null for a missing list or an index outside it, such as the -1 that setTrack leaves
     * after a bad index.
     */
    public Song getSong() {
        if ((songs!=null)&&(trackIndex>=0)&&(songs.size()>trackIndex))return songs.get(trackIndex);
        return null;
    }

    /**
     * Has no bounds check: a null list or a bad index throws.
     */
    public Song getSongFromIndex(int index) {
        return songs.get(index);
    }


    /**
     * Every player created by initTrackPlayer reports here, so the player passed in is compared
     * with both fields to decide what its readiness means.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onPrepared() entry.");
        if (currentTrackPlayer==mediaPlayer) {
            Log.d(TAG, "onPrepared() Unexpected event on currentTrackPlayer");
            return;
        }
        if (onDeckTrackPlayer==mediaPlayer) {
            // No current player yet: promote the on-deck player and start it.
            if (currentTrackPlayer==null) {
                currentTrackPlayer=onDeckTrackPlayer;
                onDeckTrackPlayer = null;

                // A deferred position of 0 or -1 leaves the player at its start; the field is
                // cleared in either case, so it applies only once.
                if (deferredPosition>0) {
                    currentTrackPlayer.seekTo(deferredPosition);
                }
                deferredPosition=-1;
                // Promotion always starts playback. go() broadcasts any pending PLAYING_STATUS,
                // for example "NEXT" set by playNext.
                go();

                // Setup the track to follow.
                int ondeckid = nextTrackIndex();
                // Example: with 3 songs and trackIndex 2, nextTrackIndex gives 0, so the first
                // song is prepared to follow. Since a current player now exists, its readiness
                // takes the chaining branch below.
                onDeckTrackPlayer=prepareTrack(ondeckid);
            } else {
                Log.d(TAG, "setNextMediaPlayer");
                try {
                    // Lets the platform start the on-deck player as soon as the current one
                    // finishes.
                    currentTrackPlayer.setNextMediaPlayer(onDeckTrackPlayer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onCompletion() entry.");
        // Nothing happens unless the current player reports a position above zero.
        if ((currentTrackPlayer!=null) && (currentTrackPlayer.getCurrentPosition() > 0)) {
            currentTrackPlayer.reset();
            currentTrackPlayer.release();
            // Give up ownership of the completed media player.
            currentTrackPlayer=onDeckTrackPlayer;
            onDeckTrackPlayer = null;
            if (currentTrackPlayer!=null) {
                Log.d(TAG, "onCompletion() next track prepared, starting immediately.");
                // trackIndex still points at the finished track. Example: with 4 songs, trackIndex
                // 3 and loop off, playback stops and both players are released. If no on-deck
                // player was ready, current becomes null and nothing further runs.
                if ((trackIndex>= songs.size()-1) &&!loop) {
                    // End of the list without looping: stop.
                    resetToInitialState();
                    return;
                }else {
                    // setTrack releases both players and prepares the next index afresh. Its
                    // onPrepared starts it, and go() then broadcasts this "NEXT".
                    PLAYING_STATUS = "NEXT";
                    setTrack(nextTrackIndex());
                    isSwipePlay=false;
                }

            }
        }
    }

    /** The session publishes the position that a seek reached. */
    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        publish();
    }

    /**
     * Releases the current and on-deck players.
     */
    private void resetToInitialState() {
        // Synchronized with isPlaying, getPosition and getDuration, so they never read a player
        // during its release.
        synchronized (this) {
            if (currentTrackPlayer!=null) {
                currentTrackPlayer.release();
                currentTrackPlayer=null;
            }
            if (onDeckTrackPlayer!=null) {
                onDeckTrackPlayer.release();
                onDeckTrackPlayer=null;
            }

        }
        // Publishes the now-empty state: paused, at position 0.
        publish();
    }

    /**
     * Prepares a media player for the given track asynchronously. onPrepared(player) will be
     * called once it is ready.
     */
    private MediaPlayer prepareTrack(int ondeckid) {
        // Effects are attached before the data source is set, so they exist before the player
        // starts.
        MediaPlayer ondeckPlayer=initTrackPlayer();
        // Effects are attached to the session of the player created here.
        initAudioPassthrough(ondeckPlayer.getAudioSessionId());
        equaliseAudio(ondeckPlayer.getAudioSessionId());

        try {
            // A null list or a bad index, such as -1 reaching go(), throws here. The catch
            // releases the player and returns null.
            long songId = songs.get(ondeckid).id;
            Uri trackUri = ContentUris.withAppendedId(
                    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    songId);

            ondeckPlayer.setDataSource(getApplicationContext(), trackUri);
        } catch (Exception e) {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
            ondeckPlayer.release();
            return null;
        }

        // Returns at once; onPrepared, or onError if preparation fails, follows later on the
        // listener.
        ondeckPlayer.prepareAsync();
        return ondeckPlayer;
    }

    private MediaPlayer initTrackPlayer() {
        Log.d(TAG, "initTrackPlayer() entry.");

        // Set up the media player
        MediaPlayer workingPlayer = new MediaPlayer();

        // A partial wake lock keeps the CPU running during playback with the screen off.
        workingPlayer.setWakeMode(getApplicationContext(),
                PowerManager.PARTIAL_WAKE_LOCK);
        workingPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // All four listeners point back at this service; the callbacks compare the player they are
        // given with the two player fields.
        workingPlayer.setOnPreparedListener(this);
        workingPlayer.setOnCompletionListener(this);
        workingPlayer.setOnErrorListener(this);
        workingPlayer.setOnSeekCompleteListener(this);
        return workingPlayer;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        PLAYING_STATUS = "ERROR";
        Log.d(TAG, "onError(what=" + what + ", extra=" + extra + ") entry.");
        resetToInitialState();
        return false;
    }

    public static boolean hasEqualizer(UUID type) {

        // Scans every effect the device offers for a matching type UUID; it is used for the
        // virtualizer and reverb types as well as the equalizer.
        AudioEffect.Descriptor[] effects = AudioEffect.queryEffects();
        // Is an effect of this type available?
        for (AudioEffect.Descriptor effect : effects) {
            if (type.equals(effect.type)) {
                return true;
            }
        }
        return false;
    }


    Virtualizer virtualizer=null;
    Equalizer eq = null;
    PresetReverb reverb = null;
    EnvironmentalReverb Ereverb = null;
    NoiseSuppressor ns = null;
    /**
     * Creates a noise suppressor, virtualizer, equalizer and preset reverb on the given session,
     * each in its own try so one failure does not stop the rest.
     */
    private void initAudioPassthrough(int SESSION_ID) {
        // With no current player, the effects made before belong to a released player, so they
        // are released before new ones replace them. A playing track keeps its own.
        if (currentTrackPlayer == null) {
            if (ns != null) ns.release();
            if (virtualizer != null) virtualizer.release();
            if (eq != null) eq.release();
            if (reverb != null) reverb.release();
            ns = null; virtualizer = null; eq = null; reverb = null;
        }
        try {
            if (NoiseSuppressor.isAvailable()) {
                ns = NoiseSuppressor.create(SESSION_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (hasEqualizer(AudioEffect.EFFECT_TYPE_VIRTUALIZER))
                virtualizer = new Virtualizer(0,SESSION_ID);

        } catch (Exception e) {
            try {
                // If attaching to the player's session throws, the effect is created on session 0,
                // the global output mix.
                virtualizer = new Virtualizer(0, 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        try {
            if (hasEqualizer(AudioEffect.EFFECT_TYPE_EQUALIZER))
                eq = new Equalizer(0, SESSION_ID);
        } catch (Exception e) {
            try {
                eq = new Equalizer(0, 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        try {
            if (hasEqualizer(AudioEffect.EFFECT_TYPE_PRESET_REVERB))
                reverb = new PresetReverb(0,SESSION_ID);

        }  catch (Exception e) {
            try {
                reverb = new PresetReverb(0, 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    public void equaliseAudio(int SESSION_ID) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("audio_settings", Context.MODE_PRIVATE);
        // ca_plus_mode defaults to false, so without the preference the effects are disabled and
        // the system effects engaged.
        boolean ca_plus_mode = pref.getBoolean("ca_plus_mode",false);

        if(ca_plus_mode) {
            AudioEqualizer.disengageSystemEffects(getApplicationContext(), SESSION_ID);
            try {
                // Each effect is set in its own try: an effect that is null, or that the device
                // rejects, throws, and the exception is only printed.
                ns.setEnabled(true);
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                // Virtualizer strength runs from 0 to 1000, so 300 is under a third of full
                // strength.
                virtualizer.setStrength((short) 300);
                virtualizer.setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }


                try {
                    reverb.setPreset(PresetReverb.PRESET_SMALLROOM);
                    reverb.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Levels are in millibels, so band 0 is cut by 10 dB and band 4 by 6 dB. A
                    // device with fewer bands throws at the first missing band, which skips the
                    // later bands and the enable call.
                    eq.setBandLevel((short) 0, (short) -1000);
                    eq.setBandLevel((short) 1, (short) -90);
                    eq.setBandLevel((short) 2, (short) 0);
                    eq.setBandLevel((short) 3, (short) -20);
                    eq.setBandLevel((short) 4, (short) -600);
                    eq.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

        }else{
            // The noise suppressor is left as it is; only the other three effects are switched
            // off.
            if(virtualizer!=null)
                virtualizer.setEnabled(false);
            if(eq!=null)
                eq.setEnabled(false);
            if(reverb!=null)
                reverb.setEnabled(false);

            AudioEqualizer.engageSystemEffects(getApplicationContext(), SESSION_ID);
        }
    }

    private void setupForegroundNotification() {
        // Tapping the notification opens the player screen.
        Intent intent = new Intent(this, PlayerMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder notificationBuilder = new Notification.Builder(this);
        notificationBuilder.setContentIntent(pendingIntent).setSmallIcon(R.drawable.ic_logo_contrast)
                .setOngoing(true);
        if (currentTrackPlayer != null) {
            // Reached only with a current player, which requires trackIndex to be a valid index
            // into songs.
            Song song = songs.get(getSongIndex());
            String title = song.title;
            String album_name = song.albumName;
            notificationBuilder.setTicker(title).setContentTitle(song.artistName)
                    .setContentText(title);
            // The album is added as subtext only when its name differs from the title.
            if(title.compareTo(album_name)!=0)
                notificationBuilder.setSubText(album_name);
        }
        startForeground(NOTIFY_ID, notificationBuilder.build());
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Releases both players and removes the foreground notification before the service stops
        // itself.
        resetToInitialState();
        stopForeground(true);
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Service Stopped");

        if (mPlaybackReceiver != null)
            unregisterReceiver(mPlaybackReceiver);

        SharedPreferences pref = getApplicationContext().getSharedPreferences("library_settings",MODE_PRIVATE);
        // Sets the library's "current_page" setting back to 0.
        pref.edit().putInt("current_page",0).apply();


        sendBroadcast(new Intent().setAction("music.service.broadcast").putExtra("ACTION", "STOPED"));
        // Ends the whole app process right after the "STOPED" broadcast.
        System.exit(1);
    }

    public void setList(ArrayList<Song> theSongs) {
        // Both players are released first; the new list does not change trackIndex, so the caller
        // chooses the track with setTrack or playTrack.
        resetToInitialState();

        songs = theSongs;
        shuffle = false;
        // shuffle has just been set to false, so the backup is taken whenever the list is
        // non-null. A null list keeps the previous backup.
        if (shuffle==false && songs !=null) {
            songsBackUp = new ArrayList<>();
            songsBackUp.addAll(songs);
            System.out.println("Shuffle state: Backing Up...");
        } else {
            shuffle = false;
        }

        // Saved so that onCreate can restore the list in a later run.
        DeepFreez.store_playlist_state(getApplicationContext(),songs);
        publishQueue();
    }

    public class musicBind extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }


    public void shuffleOFF() {
        shuffle = false;
    }



    public void setShuffle() {

        // Toggles shuffle and reloads playback: turning it off restores the backup order and the
        // saved index, while turning it on shuffles a fresh copy and starts from index 0. Either
        // way setTrack prepares a track, and onPrepared then starts it.
        if (shuffle) {
            shuffle = false;
            songs = new ArrayList<>();
            songs.addAll(songsBackUp);
            trackIndex = songIndexBackUp;
            setTrack(trackIndex);
        } else {
            // Saves the index in the unshuffled order, so turning shuffle off returns to the same
            // song.
            songIndexBackUp = trackIndex;
            trackIndex = 0;
            shuffle = true;
            songs = new ArrayList<>();
            songs.addAll(songsBackUp);
            Collections.shuffle(songs);
            Collections.shuffle(songs);
            setTrack(trackIndex);
        }
        // Queue ids are positions, so the reordered list is persisted and published again.
        DeepFreez.store_playlist_state(getApplicationContext(),songs);
        publishQueue();
    }


    public void setSwipePlay(boolean play) {
        isSwipePlay = play;
    }


    public void setTrack(int songIndex) {
        Log.d(TAG, "setTrack(" + songIndex + ") entry.");
        // songs must be non-null. A valid index releases both players and prepares the new track.
        // Example: with 3 songs, setTrack(3) sets trackIndex to -1 and prepares nothing.
        if ((songIndex >= 0) && (songIndex < songs.size())) {
            trackIndex=songIndex;
            // Stop current player
            resetToInitialState();
            // Setup the new player
            deferredGo = false;
            Log.d(TAG, "deferredGo = false");
            onDeckTrackPlayer=prepareTrack(songIndex);
        } else {
            trackIndex = -1;
            Log.d(TAG, "setTrack(" + songIndex + ") index out of bounds, max=" + songs.size());
        }


        // The argument is stored even when it was out of range; onCreate applies a saved index
        // only when it is 0 or more.
        DeepFreez.store_playlist_pos(getApplicationContext(),songIndex);
        publish();

    }

    public int getSongIndex() {
        return trackIndex;
    }

    public int getPosn() {
        return getPosition();
    }


    public int getDur() {
        return getDuration();
    }


    public boolean isPlaying() {
        // Returns false when no current player exists, including while a track is still preparing.
        synchronized (this) {
            if (currentTrackPlayer==null) {
                return false;
            }
            return currentTrackPlayer.isPlaying();
        }
    }

    /**
     * True once a player has been promoted, even if it is paused.
     */
    synchronized public boolean hasTrack() {
        if (currentTrackPlayer==null)
            return false;
        return true;
    }

    public void pausePlayer() {
        Log.d(TAG, "pausePlayer() entry.");
        if (currentTrackPlayer!=null) {
            currentTrackPlayer.pause();

            // Focus is given up on each pause, so the next go() has to request it again.
            if (haveAudioFocus){
                am.abandonAudioFocus(afChangeListener);
                haveAudioFocus = false;
            }

            PLAYING_STATUS = "PAUSE";
            tellTheWorld(PLAYING_STATUS);
            PLAYING_STATUS = null;
        }
    }



    public void seek(int posn) {
        Log.d(TAG, "seek(" + posn + ") entry.");
        if (currentTrackPlayer!=null) {
            currentTrackPlayer.seekTo(posn);
        } else {
            // Kept until onPrepared promotes a player and seeks it there.
            deferredPosition=posn;
            Log.d(TAG, "seek() deferredPosition set to " + posn);
        }
        publish();
    }

    public void go() {
        synchronized (this) {
            Log.d(TAG, "go() entry.");

            // If focus is refused, neither branch below runs and go() does nothing.
            if (!haveAudioFocus) {
                int requestResult;
                requestResult = am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                haveAudioFocus = (requestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
            }

            if (haveAudioFocus) {

                if (currentTrackPlayer!=null) {
                    deferredGo = false;
                    Log.d(TAG, "deferredGo = false");
                    if (PLAYING_STATUS==null)
                        PLAYING_STATUS = "RESUME";

                    currentTrackPlayer.start();
                    tellTheWorld(PLAYING_STATUS);
                    PLAYING_STATUS = null;

                } else {
                    // trackIndex must be valid here; otherwise prepareTrack returns null and
                    // nothing starts.
                    deferredGo = true;
                    Log.d(TAG, "deferredGo = true");
                    // No player yet: prepare the current track; onPrepared() starts it. A player
                    // still preparing from setTrack is released first.
                    if (onDeckTrackPlayer != null)
                        onDeckTrackPlayer.release();
                    onDeckTrackPlayer=prepareTrack(trackIndex);
                }
            }
        }
    }

    public void setloop() {
        loop = true;
        Toast.makeText(context, "Loop On", Toast.LENGTH_SHORT).show();
    }

    public void loopOFF() {
        loop = false;
        Toast.makeText(context, "Loop Off", Toast.LENGTH_SHORT).show();
    }



    private void tellTheWorld(String status) {
        // Statuses are matched by reference, so only the literals this class assigns send a
        // broadcast; any other status still refreshes the notification and the session.
        if (status == "RESUME") {
            context.sendBroadcast(new Intent().setAction("music.playback.broadcast").putExtra("status", "RESUME"));
        } else if (status == "PAUSE") {
            context.sendBroadcast(new Intent().setAction("music.playback.broadcast").putExtra("status", "PAUSE"));
        } else if (status == "NEXT") {
            context.sendBroadcast(new Intent().setAction("music.playback.broadcast").putExtra("status", "NEXT"));
        } else if (status == "PREV") {
            context.sendBroadcast(new Intent().setAction("music.playback.broadcast").putExtra("status", "PREV"));
        }

        // The notification is rebuilt on a pool thread with the current song and play state.
        new Notifications.getBackgroundNotification(getApplicationContext(), getSong(), isPlaying(), isSwipePlay,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        publish();
    }

    public int getPosition() {
        synchronized (this) {
            if (currentTrackPlayer==null) {
                Log.d(TAG, "getPosition() not playing?");
                return 0;
            }
            return currentTrackPlayer.getCurrentPosition();
        }
    }

    public int getDuration() {
        synchronized (this) {
            if (currentTrackPlayer==null) {
                Log.d(TAG, "getDuration() not playing?");
                return 0;
            }
            return currentTrackPlayer.getDuration();
        }
    }



    public Boolean isPng()
    {
        return isPlaying();
    }

    public int nextTrackIndex() {
        // Wraps to the start: with 5 songs, index 4 gives 0. An empty list also gives 0.
        return (trackIndex+1>= songs.size() ? 0 : trackIndex+1);
    }

    public int prevTrackIndex() {
        // Wraps to the end: with 5 songs, index 0 gives 4. An empty list gives -1.
        return(trackIndex-1 < 0 ? songs.size()-1 : trackIndex-1);
    }

    public void playNext() {
        synchronized (this) {
            Log.d(TAG, "playNext() entry.");
            playTrack(nextTrackIndex());
            // Set after playTrack: preparation finishes only after this method returns, and go(),
            // called from onPrepared, then broadcasts "NEXT".
            PLAYING_STATUS = "NEXT";
        }
    }

    public void playPrev() {
        synchronized (this) {
            Log.d(TAG, "playPrev() entry.");
            playTrack(prevTrackIndex());
            PLAYING_STATUS = "PREV";
        }
    }

    public void playTrack(int songIndex) {
        synchronized (this) {
            isSwipePlay=false;
            Log.d(TAG, "playTrack(" + songIndex + ") entry.");
            // Playback is not started here; setTrack prepares the track, and onPrepared starts it
            // through go().
            if ((songIndex >= 0) && (songIndex < songs.size())) {
                setTrack(songIndex);
                deferredGo = true;
                Log.d(TAG, "deferredGo = true");
            } else {
                Log.d(TAG, "playTrack(" + songIndex + ") index out of bounds, max=" + songs.size());
            }
        }
    }


    public ArrayList<Song> getList() {

        // Returns the service's own list, so changes made by callers affect playback and the
        // published queue.
        return songs;
    }





    /**
     * Returns null when no player has been promoted; the focus listener checks for this before it
     * changes the volume.
     */
    public MediaPlayer getPlayer(){
        if (currentTrackPlayer!=null) {
            return currentTrackPlayer;
        } else
            Log.d(TAG,"currentTrackPlayer not found !!");
        return null;
    }
}
