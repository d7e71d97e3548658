package com.project.kavanmevada.music.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.project.kavanmevada.music.Utility.Constants;
import com.project.kavanmevada.music.models.Album;

import java.util.ArrayList;

public class AlbumsLoader {

    public static ArrayList<Album> getAllAlbums(Context context) {
        return getAlbumsForCursor(makeAlbumCursor(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null, null), -1);
    }

    /**
     * Returns an empty Album when no album has this id, never null.
     */
    public static Album getAlbum(Context context, long id) {
        ArrayList<Album> albums = getAlbumsForCursor(makeAlbumCursor(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Albums._ID + "=?", new String[]{String.valueOf(id)}), 1);
        return albums.isEmpty() ? new Album() : albums.get(0);
    }

    /**
     * Albums whose title contains searchString, at most limit of them.
     */
    public static ArrayList<Album> getAlbums(Context context, String searchString, int limit) {
        return getAlbumsForCursor(makeAlbumCursor(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Albums.ALBUM + " LIKE ?", new String[]{"%" + searchString + "%"}), limit);
    }

    /**
     * Reads at most limit albums (every album when limit is negative) and closes the cursor.
     */
    static ArrayList<Album> getAlbumsForCursor(Cursor cursor, int limit) {
        ArrayList<Album> albums = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Columns in the order of the projection in makeAlbumCursor.
                albums.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4)));
            } while (albums.size() != limit && cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return albums;
    }

    static Cursor makeAlbumCursor(Context context, Uri uri, String selection, String[] values) {
        return context.getContentResolver().query(uri,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST,
                        MediaStore.Audio.Albums.NUMBER_OF_SONGS, MediaStore.Audio.Albums.FIRST_YEAR},
                selection, values, Constants.albumSortOrder);
    }
}
