/*
 * Loads every song by one artist, matched on ARTIST_ID, through SongLoader's shared cursor and
 * reader, sorted by Constants.artistSongSortOrder.
 */
package com.project.kavanmevada.music.loaders;

import android.content.Context;
import android.provider.MediaStore;

import com.project.kavanmevada.music.Utility.Constants;
import com.project.kavanmevada.music.models.Song;

import java.util.ArrayList;

public class ArtistSongsLoader {

    public static ArrayList<Song> getSongsForArtist(Context context, long artistID) {
        // A limit of -1 reads all rows; an id with no songs gives an empty list.
        return SongLoader.getSongsForCursor(SongLoader.makeSongCursor(context, MediaStore.Audio.Media.ARTIST_ID + "=?",
                new String[]{String.valueOf(artistID)}, Constants.artistSongSortOrder), -1);
    }
}
