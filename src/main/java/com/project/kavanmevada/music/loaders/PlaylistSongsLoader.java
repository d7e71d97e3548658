/*
 * Reads the songs of one MediaStore playlist in play order and repairs the playlist's stored order
 * when it looks inconsistent. getSongsInPlaylist compares the count of all members with the count
 * of the filtered song cursor and scans that cursor for repeated play-order values. On either
 * mismatch cleanupPlaylist rewrites the member rows and the cursor is reopened, and each remaining
 * row becomes a Song. The context, playlist id and open cursor are held in static fields, so every
 * call shares them.
 */
package com.project.kavanmevada.music.loaders;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.project.kavanmevada.music.models.Song;

import java.util.ArrayList;

public class PlaylistSongsLoader {

    private static Context context;
    private static long mPlaylistID;
    private static Cursor mCursor;

    /**
     * Rewrites the playlist in one batch: a delete of every member row, then one insert per cursor
     * row with play order set to that row's position, so orders become 0, 1, 2 and so on. Only
     * rows present in the given cursor are reinserted.
     */
    private static void cleanupPlaylist(Context context, long playlistID, Cursor playlistMembers) {
        final int audioIdIndex = playlistMembers.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID);
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(uri).build());
        // With an empty cursor only the delete runs, leaving the playlist with no members.
        if (playlistMembers.moveToFirst() && playlistMembers.getCount() > 0) {
            do {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri).withValue(MediaStore.Audio.Playlists.Members.PLAY_ORDER, playlistMembers.getPosition()).withValue(MediaStore.Audio.Playlists.Members.AUDIO_ID, playlistMembers.getLong(audioIdIndex));
                // Every hundredth insert lets the batch yield, e.g. with 250 rows at positions 99
                // and 199.
                if ((playlistMembers.getPosition() + 1) % 100 == 0) {
                    builder.withYieldAllowed(true);
                }
                operations.add(builder.build());
            } while (playlistMembers.moveToNext());
        }

        // A failed batch is silently ignored, and the caller still reopens and reads the cursor.
        try {
            context.getContentResolver().applyBatch(MediaStore.AUTHORITY, operations);
        } catch (RemoteException | OperationApplicationException ignored) {
        }
    }

    /**
     * Counts every member row of the playlist with no filter, returning 0 when the query gives no
     * cursor; the cursor is closed in all cases.
     */
    private static int countPlaylist(Context context, long playlistID) {

        Cursor c = null;
        try {
            c = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID), new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
            if (c == null) {
                return 0;
            }

            return c.getCount();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }


    public static ArrayList<Song> getSongsInPlaylist(Context context, long playlistID) {

        ArrayList<Song> songs = new ArrayList<>();

        PlaylistSongsLoader.context = context;
        PlaylistSongsLoader.mPlaylistID = playlistID;

        int count = countPlaylist(PlaylistSongsLoader.context, PlaylistSongsLoader.mPlaylistID);

        PlaylistSongsLoader.mCursor = makePlaylistSongCursor(PlaylistSongsLoader.context,PlaylistSongsLoader.mPlaylistID);
        if (PlaylistSongsLoader.mCursor != null) {
            // A count differing from the unfiltered member count triggers the rewrite; e.g. 10
            // members of which 2 are not music give 8 against 10.
            boolean needSanitize = mCursor.getCount() != count;
            if (!needSanitize) {
                if (PlaylistSongsLoader.mCursor.moveToFirst()) {
                    final int playOrderIndex = PlaylistSongsLoader.mCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.PLAY_ORDER);
                    int lastPlayOrder = -1;
                    // Because the cursor is sorted by PLAY_ORDER, any repeated value sits on
                    // adjacent rows, so comparing each row with the previous one finds it.
                    do {
                        int playOrder = PlaylistSongsLoader.mCursor.getInt(playOrderIndex);
                        if (playOrder == lastPlayOrder) {
                            needSanitize = true;
                            break;
                        }
                        lastPlayOrder = playOrder;
                    } while (PlaylistSongsLoader.mCursor.moveToNext());
                }
            }

            if (needSanitize) {
                cleanupPlaylist(PlaylistSongsLoader.context, PlaylistSongsLoader.mPlaylistID, PlaylistSongsLoader.mCursor);
                // The old cursor is closed and a fresh one is queried so that the read below sees
                // the rewritten order.
                PlaylistSongsLoader.mCursor.close();
                PlaylistSongsLoader.mCursor = makePlaylistSongCursor(PlaylistSongsLoader.context, PlaylistSongsLoader.mPlaylistID);
            }
        }

        if (PlaylistSongsLoader.mCursor != null && PlaylistSongsLoader.mCursor.moveToFirst()) {
            do {
                // Read the song columns of the current row
                long id = PlaylistSongsLoader.mCursor.getLong(PlaylistSongsLoader.mCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));
                String title = PlaylistSongsLoader.mCursor.getString(PlaylistSongsLoader.mCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.TITLE));
                String artist = PlaylistSongsLoader.mCursor.getString(PlaylistSongsLoader.mCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.ARTIST));
                long albumId = PlaylistSongsLoader.mCursor.getLong(PlaylistSongsLoader.mCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.ALBUM_ID));
                long artistId = PlaylistSongsLoader.mCursor.getLong(PlaylistSongsLoader.mCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.ARTIST_ID));
                String albumName = PlaylistSongsLoader.mCursor.getString(PlaylistSongsLoader.mCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.ALBUM));
                // The cast binds before the division, so the milliseconds are narrowed to int and
                // then divided to whole seconds, e.g. 215999 ms gives 215.
                int duration = (int) PlaylistSongsLoader.mCursor.getLong(PlaylistSongsLoader.mCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.DURATION)) / 1000;
                int track = PlaylistSongsLoader.mCursor.getInt(PlaylistSongsLoader.mCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.TRACK));

                // A track counts as lossless when its MIME type contains "flac", e.g.
                // "audio/flac".
                boolean isLossless = PlaylistSongsLoader.mCursor.getString(PlaylistSongsLoader.mCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)).contains("flac");

                songs.add(new Song(id, albumId, artistId, title, artist, albumName, duration,  track, isLossless));
            }
            while (PlaylistSongsLoader.mCursor.moveToNext());
        }
        // Closing and nulling the static cursor after each call leaves no cursor open between
        // calls.
        if (PlaylistSongsLoader.mCursor != null) {
            PlaylistSongsLoader.mCursor.close();
            PlaylistSongsLoader.mCursor = null;
        }

        return songs;
    }


    public static final Cursor makePlaylistSongCursor(final Context applicationContext, final Long id) {

        // Only rows flagged as music with a non-empty title are returned, sorted by play order.
        String selection = MediaStore.Audio.Playlists.Members.IS_MUSIC + "=1" + " AND " + MediaStore.Audio.Playlists.Members.TITLE + " != ''";

        return applicationContext.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", id),
                new String[]{
                        // Position within list
                        MediaStore.Audio.Playlists.Members._ID,
                        // Song data
                        MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Playlists.Members.TITLE, MediaStore.Audio.Playlists.Members.ARTIST, MediaStore.Audio.Playlists.Members.ALBUM_ID, MediaStore.Audio.Playlists.Members.ARTIST_ID, MediaStore.Audio.Playlists.Members.ALBUM, MediaStore.Audio.Playlists.Members.DURATION, MediaStore.Audio.Playlists.Members.TRACK, MediaStore.Audio.Playlists.Members.PLAY_ORDER, MediaStore.Files.FileColumns.MIME_TYPE},
                selection,
                null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
    }


}
