/*
 * Lists an artist's albums by pointing AlbumsLoader's shared projection and sort order at the
 * per-artist albums Uri instead of filtering the main albums table.
 */
package com.project.kavanmevada.music.loaders;

import android.content.Context;
import android.provider.MediaStore;

import com.project.kavanmevada.music.models.Album;

import java.util.ArrayList;

public class ArtistAlbumLoader {

    public static ArrayList<Album> getAlbumsForArtist(Context context, long artistID) {
        return AlbumsLoader.getAlbumsForCursor(AlbumsLoader.makeAlbumCursor(context,
                MediaStore.Audio.Artists.Albums.getContentUri("external", artistID), null, null), -1);
    }
}
