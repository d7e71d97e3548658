package com.project.kavanmevada.music.tag_editor;

/**
 * One tag candidate for a song: the song's own ids with the found title, artist, album, art
 * URLs, duration in ms and track number. The artist id and the flag are taken but not kept, as
 * nothing reads them.
 */
public class SongEditModel {
    public final long id;
    public final long albumId;
    public final String title;
    public final String artistName;
    public final String albumName;
    public final String artURL;
    public final String artURL_thumb;
    public final int duration;
    public final int trackNumber;

    public SongEditModel(long id, long albumId, long artistId, String title, String artistName, String albumName,
                         String artURL, String artURL_thumb, int duration, int trackNumber, boolean islossless) {
        this.id = id;
        this.albumId = albumId;
        this.title = title;
        this.artistName = artistName;
        this.albumName = albumName;
        this.artURL = artURL;
        this.artURL_thumb = artURL_thumb;
        this.duration = duration;
        this.trackNumber = trackNumber;
    }
}
