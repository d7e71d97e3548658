package com.project.kavanmevada.music.models;

import java.io.Serializable;

/**
 * One audio row of MediaStore. Serializable because DeepFreez stores the playing queue as an
 * ArrayList of songs.
 */
public class Song implements Serializable {
    public final long id;
    public final long albumId;
    public final long artistId;
    public final String title;
    public final String artistName;
    public final String albumName;
    /**
     * Milliseconds, except for songs read by PlaylistSongsLoader, which stores seconds.
     */
    public final int duration;
    public final int trackNumber;
    public final boolean islossless;

    public Song(long id, long albumId, long artistId, String title, String artistName, String albumName,
                int duration, int trackNumber, boolean islossless) {
        this.id = id;
        this.albumId = albumId;
        this.artistId = artistId;
        this.title = title;
        this.artistName = artistName;
        this.albumName = albumName;
        this.duration = duration;
        this.trackNumber = trackNumber;
        this.islossless = islossless;
    }
}
