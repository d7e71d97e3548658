/*
 * Picks accent colors from a palette by comparing each candidate swatch's darkness estimate with
 * that of a given title color. Both methods read three swatches, and a swatch that is missing
 * falls back to a value derived from the title color. Each swatch's absolute estimate difference
 * from the title is measured, and one swatch is chosen by the same two-step rule.
 */
package com.project.kavanmevada.music.Extra;

import android.graphics.Color;

import androidx.palette.graphics.Palette;

import com.project.kavanmevada.music.PlayerUtils;

public class ColorPalette {

    /**
     * Returns the plain, light or dark muted swatch. Diffs of muted 90, dark 10 and light 20 give
     * lightMuted, because the outer test compares only dark against light. Diffs of 30, 70 and 20
     * pass that test and give darkMuted, since muted's 30 does not exceed 70.
     */
    public static int getMutedColor(Palette palette,int titleColor) {
        int mutedC;

        // Color.BLACK is 0xFF000000, and the fallback is that value minus titleColor. For 0xFFFFFFFF
        // (-1) it gives 0xFF000001; for 0xFF000000 it gives 0.
        int defaultColor = Color.BLACK - titleColor;
        int muted = palette.getMutedColor(defaultColor);
        int lightMuted = palette.getLightMutedColor(defaultColor);
        int darkMuted = palette.getDarkMutedColor(defaultColor);

        //calculate by brightness
        int titleC = PlayerUtils.calculateColorDarknessEstimate(titleColor);
        int mutedB = PlayerUtils.calculateColorDarknessEstimate(muted);
        int darkMutedB = PlayerUtils.calculateColorDarknessEstimate(darkMuted);
        int lightMutedB = PlayerUtils.calculateColorDarknessEstimate(lightMuted);

        //color diff
        int mutedDiff = mutedB - titleC;
        int darkMutedDiff = darkMutedB - titleC;
        int lightMutedDiff = lightMutedB - titleC;
        // Absolute values are taken, so only distance from the title's estimate matters, not
        // whether a swatch is darker or lighter.
        if (mutedDiff < 0) {
            mutedDiff *= -1;
        }
        if (darkMutedDiff < 0) {
            darkMutedDiff *= -1;
        }
        if (lightMutedDiff < 0) {
            lightMutedDiff *= -1;
        }
        if (darkMutedDiff > lightMutedDiff) {
            if (mutedDiff > darkMutedDiff) {
                mutedC = muted;
            } else {
                mutedC = darkMuted;
            }
        } else {
            mutedC = lightMuted;
        }
        return mutedC;
    }

    /**
     * Same rule as getMutedColor, but the middle candidate is the plain muted swatch, so the plain
     * vibrant swatch is never chosen.
     */
    public static int getVibrantColor(Palette palette,int titleColor) {
        int vibrantC;

        int defaultColor = Color.BLACK - titleColor;
        int lightVibrant = palette.getLightVibrantColor(defaultColor);
        int darkVibrant = palette.getDarkVibrantColor(defaultColor);
        int muted = palette.getMutedColor(defaultColor);

        //calculate by brightness
        int titleC = PlayerUtils.calculateColorDarknessEstimate(titleColor);
        int mutedB = PlayerUtils.calculateColorDarknessEstimate(muted);
        int darkVibrantB = PlayerUtils.calculateColorDarknessEstimate(darkVibrant);
        int lightVibrantB = PlayerUtils.calculateColorDarknessEstimate(lightVibrant);

        //color diff
        int mutedDiff = mutedB - titleC;
        int darkVibrantDiff = darkVibrantB - titleC;
        int lightVibrantDiff = lightVibrantB - titleC;
        if (mutedDiff < 0) {
            mutedDiff *= -1;
        }
        if (darkVibrantDiff < 0) {
            darkVibrantDiff *= -1;
        }
        if (lightVibrantDiff < 0) {
            lightVibrantDiff *= -1;
        }
        if (darkVibrantDiff > lightVibrantDiff) {
            if (mutedDiff > darkVibrantDiff) {
                vibrantC = muted;
            } else {
                vibrantC = darkVibrant;
            }
        } else {
            vibrantC = lightVibrant;
        }

        return vibrantC;

    }

}
