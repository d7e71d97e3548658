/*
 * makeSongCursor builds the query and getSongsForCursor reads and closes the cursor it returns;
 * the album and artist loaders reuse this pair with their own selection and sort order.
 */
package com.project.kavanmevada.music.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.project.kavanmevada.music.models.Song;

import java.util.ArrayList;

/**
 * Reads songs from MediaStore: music rows with a non-empty title, as PlaylistSongsLoader does.
 */
public class SongLoader {

    public static ArrayList<Song> getAllSongs(Context context) {
        // With no selection only the base filter applies, and -1 reads every row.
        return getSongsForCursor(makeSongCursor(context, null, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER), -1);
    }

    /**
     * Songs whose title contains searchString, at most limit of them.
     */
    public static ArrayList<Song> searchSongs(Context context, String searchString, int limit) {
        // The term is bound as an argument inside %, so "love" matches any title containing it.
        return getSongsForCursor(makeSongCursor(context, MediaStore.Audio.Media.TITLE + " LIKE ?",
                new String[]{"%" + searchString + "%"}, MediaStore.Audio.Media.DEFAULT_SORT_ORDER), limit);
    }

    /**
     * Reads at most limit songs (every song when limit is negative) and closes the cursor.
     */
    static ArrayList<Song> getSongsForCursor(Cursor cursor, int limit) {
        ArrayList<Song> songs = new ArrayList<>();
        // An empty result fails moveToFirst, so an empty or null cursor gives an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            // The size check runs before moveToNext, so a limit of 3 stops right after the third
            // row; a negative limit never equals the size, so every row is read.
            do {
                // Columns are found by name, so this does not depend on the projection's order.
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                int track = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK));
                long artistId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID));
                long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                // Case-sensitive match, e.g. "audio/flac", as in PlaylistSongsLoader.
                boolean isLossless = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)).contains("flac");

                songs.add(new Song(id, albumId, artistId, title, artist, album, duration, track, isLossless));
            } while (songs.size() != limit && cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return songs;
    }

    /**
     * The selection, when given, is joined with AND to the music and title filter.
     */
    static Cursor makeSongCursor(Context context, String selection, String[] values, String sortOrder) {
        // Base filter: only rows flagged as music with a non-empty title.
        String selectionStatement = MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.TITLE + " != ''";
        if (selection != null) {
            // For example, ALBUM_ID=? gives IS_MUSIC=1 AND TITLE != '' AND ALBUM_ID=?, whose
            // placeholders bind to values in order.
            selectionStatement += " AND " + selection;
        }
        // The projection must hold every column getSongsForCursor reads, or getColumnIndexOrThrow
        // throws.
        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TRACK,
                        MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.MIME_TYPE},
                selectionStatement, values, sortOrder);
    }
}
