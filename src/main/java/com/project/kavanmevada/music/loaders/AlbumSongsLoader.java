/*
 * Loads every song of one album, matched on ALBUM_ID, through SongLoader's shared cursor and
 * reader, sorted by Constants.albumSongSortOrder.
 */
package com.project.kavanmevada.music.loaders;

import android.content.Context;
import android.provider.MediaStore;

import com.project.kavanmevada.music.Utility.Constants;
import com.project.kavanmevada.music.models.Song;

import java.util.ArrayList;

public class AlbumSongsLoader {

    public static ArrayList<Song> getSongsForAlbum(Context context, long albumID) {
        // A limit of -1 reads all matching rows.
        return SongLoader.getSongsForCursor(SongLoader.makeSongCursor(context, MediaStore.Audio.Media.ALBUM_ID + "=?",
                new String[]{String.valueOf(albumID)}, Constants.albumSongSortOrder), -1);
    }
}
