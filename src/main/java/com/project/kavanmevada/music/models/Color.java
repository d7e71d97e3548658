/*
 * Serializable holder of three final color ints, set together by the three-argument constructor;
 * the no-argument constructor sets all three to -1.
 */
package com.project.kavanmevada.music.models;

import java.io.Serializable;

public class Color implements Serializable {

    public final int lightColor;
    public final int darkColor;
    public final int darkColor2;

    public Color() {
        lightColor = -1;
        darkColor = -1;
        darkColor2 = -1;
    }

    public Color(int lightColor, int darkColor, int darkColor2) {
        this.lightColor = lightColor;
        this.darkColor = darkColor;
        this.darkColor2 = darkColor2;
    }
}
