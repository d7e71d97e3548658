package com.project.kavanmevada.music.models;

public class Playlist {
    public final long id;
    public final String name;
    public final int songCount;

    /**
     * Placeholder playlist: id and song count are -1 and the name is empty.
     */
    public Playlist() {
        id = -1;
        name = "";
        songCount = -1;
    }

    public Playlist(long id, String name, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
    }
}
