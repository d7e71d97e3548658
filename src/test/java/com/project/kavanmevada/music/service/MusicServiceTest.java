/*
 * Plays the sample library through MusicService on Robolectric's MediaPlayer, whose playback
 * position and track ends move only as a test advances the main looper's clock. Each test begins
 * with a queue of every loaded song, calls playback methods, runs the looper and then checks the
 * current song, index, playing state or the ordered playback broadcasts.
 */
package com.project.kavanmevada.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.os.Looper;

import com.project.kavanmevada.music.loaders.SongLoader;
import com.project.kavanmevada.music.models.Song;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.Host;

/** MusicService over the sample library: the queue plays through Robolectric's MediaPlayer as the clock runs. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private MusicService srv;

    @Before
    public void start() throws Exception {
        Host.install(app, Host.sampleMusic(tmp.newFolder("music")));
        srv = Host.musicService(app);
        srv.setList(SongLoader.getAllSongs(app));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String titles(List<Song> songs) {
        StringBuilder b = new StringBuilder();
        // Each title ends in ';', so equal strings mean the same titles in the same order, and an
        // empty list gives "".
        for (Song s : songs) b.append(s.title).append(';');
        return b.toString();
    }

    /** The statuses of the playback broadcasts sent so far, in order. */
    private String statuses() {
        StringBuilder b = new StringBuilder();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("music.playback.broadcast".equals(i.getAction())) b.append(i.getStringExtra("status")).append(';');
        return b.toString();
    }

    @Test
    public void playsTheChosenSongPausesResumesAndSeeks() {
        srv.playTrack(1);
        idle();
        assertTrue(srv.isPlaying());
        assertEquals("Glass Orchard", srv.getSong().title);
        // The index 1 sample track lasts about 4000 ms, with 300 ms of slack allowed.
        assertEquals(4000, srv.getDuration(), 300);
        srv.pausePlayer();
        assertFalse(srv.isPlaying());
        srv.go();
        assertTrue(srv.isPlaying());
        srv.seek(2500);
        idle();
        assertEquals(2500, srv.getPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Seeking to 2500 and then idling one second of clock gives 2500 + 1000 = 3500, since the
        // player advances with the looper clock.
        assertEquals(3500, srv.getPosition());
        // The seek sends no status, so the three entries come from play, pause and resume.
        assertEquals("RESUME;PAUSE;RESUME;", statuses());
    }

    @Test
    public void playWhileTheTrackPreparesReleasesTheFirstPlayer() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer created from here on, so players left
        // unreleased can be counted once playback starts.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        srv.setTrack(1);
        srv.go();
        idle();
        assertTrue(srv.isPlaying());
        int unreleased = 0;
        for (ShadowMediaPlayer p : players) if (p.getState() != ShadowMediaPlayer.State.END) unreleased++;
        // The playing track and the next one, on deck.
        assertEquals(2, unreleased);
    }

    @Test
    public void nextAndPreviousWrapAroundTheQueue() {
        srv.playTrack(3);
        idle();
        srv.playNext();
        idle();
        // Index 3 is the last track, so next wraps to the first, Copper Morning, and previous
        // wraps back to 3.
        assertEquals("Copper Morning", srv.getSong().title);
        assertTrue(srv.isPlaying());
        srv.playPrev();
        idle();
        assertEquals(3, srv.getSongIndex());
        assertEquals("RESUME;NEXT;PREV;", statuses());
    }

    @Test
    public void shuffleOffBringsBackTheOrderAndTheSong() {
        String order = titles(srv.getList());
        srv.playTrack(2);
        idle();
        srv.setShuffle();
        idle();
        assertTrue(srv.shuffle);
        assertEquals(0, srv.getSongIndex());
        ArrayList<Song> shuffled = new ArrayList<>(srv.getList());
        shuffled.sort((a, b) -> a.title.compareTo(b.title));
        // Sorted by title, the shuffled queue matches the loaded order, so it holds the same songs
        // and the loaded list is in title order.
        assertEquals(order, titles(shuffled));
        srv.setShuffle();
        idle();
        assertFalse(srv.shuffle);
        assertEquals(order, titles(srv.getList()));
        assertEquals("Harbor Lights", srv.getSong().title);
        assertTrue(srv.isPlaying());
    }

    @Test
    public void theQueueGoesOnAndStopsAtItsEndUnlessLooping() {
        srv.playTrack(2);
        idle();
        // After 5.5 s of clock the index 2 track has ended and the next plays; seven more seconds
        // pass the queue's end, where playback stops when not looping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals("Salt and Silver", srv.getSong().title);
        assertTrue(srv.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(srv.isPlaying());
        srv.setloop();
        srv.playTrack(3);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
        // With loop set, the end of the last track at index 3 starts index 0.
        assertEquals(0, srv.getSongIndex());
        assertTrue(srv.isPlaying());
    }

    @Test
    public void queueAndPositionAreRestoredWhenTheServiceStartsAgain() {
        // The saved queue holds loaded songs 1 and 2, with its index 1 playing; a second service
        // on the same app restores both.
        srv.setList(new ArrayList<>(srv.getList().subList(1, 3)));
        srv.playTrack(1);
        idle();
        MusicService again = Host.musicService(app);
        idle();
        assertEquals("Glass Orchard;Harbor Lights;", titles(again.getList()));
        assertEquals("Harbor Lights", again.getSong().title);
    }

    @Test
    public void effectsModeTakesTheSessionFromTheSystemEffects() {
        srv.playTrack(0);
        idle();
        // In the default mode the service opens a system effects session for the player; with
        // ca_plus_mode on, the next track closes it.
        assertEquals(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION, lastEffectAction());
        app.getSharedPreferences("audio_settings", 0).edit().putBoolean("ca_plus_mode", true).commit();
        srv.playTrack(1);
        idle();
        assertEquals(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION, lastEffectAction());
    }

    private String lastEffectAction() {
        String last = null;
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (i.hasExtra(AudioEffect.EXTRA_AUDIO_SESSION)) last = i.getAction();
        return last;
    }
}
