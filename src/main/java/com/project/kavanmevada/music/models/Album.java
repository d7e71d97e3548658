package com.project.kavanmevada.music.models;

public class Album {
    public final long id;
    public final String title;
    public final String artistName;
    public final int songCount;
    public final int year;

    /**
     * Placeholder album: id, song count and year are -1 and the names are empty.
     */
    public Album() {
        id = -1;
        title = "";
        artistName = "";
        songCount = -1;
        year = -1;
    }

    public Album(long id, String title, String artistName, int songCount, int year) {
        this.id = id;
        this.title = title;
        this.artistName = artistName;
        this.songCount = songCount;
        this.year = year;
    }
}
