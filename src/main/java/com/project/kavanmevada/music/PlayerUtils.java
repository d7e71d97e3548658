package com.project.kavanmevada.music;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.project.kavanmevada.music.models.Song;
import com.project.kavanmevada.music.themeengine.ThemeEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Static helpers shared by the screens: time text, bitmap decoding, MediaStore writes and the
 * themed toolbar and tab bar.
 */
public class PlayerUtils {

    /**
     * Milliseconds as "m:ss", e.g. 215000 gives "3:35".
     */
    public static String getTime(int millis) {
        return getTimeInSec(millis / 1000);
    }

    /**
     * Seconds as "m:ss", e.g. 215 gives "3:35".
     */
    public static String getTimeInSec(int seconds) {
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Deletes the song's file and its MediaStore row.
     */
    public static void deleteSong(Context context, long songId) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(songId)});
        if (path != null) {
            new File(path).delete();
        }
    }

    /**
     * Grows as the color darkens: 0 for white, 255 for black. The callers give a light navigation
     * bar (dark icons) to a background under 50, that is a light one; ColorPalette only compares
     * distances, so the direction does not matter there.
     */
    public static int calculateColorDarknessEstimate(int color) {
        return 255 - (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
    }

    /**
     * The largest power of two that keeps the decoded size at or above the requested one.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromBytes(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Returns null when the file is missing or does not decode.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeSampledBitmapFromFileDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }

    /**
     * Reads the whole stream and closes it.
     */
    public static byte[] getByteArrayImage(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        inputStream.close();
        return out.toByteArray();
    }

    public static int getSongCountForPlaylist(Context context, long playlistId) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Returns the new playlist's id, or -1 when the name is blank (the playlist list shows each
     * name's first letter) or the insert fails.
     */
    public static long createPlaylist(Context context, String name) {
        if (name.trim().isEmpty()) {
            return -1;
        }
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.Playlists.NAME, name);
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    /**
     * Appends the songs in their order, numbering PLAY_ORDER on from the last member.
     */
    public static void addTracksToPlaylist(Context context, long playlistId, ArrayList<Song> songs) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        int base = 0;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER},
                null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        if (cursor != null) {
            if (cursor.moveToLast()) {
                base = cursor.getInt(0) + 1;
            }
            cursor.close();
        }
        ContentValues[] values = new ContentValues[songs.size()];
        for (int i = 0; i < songs.size(); i++) {
            values[i] = new ContentValues(2);
            values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songs.get(i).id);
            values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i);
        }
        context.getContentResolver().bulkInsert(uri, values);
    }

    public static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * The file path behind a file or content Uri, or null when the provider gives none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills the custom_toolbar layout included in rootView: the title and the theme colors.
     */
    public static void setCustomToolbar(Context context, View rootView, String title) {
        rootView.findViewById(R.id.custom_toolbar).setBackgroundColor(ThemeEngine.foreground());
        TextView toolbarTitle = (TextView) rootView.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(title);
        ThemeEngine.renderHeader(context, toolbarTitle);
    }

    /**
     * Gives the library tab bar's buttons the theme's bar color; LibraryFragment tints their icons.
     */
    public static void setCustomTabbar(View rootView) {
        int[] tabs = {R.id.nowplaying_tab_btn, R.id.tracks_tab_btn, R.id.albums_tab_btn, R.id.artists_tab_btn, R.id.playlist_tab_btn};
        for (int tab : tabs) {
            rootView.findViewById(tab).setBackgroundColor(ThemeEngine.foreground());
        }
    }
}
