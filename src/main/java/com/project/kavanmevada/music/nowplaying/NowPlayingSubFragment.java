/*
 * Shows one song page of the now-playing pager: inflates the page, sets the song's title, artist
 * and album, runs HiRes.hr_sync on the tag view for lossless songs and starts GetArtImage on the
 * thread pool. The task takes the album art from Cache by album id or decodes the song's embedded
 * picture and writes three colors into the song's row of the shared pageColorsA table. Back on the
 * main thread it shows the art, colors the text and broadcasts the colors in adaptive mode. The
 * song list and index must be settled before the task starts, because both the view code and the
 * task read them from this fragment; onDestroyView drops the album's cached bitmap.
 */
package com.project.kavanmevada.music.nowplaying;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.fragment.app.Fragment;
import androidx.palette.graphics.Palette;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.kavanmevada.music.Extra.ColorPalette;
import com.project.kavanmevada.music.Extra.HiRes;
import com.project.kavanmevada.music.PlayerMainActivity;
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
import static com.project.kavanmevada.music.themeengine.ThemeEngine.bodyTextSecondry;
import static com.project.kavanmevada.music.themeengine.ThemeEngine.foreground;
import static com.project.kavanmevada.music.themeengine.ThemeEngine.getAppColorAccent;

/**
 * The fragment takes its songs, width and index through this constructor rather than only through
 * arguments. One the fragment manager recreates takes the service's list and the screen width.
 */
@SuppressLint("ValidFragment")
public class NowPlayingSubFragment extends Fragment {
    private ImageView tag;
    private View rootSubView;
    private AsyncTask[] itemArtSync;
    /**
     * Theme colors read once, when the fragment object is built.
     */
    private int lightColor = background();
    private int darkColor = bodyTextPrimary();
    private int darkColor2 = bodyTextSecondry();
    /**
     * Song list, width and index come from the constructor, or in onCreateView from the service,
     * the display and the arguments.
     */
    private ArrayList<Song> songs;
    private int position;
    private int width;
    private ImageView album_art;
    private TextView nowplaying_track_title;
    private TextView nowplaying_album_artist;
    private TextView nowplaying_album_album;


    public NowPlayingSubFragment(ArrayList<Song> songs, int width, int position) {
        this.songs = songs;
        this.width = width;
        this.position = position;
    }

    /** Used by the fragment manager when it recreates the page; the index comes from the arguments. */
    public NowPlayingSubFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootSubView = inflater.inflate(R.layout.nowplaying_fragment_sub, container, false);
        View albumartView = rootSubView.findViewById(R.id.albumart_view);
        nowplaying_track_title = (TextView) rootSubView.findViewById(R.id.nowplaying_track_title);
        nowplaying_album_artist = (TextView) rootSubView.findViewById(R.id.nowplaying_track_artist);
        nowplaying_album_album = (TextView) rootSubView.findViewById(R.id.nowplaying_track_album);

        tag=(ImageView)rootSubView.findViewById(R.id.tag);
        // Null songs means the no-argument constructor made this fragment, so the list comes from
        // the player service and the width from the display.
        if (songs == null) {
            songs = PlayerMainActivity.musicSrv.getList();
            width = getResources().getDisplayMetrics().widthPixels;
        }
        // Album-art area as tall as the page width, in pixels.
        albumartView.getLayoutParams().height = width;
        // Arguments win over the constructor index; a recreated fragment has only them, and
        // without them position stays 0.
        if (getArguments() != null) {
            position = getArguments().getInt("position");

        }
        album_art = (ImageView) rootSubView.findViewById(R.id.nowplaying_album_art_viewpager);
        // Started after position is final, since the task reads this fragment's songs and position
        // on its worker thread.
        new GetArtImage(getContext(), width, album_art, nowplaying_track_title, nowplaying_album_artist, nowplaying_album_album).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        ThemeEngine.renderTitle(getContext(), nowplaying_track_title);
        nowplaying_track_title.setText(songs.get(position).title);
        nowplaying_album_artist.setText(songs.get(position).artistName);
        nowplaying_album_album.setText(songs.get(position).albumName);
        if(songs.get(position).islossless)
            new HiRes.hr_sync(getContext(), tag, songs.get(position).id).execute();
        return rootSubView;
    }

    @Override
    public void onDestroyView() {
        // Removes the entry for this song's album id, which every page of the same album shares,
        // so the next page for that album decodes the art again.
        Cache.removeBitmapFromCache(String.valueOf(songs.get(position).albumId));
        super.onDestroyView();
        // Only a request to the runtime to collect.
        Runtime.getRuntime().gc();
    }


    /**
     * Gets the views from onCreateView instead of looking them up again, and keeps its result in
     * the bitmap field for onPostExecute.
     */
    class GetArtImage extends AsyncTask<Void, Void, Bitmap> {
        private final int width;
        private final Context context;
        private Bitmap bitmap;
        private final ImageView album_art;
        private final TextView titleView, artistView, albumView;


        public GetArtImage(Context context, int width, ImageView album_art,
                           TextView titleView, TextView artistView, TextView albumView) {
            this.context = context;
            this.width = width;
            this.album_art = album_art;
            this.titleView = titleView;
            this.artistView = artistView;
            this.albumView = albumView;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {


            // Art is cached per album id rather than per song.
            long albumId = songs.get(position).albumId;
            bitmap = null;
            bitmap = Cache.retrieveBitmapFromCache(String.valueOf(albumId));
            if (bitmap == null) {
                try {
                    Uri songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songs.get(position).id);
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(context, songUri);
                    // Decodes at 3/4 of the width in each dimension; width 1080 asks for 810 ×
                    // 810.
                    bitmap = PlayerUtils.decodeSampledBitmapFromBytes(mmr.getEmbeddedPicture(), width * 3 / 4, width * 3 / 4);
                    Cache.saveBitmapToCahche(bitmap, String.valueOf(albumId));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Column 0 is the lower half's dominant color, falling back to foreground();
                // columns 1 and 2 are the whole art's muted and vibrant colors, with column 0
                // passed as their fallback.
                if (bitmap != null && adaptiveMode) {

                    // Holds the lower half of the art, from y = height/2 down. Example: 810 × 810
                    // art gives an 810 × 405 canvas.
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
                // Missing or undecodable art: the row gets theme background, primary text and
                // accent colors whatever the mode.
                if (bitmap == null) {
                    pageColorsA[position][0] = background();
                    pageColorsA[position][1] = bodyTextPrimary();
                    pageColorsA[position][2] = getAppColorAccent(getContext());

                }
                return bitmap;
            } else {

                // Cache hit: colors are recomputed only in adaptive mode, and column 0 uses the
                // whole art's dominant color.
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
            // Field set by doInBackground; with no art the views keep their earlier image and text
            // colors.
            if (bitmap != null) {
                album_art.setImageBitmap(bitmap);

                // titleView and albumView get the muted color, artistView the vibrant one.
                if (adaptiveMode) {
                    titleView.setTextColor(pageColorsA[position][1]);
                    artistView.setTextColor(pageColorsA[position][2]);
                    albumView.setTextColor(pageColorsA[position][1]);

                    // Broadcasts the song index and its three-color row under this action.
                    context.sendBroadcast(new Intent().
                            setAction("music.page.colors.broadcast").
                            putExtra("colorPage", position).
                            putExtra("pageColors", pageColorsA[position]));

                } else {
                    // Outside adaptive mode the text takes fixed theme colors: primary for title
                    // and album, accent for artist.
                    titleView.setTextColor(bodyTextPrimary());
                    artistView.setTextColor(getAppColorAccent(getContext()));
                    albumView.setTextColor(bodyTextPrimary());
                }
            }
            // Drops the reference once the image view holds the bitmap.
            bitmap = null;
            super.onPostExecute(bitmap);
        }
    }
}
