/*
 * Colors the now-playing screen from an album's artwork. doInBackground opens the artwork for id
 * through the media content provider and builds a palette from the whole image. It then broadcasts
 * title, muted and vibrant colors with the same action and extras layout as AdaptiveColor, tagged
 * nowplaying. The constructor only stores its arguments, and all work happens when the task
 * executes.
 */
package com.project.kavanmevada.music.Extra;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import androidx.palette.graphics.Palette;
import android.view.View;
import android.widget.ImageView;

import com.project.kavanmevada.music.themeengine.ThemeEngine;

import java.io.FileDescriptor;

public class ColorizeNowPlayingBack extends AsyncTask<String, ImageView, String> {

    private final Long id;

    private Bitmap bitmap, overlay;

    private final View rootView;
    private View rootSubView;
    private final Context context;

    private int lightColor, darkColor, darkColor2;

    public ColorizeNowPlayingBack(Context context, Long id, View rootView) {
        this.id = id;
        this.context = context;
        this.rootView = rootView;
    }

    @Override
    protected String doInBackground(String... args) {

        Uri uri;
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileDescriptor fileDescriptor;
        int[] pageColors = new int[3];

        try {
            uri = Uri.parse("content://media/external/audio/albumart");
            // The id is appended as the last path segment of the album art URI, so it selects
            // which album's artwork is read.
            uri = ContentUris.withAppendedId(uri, id);
            ContentResolver res = context.getContentResolver();
            parcelFileDescriptor = res.openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null) {
                fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            Palette palette = Palette.from(bitmap).generate();
            bitmap = null;

            final int defaultColor = ThemeEngine.foreground();

            // Unlike AdaptiveColor, the dominant color comes from the whole image, not a cropped
            // region.
            int titleColor = palette.getDominantColor(defaultColor);
            pageColors[0] = titleColor;
            pageColors[1] = ColorPalette.getMutedColor(palette,titleColor);
            pageColors[2] = ColorPalette.getVibrantColor(palette,titleColor);

            context.sendBroadcast(new Intent()
                    .setAction("music.page.colors.broadcast")
                    .putExtra("colorFor", "nowplaying")
                    .putExtra("pageColors", pageColors));

        } catch (Exception e) {
            // Any failure while opening, decoding or reading the image lands here, and no
            // broadcast is sent.
            e.printStackTrace();
        } finally {
            try {
                // Runs on success and failure alike so the descriptor is released; a failing close
                // is ignored.
                if (parcelFileDescriptor != null) parcelFileDescriptor.close();
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
