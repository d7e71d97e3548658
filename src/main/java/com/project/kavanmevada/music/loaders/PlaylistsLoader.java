/*
 * Builds Playlist objects from the MediaStore playlist table and deletes playlists by id.
 * getPlaylists can prepend three fixed entries, then adds each stored playlist sorted by name,
 * with its song count fetched per row through PlayerUtils. Both cursor factories project _ID then
 * NAME, which is why rows are read by column index 0 and 1.
 */
package com.project.kavanmevada.music.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.project.kavanmevada.music.PlayerUtils;
import com.project.kavanmevada.music.models.Playlist;

import java.util.ArrayList;

public class PlaylistsLoader {


    static ArrayList<Playlist> mPlaylistList;
    private static Cursor mCursor;

    public static void deletePlaylists(Context context, long playlistId) {

        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        // The id is a long, so the clause holds a single numeric id, e.g. "_id IN (42)".
        String whereclause = MediaStore.Audio.Playlists._ID + " IN (" + playlistId + ")";
        context.getContentResolver().delete(uri, whereclause, null);

    }

    public static Playlist getPlaylist(Context context, long playlistId) {
        Playlist playlist;

        Cursor cursor = makePlaylistCursor(context, MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(playlistId)});

        playlist = getPlaylist(context, cursor);

        return playlist;
    }

    /**
     * Reads only the first row; with a null or empty cursor the result is a Playlist built with
     * the no-argument constructor. The cursor is closed here, so callers must not reuse it.
     */
    public static Playlist getPlaylist(Context context, Cursor cursor) {

        Playlist playlist = new Playlist();

        if (cursor != null && cursor.moveToFirst()) {
            int songCount = PlayerUtils.getSongCountForPlaylist(context, cursor.getLong(0));
            playlist = new Playlist(cursor.getLong(0), cursor.getString(1), songCount);
        }

        if (cursor != null)
            cursor.close();
        return playlist;
    }

    public static ArrayList<Playlist> getPlaylists(Context context, boolean defaultPlaylist) {

        // A new list is made on every call and stored in the static field that
        // makeDefaultPlaylists appends to, so it must be assigned before that call.
        mPlaylistList = new ArrayList<>();

        if (defaultPlaylist) {
            makeDefaultPlaylists(context);
        }

        mCursor = makePlaylistCursor(context);

        if (mCursor != null && mCursor.moveToFirst()) {
            do {
                long id = mCursor.getLong(0);
                String name = mCursor.getString(1);
                // Each playlist costs one extra query to get its count.
                int songCount = PlayerUtils.getSongCountForPlaylist(context, id);
                Playlist playlist = new Playlist(id, name, songCount);
                mPlaylistList.add(playlist);

            } while (mCursor.moveToNext());


        }
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }

        return mPlaylistList;
    }

    private static void makeDefaultPlaylists(Context context) {
        context.getResources();

        // Fixed entries use the negative ids -1, -2 and -3 and a song count of -1 in place of a
        // real count.
        Playlist LastAdded = new Playlist(-1, "Last added", -1);
        mPlaylistList.add(LastAdded);
        Playlist RecentlyPlayed = new Playlist(-2, "Recently Played", -1);
        mPlaylistList.add(RecentlyPlayed);
        Playlist TopTracks = new Playlist(-3, "Top Tracks", -1);
        mPlaylistList.add(TopTracks);
    }

    /**
     * @param context The {@link Context} to use
     * @return The new playlist cursor
     */
    public static final Cursor makePlaylistCursor(final Context context) {
        return context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null,
                MediaStore.Audio.Playlists.NAME);
    }

    /**
     * @param context   The {@link Context} to use
     * @param selection The selection clause
     * @return The new playlist cursor
     */
    public static Cursor makePlaylistCursor(final Context context, final String selection, final String[] values) {
        return context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, selection, values,
                MediaStore.Audio.Playlists.NAME);
    }
}
