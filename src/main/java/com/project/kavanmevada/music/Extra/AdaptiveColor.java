/*
 * Runs off the main thread to derive title, muted and vibrant colors from a bitmap and broadcast
 * them. The title color is the dominant color of a region picked by from, and the other two come
 * from ColorPalette using a palette of the whole image. color_for travels with the result so
 * receivers know which screen it is for.
 */
package com.project.kavanmevada.music.Extra;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import androidx.palette.graphics.Palette;

import com.project.kavanmevada.music.themeengine.ThemeEngine;

public class AdaptiveColor extends AsyncTask<Void,Void,Void> {

    private Bitmap bitmap;
    private Context context;

    private String color_for;
    private int from;

    public AdaptiveColor(Context context, Bitmap bitmap,int from, String color_for) {
        this.context = context;
        this.bitmap = bitmap;
        this.color_for = color_for;
        this.from = from;
    }


    @Override
    protected Void doInBackground(Void... params) {
        int[] pageColors = new int[3];
        Palette regionPalette = null;

        if (bitmap == null) {
            // A missing bitmap cancels the task and sends no broadcast.
            cancel(true);
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Height 801 gives halfHeight 400 and a -401 offset, so source rows 401 to 800 fill the
        // copy.
        if (from == 1) { //from artistimage
            int halfHeight = height / 2;
            Bitmap bitmapBottomHalf = Bitmap.createBitmap(width, halfHeight, Bitmap.Config.RGB_565);
            Canvas tempCanvasHalf = new Canvas(bitmapBottomHalf);
            tempCanvasHalf.drawBitmap(bitmap, 0, -(height - halfHeight), null);

            regionPalette = Palette.from(bitmapBottomHalf).generate();
        }else if (from == 0){
            int halfWidth = width / 2;
            Bitmap bitmapRightHalf = Bitmap.createBitmap(halfWidth, height, Bitmap.Config.RGB_565);
            Canvas tempCanvasHalf = new Canvas(bitmapRightHalf);
            tempCanvasHalf.drawBitmap(bitmap, -(width - halfWidth), 0, null);
            regionPalette = Palette.from(bitmapRightHalf).generate();
        }
        else if (from == -1){
            regionPalette = Palette.from(bitmap).generate();
        }

        Palette palette = Palette.from(bitmap).generate();
        // Dropped once both palettes exist; nothing later in the method reads it.
        bitmap = null;

        // Falls back to the theme foreground color when the region yields no dominant swatch.
        int titleColor = regionPalette.getDominantColor(ThemeEngine.foreground());
        pageColors[0] = titleColor;
        pageColors[1] = ColorPalette.getMutedColor(palette,titleColor);
        pageColors[2] = ColorPalette.getVibrantColor(palette,titleColor);

        context.sendBroadcast(new Intent()
                .setAction("music.page.colors.broadcast")
                .putExtra("pageColors", pageColors)
                .putExtra("colorFor",color_for));

        return null;
    }


}
