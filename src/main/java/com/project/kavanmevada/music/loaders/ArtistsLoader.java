package com.project.kavanmevada.music.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.project.kavanmevada.music.Utility.Constants;
import com.project.kavanmevada.music.models.Artist;

import java.util.ArrayList;

public class ArtistsLoader {

    public static ArrayList<Artist> getAllArtists(Context context) {
        return getArtistsForCursor(makeArtistCursor(context, null, null), -1);
    }

    /**
     * Returns an empty Artist when no artist has this id, never null.
     */
    public static Artist getArtist(Context context, long id) {
        ArrayList<Artist> artists = getArtistsForCursor(makeArtistCursor(context, MediaStore.Audio.Artists._ID + "=?",
                new String[]{String.valueOf(id)}), 1);
        return artists.isEmpty() ? new Artist() : artists.get(0);
    }

    /**
     * Artists whose name contains searchString, at most limit of them.
     */
    public static ArrayList<Artist> getArtists(Context context, String searchString, int limit) {
        return getArtistsForCursor(makeArtistCursor(context, MediaStore.Audio.Artists.ARTIST + " LIKE ?",
                new String[]{"%" + searchString + "%"}), limit);
    }

    /**
     * Reads at most limit artists (every artist when limit is negative) and closes the cursor.
     */
    private static ArrayList<Artist> getArtistsForCursor(Cursor cursor, int limit) {
        ArrayList<Artist> artists = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Columns in the order of the projection in makeArtistCursor; the album count
                // comes before the track count, as in the Artist constructor.
                artists.add(new Artist(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3)));
            } while (artists.size() != limit && cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return artists;
    }

    private static Cursor makeArtistCursor(Context context, String selection, String[] values) {
        return context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
                        MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS},
                selection, values, Constants.artistSortOrder);
    }
}
