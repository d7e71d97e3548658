/*
 * Serializable artist record of final id, name and counts; the no-argument form sets the numbers
 * to -1 and the name to empty.
 */
package com.project.kavanmevada.music.models;

import java.io.Serializable;

public class Artist implements Serializable {
    public final long id;
    public final String name;
    public final int songCount;
    public final int albumCount;

    public Artist() {
        id = -1;
        name = "";
        songCount = -1;
        albumCount = -1;
    }

    /**
     * Album count comes before track count here.
     */
    public Artist(long id, String artistName, int albumCount, int trackCount) {
        this.id = id;
        name = artistName;
        songCount = trackCount;
        this.albumCount = albumCount;
    }
}
