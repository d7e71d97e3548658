/*
 * Pager adapter for the now-playing song list that builds each page by hand and, for more than one
 * song, puts a copy of the last song before the first and of the first after the last so paging
 * can wrap. instantiateItem maps the pager index to a song index, inflates the page, fills title,
 * artist and album text and starts GetArtImage on the thread pool. That task takes the album art
 * from Cache by album id or decodes the song's embedded picture and writes three colors into the
 * song's row of the shared pageColorsA table. Back on the main thread it shows the art, colors the
 * text and, in adaptive mode, broadcasts the colors.
 */
package com.project.kavanmevada.music.nowplaying;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import androidx.viewpager.widget.PagerAdapter;
import androidx.palette.graphics.Palette;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.kavanmevada.music.Extra.ColorPalette;
import com.project.kavanmevada.music.Extra.HiRes;
import com.project.kavanmevada.music.PlayerUtils;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.cache.Cache;
import com.project.kavanmevada.music.models.Song;
import com.project.kavanmevada.music.themeengine.ThemeEngine;

import java.util.ArrayList;

import static com.project.kavanmevada.music.nowplaying.NowplayingFragment.pageColorsA;
import static com.project.kavanmevada.music.themeengine.ThemeEngine.adaptiveMode;
import static com.project.kavanmevada.music.themeengine.ThemeEngine.background;
import static com.project.kavanmevada.music.themeengine.ThemeEngine.bodyTextPrimary;
import static com.project.kavanmevada.music.themeengine.ThemeEngine.foreground;
import static com.project.kavanmevada.music.themeengine.ThemeEngine.getAppColorAccent;

public class FastAdapter extends PagerAdapter {
    private final ArrayList<Song> arrayList;
    private int currentPos;
    private final DisplayMetrics metrics;
    private Context context;

    /**
     * The list is held by reference; getCount and every page read it at the time they run.
     */
    public FastAdapter(Context context, ArrayList arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        metrics = context.getResources().getDisplayMetrics();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Receives the view instantiateItem returned; gc() only asks the runtime to collect.
        container.removeView((View) object);
        Runtime.getRuntime().gc();
    }


    @Override
    public int getCount() {
        // Two wrap pages only when there are at least two songs: size 0 stays 0, 1 stays 1, 3
        // gives 5.
        return arrayList.size() > 1 ? arrayList.size() + 2 : arrayList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int index) {
        int position;
        // Example with 3 songs, count 5: index 4 shows song 0, index 0 shows song 2, index 2 shows
        // song 1.
        if (getCount() > 1) {
            if (index == getCount() - 1) {
                position = 0;
            } else if (index == 0) {
                position = getCount() - 3;
            } else {
                position = index - 1;
            }
        } else {
            position = index;
        }

        View rootSubView = LayoutInflater.from(context).inflate(R.layout.nowplaying_fragment_sub, null);
        View albumartView = rootSubView.findViewById(R.id.albumart_view);
        ImageView album_art = (ImageView) rootSubView.findViewById(R.id.nowplaying_album_art_viewpager);
        TextView nowplaying_track_title = (TextView) rootSubView.findViewById(R.id.nowplaying_track_title);
        TextView nowplaying_album_artist = (TextView) rootSubView.findViewById(R.id.nowplaying_track_artist);
        TextView nowplaying_album_album = (TextView) rootSubView.findViewById(R.id.nowplaying_track_album);
        ImageView tag = (ImageView) rootSubView.findViewById(R.id.tag);
        // Makes the album-art area as tall as the screen is wide, in pixels.
        albumartView.getLayoutParams().height = metrics.widthPixels;

        ThemeEngine.renderTitle(context, nowplaying_track_title);
        // The task reads only the list and its own position; any exception in this block is
        // printed and the page is still added, possibly without text.
        try {
            new GetArtImage(context, metrics.widthPixels, position, rootSubView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            nowplaying_track_title.setText(arrayList.get(position).title);
            nowplaying_album_artist.setText(arrayList.get(position).artistName);
            nowplaying_album_album.setText(arrayList.get(position).albumName);
            if (arrayList.get(position).islossless)
                new HiRes.hr_sync(context, tag, arrayList.get(position).id).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        container.addView(rootSubView, 0);
        return rootSubView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the root view itself, so a view matches only the object it was returned
        // as.
        return object.equals(view);
    }

    /**
     * Loads one song's art off the main thread and fills that song's pageColorsA row, so
     * pageColorsA needs a row for every song index; the bitmap field carries the result to
     * onPostExecute.
     */
    class GetArtImage extends AsyncTask<Void, Void, Bitmap> {
        private final int width;
        private final int position;
        private final Context context;
        private Bitmap bitmap;
        private View rootView;


        public GetArtImage(Context context, int width, int position, View rootView) {
            this.context = context;
            this.width = width;
            this.position = position;
            this.rootView = rootView;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {


            long albumId = arrayList.get(position).albumId;
            bitmap = null;
            // Art is cached per album id, so songs of one album share an entry.
            bitmap = Cache.retrieveBitmapFromCache(String.valueOf(albumId));
            if (bitmap == null) {
                try {
                    Uri songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayList.get(position).id);
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    byte[] art;
                    try {
                        mmr.setDataSource(context, songUri);
                        art = mmr.getEmbeddedPicture();
                    } finally {
                        mmr.release();
                    }
                    // Decodes at 70% of the screen width in each dimension; a 1080-pixel screen
                    // asks for 756 × 756.
                    bitmap = PlayerUtils.decodeSampledBitmapFromBytes(art, width * 7 / 10, width * 7 / 10);
                    Cache.saveBitmapToCahche(bitmap, String.valueOf(albumId));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Column 0 is the dominant color of the lower half, falling back to foreground();
                // columns 1 and 2 are the muted and vibrant colors of the whole art, with column 0
                // passed as their fallback.
                if (bitmap != null && adaptiveMode) {

                    // Canvas of the art's width and half its height, with the art drawn shifted up
                    // by half its height, so it holds the lower half of the art. Example: 756 × 756
                    // art gives 756 × 378.
                    Bitmap bitmapGrad = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() - bitmap.getHeight() / 2, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bitmapGrad);
                    canvas.drawBitmap(bitmap, 0, -(bitmap.getHeight() / 2), null);

                    Palette palette = Palette.from(bitmapGrad).generate();
                    Palette wholePalette = Palette.from(bitmap).generate();
                    int darkColor = palette.getDominantColor(foreground());
                    try {
                        pageColorsA[position][0] = darkColor;
                        pageColorsA[position][1] = ColorPalette.getMutedColor(wholePalette, darkColor);
                        pageColorsA[position][2] = ColorPalette.getVibrantColor(wholePalette, darkColor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // No art, whether missing or failed to decode: the row gets the theme background,
                // primary text and accent colors, in adaptive mode or not.
                if (bitmap == null) {
                    pageColorsA[position][0] = background();
                    pageColorsA[position][1] = bodyTextPrimary();
                    pageColorsA[position][2] = getAppColorAccent(context);

                }
                return bitmap;
            } else {

                // On a cache hit the colors are recomputed only in adaptive mode, and column 0
                // comes from the whole art rather than its lower half.
                if (adaptiveMode) {
                        /*public app colors*/
                    Bitmap bitmapGrad = Bitmap.createBitmap(width, width / 2, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bitmapGrad);
                    canvas.drawBitmap(bitmap, 0, -(width / 2), null);

                    Palette palette = Palette.from(bitmapGrad).generate();
                    Palette wholePalette = Palette.from(bitmap).generate();
                    int darkColor = wholePalette.getDominantColor(foreground());
                    try {
                        pageColorsA[position][0] = darkColor;
                        pageColorsA[position][1] = ColorPalette.getMutedColor(wholePalette, darkColor);
                        pageColorsA[position][2] = ColorPalette.getVibrantColor(wholePalette, darkColor);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                        /*end public app Colors*/
                }


                return bitmap;
            }
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            // Reads the field set in doInBackground; when no art was found nothing on the page
            // changes and the text keeps its existing colors.
            if (bitmap != null) {
                ((ImageView) rootView.findViewById(R.id.nowplaying_album_art_viewpager)).setImageBitmap(bitmap);
                TextView nowplaying_track_title = (TextView) rootView.findViewById(R.id.nowplaying_track_title);
                TextView nowplaying_album_artist = (TextView) rootView.findViewById(R.id.nowplaying_track_artist);
                TextView nowplaying_album_album = (TextView) rootView.findViewById(R.id.nowplaying_track_album);
                // Title and album take the muted color, artist the vibrant one.
                if (adaptiveMode) {
                    nowplaying_track_title.setTextColor(pageColorsA[position][1]);
                    nowplaying_album_artist.setTextColor(pageColorsA[position][2]);
                    nowplaying_album_album.setTextColor(pageColorsA[position][1]);

                    // Sends the song index and its three-color row to receivers of this action.
                    context.sendBroadcast(new Intent().
                            setAction("music.page.colors.broadcast").
                            putExtra("colorPage", position).
                            putExtra("pageColors", pageColorsA[position]));

                } else {
                    nowplaying_track_title.setTextColor(bodyTextPrimary());
                    nowplaying_album_artist.setTextColor(getAppColorAccent(context));
                    nowplaying_album_album.setTextColor(bodyTextPrimary());
                }
            }
            // Drops the reference to the bitmap once it is set on the view.
            bitmap = null;
            super.onPostExecute(bitmap);
        }
    }
}
