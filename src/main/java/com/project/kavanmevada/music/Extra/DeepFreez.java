/*
 * Saves and restores playback state across sessions. The playlist is Java-serialized into a
 * private file, while the playlist index and seek position go into a private preferences file. The
 * retrive methods read the same names back and default to 0. The playlist reader falls back to
 * every song on the device when the saved copy is missing or unreadable.
 */
package com.project.kavanmevada.music.Extra;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.project.kavanmevada.music.loaders.SongLoader;
import com.project.kavanmevada.music.models.Song;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class DeepFreez {

    private static String TAG = DeepFreez.class.getSimpleName();

    public static void store_playlist_state(Context context, ArrayList<Song> playlist) {
        // Opening the stream truncates any earlier cache file; any write failure, such as a Song
        // that cannot be serialized, is only printed.
        try (FileOutputStream fileOut = new FileOutputStream(new File(context.getFilesDir(), "playlist_cache"));
             ObjectOutputStream objOut = new ObjectOutputStream(fileOut)) {
            objOut.writeObject(playlist);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void store_playlist_pos(Context context, int value) {
        // commit writes synchronously, so the value is stored when this returns.
        context.getSharedPreferences("playlist_cache_pos", Context.MODE_PRIVATE)
                .edit()
                .putInt("playlist_pos", value)
                .commit();
    }

    public static void store_seekbar_pos(Context context, int value) {
        context.getSharedPreferences("playlist_cache_pos", Context.MODE_PRIVATE)
                .edit()
                .putInt("player_current_pos", value)
                .commit();
    }

    public static ArrayList<Song> retrive_playlist_state(Context context) {
        ArrayList<Song> playlist = null;
        File file = new File(context.getFilesDir(), "playlist_cache");
        if (file.exists()) {
            try (FileInputStream fileIn = new FileInputStream(file);
                 ObjectInputStream objIn = new ObjectInputStream(fileIn)) {
                // Read or cast failures are swallowed and leave playlist null, which sends control
                // to the fallback below.
                playlist = (ArrayList<Song>) objIn.readObject();
            } catch (Exception e) {
            }
        }

        if (playlist == null) {
            // From Android M the storage permission is checked at runtime; without it null is
            // returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    playlist = SongLoader.getAllSongs(context);
                }
            } else {
                playlist = SongLoader.getAllSongs(context);
            }
        }
        return playlist;
    }

    public static int retrive_playlist_pos(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("playlist_cache_pos", Context.MODE_PRIVATE);
        return prefs.getInt("playlist_pos", 0);
    }

    public static int retrive_player_total_duration(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("playlist_cache_pos", Context.MODE_PRIVATE);
        // Returns 0 unless something has stored total_duration in these preferences.
        return prefs.getInt("total_duration", 0);
    }

    public static int retrive_seekbar_pos(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("playlist_cache_pos", Context.MODE_PRIVATE);
        return prefs.getInt("player_current_pos", 0);
    }

}
