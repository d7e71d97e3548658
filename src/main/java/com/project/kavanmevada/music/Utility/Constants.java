/*
 * Holds shared sort orders for MediaStore audio queries: albums and artists by name ascending,
 * songs of an album or artist by track number then title key, and playlists by name.
 */
package com.project.kavanmevada.music.Utility;

import android.provider.MediaStore;

public class Constants {

    public static int public_check = -1;
    public static String albumSortOrder = MediaStore.Audio.Albums.ALBUM + " ASC";
    public static String artistSortOrder = MediaStore.Audio.Artists.ARTIST + " ASC";
    public static String artistSongSortOrder = MediaStore.Audio.Media.TRACK + ", "
            + MediaStore.Audio.Media.TITLE_KEY;
    public static String albumSongSortOrder = MediaStore.Audio.Media.TRACK + ", "
            + MediaStore.Audio.Media.TITLE_KEY;
    public static String playlistSortOrder = MediaStore.Audio.Playlists.NAME;
}
