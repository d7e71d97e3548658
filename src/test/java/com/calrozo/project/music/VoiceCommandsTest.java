/*
 * Checks how MainActivity acts on recognised speech. Each command taps the voice button, gives the
 * latest SpeechRecognizer shadow a results bundle and idles the looper. The test then reads the
 * service's queue, index and play state, or the music stream volume. Setup clears the static
 * service, installs the sample library, launches the activity and sets the music volume to 5 last,
 * so a single step up or down reads 6 or 4.
 */
package com.calrozo.project.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import com.project.kavanmevada.music.PlayerUtils;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.loaders.SongLoader;
import com.project.kavanmevada.music.models.Song;
import com.project.kavanmevada.music.service.MusicService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

import stubs.Host;

/** The home screen's voice commands, heard through Robolectric's speech recognizer. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCommandsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private MusicService service;
    private MainActivity activity;

    @Before
    public void home() throws Exception {
        MainActivity.Companion.setService(null);
        Host.install(app, Host.sampleMusic(tmp.newFolder("music")));
        service = Host.musicService(app);
        app.getSharedPreferences("settings", 0).edit().putBoolean("dev_message", false).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
    }

    private void listen() {
        activity.findViewById(R.id.voice_input_fab_btn).performClick();
    }

    /**
     * All strings go into one results list as alternatives for a single utterance, which is the
     * form SpeechRecognizer delivers. A test can therefore pass several phrasings at once.
     */
    private void say(String... heard) {
        listen();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(heard)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Queues the whole library in loader order and starts the song at the given index.
     */
    private void playing(int index) {
        service.setList(SongLoader.getAllSongs(app));
        service.playTrack(index);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Joins the queue titles with a semicolon after each one, so one exact string checks both
     * order and length.
     */
    private String queue() {
        StringBuilder b = new StringBuilder();
        for (Song s : service.getList()) b.append(s.title).append(';');
        return b.toString();
    }

    private int volume() {
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Test
    public void playResumes() {
        playing(0);
        service.pausePlayer();
        // The command is given capitalised and must still resume the paused song.
        say("Play");
        assertTrue(service.isPlaying());
    }

    @Test
    public void pausePauses() {
        playing(0);
        say("pause");
        assertFalse(service.isPlaying());
    }

    @Test
    public void skipPlaysTheNextSong() {
        playing(0);
        say("skip");
        assertEquals(1, service.getSongIndex());
        assertTrue(service.isPlaying());
    }

    @Test
    public void alternativesOfOnePhraseSkipOnce() {
        playing(0);
        // Both alternatives mean next, yet the index moves only from 0 to 1. The activity
        // therefore acts on one phrase per result rather than on every alternative.
        say("next", "play next");
        assertEquals(1, service.getSongIndex());
    }

    @Test
    public void previousPlaysThePreviousSong() {
        playing(2);
        say("previous");
        assertEquals(1, service.getSongIndex());
        assertTrue(service.isPlaying());
    }

    @Test
    public void playAllQueuesTheLibraryFromTheFirstSong() {
        // No song plays beforehand. The queue becomes the whole library in loader order, and
        // playback starts at the first title.
        say("play all");
        assertEquals("Copper Morning;Glass Orchard;Harbor Lights;Salt and Silver;", queue());
        assertEquals("Copper Morning", service.getSong().title);
        assertTrue(service.isPlaying());
    }

    @Test
    public void playSomethingQueuesTheLibraryShuffled() {
        say("play something");
        // Only the shuffle flag and the queue size of 4 are checked, because the order after
        // shuffling is not fixed.
        assertTrue(service.shuffle);
        assertEquals(4, service.getList().size());
        assertTrue(service.isPlaying());
    }

    @Test
    public void playFavouritesPlaysThePlaylistNamedFavourite() {
        ArrayList<Song> songs = SongLoader.getAllSongs(app);
        long id = PlayerUtils.createPlaylist(app, "Favourite");
        PlayerUtils.addTracksToPlaylist(app, id, new ArrayList<>(Arrays.asList(songs.get(3), songs.get(1))));
        // The phrase names no playlist, yet the songs of the playlist named Favourite play in the
        // order they were added: index 3, then index 1.
        say("I am happy");
        assertEquals("Salt and Silver;Glass Orchard;", queue());
        assertTrue(service.isPlaying());
    }

    @Test
    public void favouritesWithoutThatPlaylistKeepsTheQueuePlaying() {
        // When no such playlist exists, the queue of four and the index of 1 stay as they were,
        // and playback goes on.
        playing(1);
        say("play favourites");
        assertEquals(4, service.getList().size());
        assertEquals(1, service.getSongIndex());
        assertTrue(service.isPlaying());
    }

    @Test
    public void volumeUpRaisesOneStep() {
        say("raise the volume");
        assertEquals(6, volume());
    }

    @Test
    public void fullVolumeGoesToTheMaximum() {
        say("full volume");
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume());
    }

    @Test
    public void volumeDownLowersOneStep() {
        say("volume down");
        assertEquals(4, volume());
    }

    @Test
    public void playATitlePlaysThatSong() {
        // Naming a title replaces the queue with only the matching song, not the whole library.
        say("play glass orchard");
        assertEquals("Glass Orchard;", queue());
        assertTrue(service.isPlaying());
    }

    @Test
    public void anErrorWhilePlayingResumesPlayback() {
        playing(0);
        // Earlier broadcasts are cleared so that the first recorded one is what the activity sends
        // after the error.
        shadowOf(app).clearBroadcastIntents();
        listen();
        // ERROR_NO_MATCH while a song plays must produce a broadcast whose status is RESUME and
        // leave the service playing.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        Intent resumed = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("RESUME", resumed.getStringExtra("status"));
        assertTrue(service.isPlaying());
    }
}
