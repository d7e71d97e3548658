/*
 * Builds the media playback notification. getBackgroundNotification runs off the UI thread: it
 * fills a compact and an expanded RemoteViews through createView, wraps them in a Notification,
 * and puts the shared MusicService in the foreground with it. createView loads the song's embedded
 * art from MediaStore, fades it with a gradient mask, takes three colors from a Palette and writes
 * them into the caller's array. It also wires the play, next and back buttons to broadcasts with
 * the action "music.notification.broadcast".
 */
package com.project.kavanmevada.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import androidx.palette.graphics.Palette;
import android.widget.RemoteViews;

import com.project.kavanmevada.music.Extra.ColorPalette;
import com.project.kavanmevada.music.models.Song;
import com.project.kavanmevada.music.themeengine.ThemeEngine;

public class Notifications {

    public static class getBackgroundNotification extends AsyncTask<Long, Void, Object> {

        private Context mContext;
        private final Song song;
        private final Boolean isplaying;
        private final Boolean isSwipePlay;
        private final boolean informAll;
        /**
         * Starts as the theme's background and primary and secondary text colors; createView
         * overwrites all three when art loads.
         */
        private int[] pageColors = {ThemeEngine.background(), ThemeEngine.bodyTextPrimary(), ThemeEngine.bodyTextSecondry()};
        private RemoteControlClient mRemoteControlClient;


        public getBackgroundNotification(Context context, Song song, Boolean isPlaying, Boolean isSwipePlay, boolean informAll) {
            mContext = context;
            this.song = song;
            this.isplaying = isPlaying;
            this.isSwipePlay = isSwipePlay;
            this.informAll = informAll;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Long... params) {
            // RemoteViews only record operations by package name and layout ID; the notification
            // shade applies them later in its own process.
            RemoteViews expandedView = new RemoteViews(mContext.getPackageName(), R.layout.notification_layout);
            RemoteViews smallView = new RemoteViews(mContext.getPackageName(), R.layout.notification_layout_compact);

            // Both views share pageColors. If art loading fails, the colors already in the array
            // are reused, and they start as the theme's colors.
            createView(mContext, expandedView, song, isplaying, pageColors);
            createView(mContext, smallView, song, isplaying, pageColors);


            Intent intent = new Intent(mContext, PlayerMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Opens the main activity on tap. CLEAR_TOP with SINGLE_TOP brings back an existing
            // instance instead of stacking a new one.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

            Notification.Builder builder;
            // From API 26 every notification must name a channel. Creating a channel whose ID
            // already exists does not add a second one, so this can run on every update. Low
            // importance posts each update silently, with no heads-up alert.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = "media_playback_channel";
                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                NotificationChannel notificationChannel = new NotificationChannel(
                        CHANNEL_ID,
                        "Playback Notification",
                        NotificationManager.IMPORTANCE_LOW);

                notificationManager.createNotificationChannel(notificationChannel);
                builder = new Notification.Builder(mContext, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(mContext);
            }


            builder.setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_logo_contrast)
                    .setAutoCancel(false)
                    .setPriority(Notification.PRIORITY_HIGH);

            Notification notification = builder.build();

            // The compact view is the default layout, and the expanded view is used when the shade
            // expands the notification.
            notification.contentView = smallView;
            notification.bigContentView = expandedView;

            // Keeps "clear all" from removing the notification while playback runs.
            notification.flags |= Notification.FLAG_NO_CLEAR;


            // musicSrv is null until the activity's service connection binds. Posting again under
            // the same ID 9943 replaces the shown notification rather than adding one.
            if (PlayerMainActivity.musicSrv != null)
                PlayerMainActivity.musicSrv.startForeground(9943, notification);

            return null;

        }
    }


    /**
     * Fills remoteView from song and isPlaying. pageColors is both input and output: index 0 is
     * the background, 1 the primary text and icon tint, and 2 the artist text and skip-button
     * tint.
     */
    public static void createView(Context c, RemoteViews remoteView, Song song, Boolean isPlaying, int[] pageColors) {


        remoteView.setTextViewText(R.id.player_name, c.getString(R.string.app_name));

        // If any step up to the empty catch throws, the view gets no art and pageColors keeps the
        // values it already had.
        try {

            Uri uri = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.id);

            MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
            byte[] art;
            try {
                metaRetriver.setDataSource(c, uri);
                art = metaRetriver.getEmbeddedPicture();
            } finally {
                metaRetriver.release();
            }

            Bitmap bitmap = PlayerUtils.decodeSampledBitmapFromBytes(art, 100, 100);

            int newW = bitmap.getWidth();
            int newH = bitmap.getHeight();

            Bitmap alpha_bmp = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);
            Canvas alpha_canvas = new Canvas(alpha_bmp);
            alpha_canvas.drawBitmap(bitmap, 0, 0, null);

            Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // With DST_IN, the art keeps only as much alpha as the gradient has, so the left side
            // fades out. For a 100 by 100 bitmap, the gradient runs from (10,33) to (100,50).
            // CLAMP leaves every point before the start fully transparent.
            alphaPaint.setShader(new LinearGradient(newW / 10, newH / 3, newW, newH / 2,
                    new int[]{0x00000000, 0xff000000},
                    new float[]{0.05f, 1f}, Shader.TileMode.CLAMP));
            alphaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            alpha_canvas.drawRect(0, 0, newW, newH, alphaPaint);

            remoteView.setImageViewBitmap(R.id.noti_albumart, alpha_bmp);



            // Colors are sampled from the left third of the unfaded art; a 100 px wide bitmap
            // gives 33 px. A width under 3 gives 0, which makes createBitmap throw, and the catch
            // below takes it.
            Bitmap palette_bmp = Bitmap.createBitmap(newW/3, newH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(palette_bmp);
            canvas.drawBitmap(bitmap, 0, 0, null);

            Palette palette = Palette.from(palette_bmp).generate();
            // getDominantColor falls back to the theme foreground when the palette finds no
            // swatch.
            int dominantColor =  palette.getDominantColor(ThemeEngine.foreground());

            // Writing into the caller's array lets a second call reuse these colors even if its
            // own art load fails.
            pageColors[0] =  dominantColor;
            pageColors[1] =  ColorPalette.getMutedColor(palette, dominantColor);
            pageColors[2] = ColorPalette.getVibrantColor(palette, dominantColor);

        } catch (Exception e) {
        }

        int[] colors = pageColors;

        remoteView.setInt(R.id.notification_wrapper, "setBackgroundColor", colors[0]);
        remoteView.setTextColor(R.id.player_name, colors[1]);
        remoteView.setTextColor(R.id.noti_title_text, colors[1]);
        remoteView.setTextColor(R.id.noti_artist_text, colors[2]);
        remoteView.setTextColor(R.id.noti_album_text, colors[1]);
        remoteView.setInt(R.id.logo, "setImageResource", R.drawable.ic_logo_contrast);
        remoteView.setInt(R.id.logo, "setColorFilter", colors[1]);

        if (isPlaying) {
            remoteView.setInt(R.id.noti_play_btn, "setImageResource", R.drawable.ic_pause);
            remoteView.setInt(R.id.noti_play_btn, "setColorFilter", colors[1]);
        } else {
            remoteView.setInt(R.id.noti_play_btn, "setImageResource", R.drawable.ic_play);
            remoteView.setInt(R.id.noti_play_btn, "setColorFilter", colors[1]);
        }

        remoteView.setInt(R.id.noti_next_btn, "setImageResource", R.drawable.ic_seek_next);
        remoteView.setInt(R.id.noti_next_btn, "setColorFilter", colors[2]);
        remoteView.setInt(R.id.noti_prev_btn, "setImageResource", R.drawable.ic_seek_back);
        remoteView.setInt(R.id.noti_prev_btn, "setColorFilter", colors[2]);

        remoteView.setInt(R.id.divider_dot, "setImageResource", R.drawable.dot);
        remoteView.setInt(R.id.divider_dot, "setColorFilter", colors[1]);


        // One Intent is changed for each button. Each PendingIntent captures the extras present
        // when it is created, and the distinct request codes 0, 1 and 2 keep the three from
        // matching each other. FLAG_UPDATE_CURRENT swaps in the new extras on repeated calls.
        Intent intentAction = new Intent();
        intentAction.setAction("music.notification.broadcast");
        PendingIntent pendingplay = PendingIntent.getBroadcast(c, 0,
                intentAction.putExtra("ACTION", "PLAY"), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.noti_play_btn, pendingplay);


        PendingIntent pendingnext = PendingIntent.getBroadcast(c, 1,
                intentAction.putExtra("ACTION", "NEXT"), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.noti_next_btn, pendingnext);


        PendingIntent pendingback = PendingIntent.getBroadcast(c, 2,
                intentAction.putExtra("ACTION", "BACK"), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.noti_prev_btn, pendingback);

        // Text is set last, in its own try, so a failure here leaves colors and buttons already
        // applied.
        try {

            remoteView.setTextViewText(R.id.noti_title_text, song.title);
            remoteView.setTextViewText(R.id.noti_artist_text, song.artistName);
            remoteView.setTextViewText(R.id.noti_album_text, song.albumName);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
