/*
 * Redraws every instance of this home-screen widget with the current song from the player service
 * whenever the provider receives a broadcast. onReceive collects the widget IDs for this provider
 * class and, only when PlayerMainActivity.musicSrv exists, starts an onUpdate task on the serial
 * executor, so redraws run one after another. The task builds the layout's RemoteViews and fades
 * the album art. It samples the art's left third to pick background, primary and secondary colors
 * into pageColors. It then applies those colors, the play or pause icon, click broadcasts and the
 * song text, and pushes the result to all widget IDs at once.
 */
package com.project.kavanmevada.music.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import androidx.palette.graphics.Palette;
import android.widget.RemoteViews;

import com.project.kavanmevada.music.Extra.ColorPalette;
import com.project.kavanmevada.music.PlayerMainActivity;
import com.project.kavanmevada.music.PlayerUtils;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.models.Song;
import com.project.kavanmevada.music.themeengine.ThemeEngine;

import java.io.FileDescriptor;

public class BaseWidget extends AppWidgetProvider {

  private static final String ACTION_CLICK = "ACTION_CLICK";
  /**
   * Index 0 colors the widget background, 1 the main text and icons, and 2 the artist line and
   * seek buttons. If the artwork step fails, these keep their previous values, which are the
   * theme's colors on a fresh instance.
   */
  private int[] pageColors = {ThemeEngine.background(), ThemeEngine.bodyTextPrimary(), ThemeEngine.bodyTextSecondry()};

  /**
   * Does not check the intent's action, so every broadcast the provider gets leads to the same
   * full redraw. The song and play state are read here and handed to the task, so the background
   * work uses one snapshot. With no service, the widgets keep their last content.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    ComponentName thisWidget =
        new ComponentName(context.getPackageName(), getClass().getName());
    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
    if (PlayerMainActivity.musicSrv != null) {
      new onUpdate(context, appWidgetManager, appWidgetIds, PlayerMainActivity.musicSrv.getSong(), PlayerMainActivity.musicSrv.isPlaying())
              .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
  }

  /**
   * Holds one snapshot of the song and play state; each instance is executed once from onReceive.
   */
  public class onUpdate extends AsyncTask<Long, Void, Object> {
    private final Context context;
    private final AppWidgetManager appWidgetManager;
    private final int[] appWidgetIds;
    private final Song song;
    private final Boolean isplaying;

      onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, Song song, Boolean isplaying){
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetIds = appWidgetIds;
        this.song = song;
        this.isplaying = isplaying;
    }

    /**
     * Runs on a background thread because it opens and decodes the artwork file. The inner try
     * confines artwork failures, so the colors fall back while text and buttons are still set. The
     * outer try catches everything else.
     */
    @Override
    protected Object doInBackground(Long... params) {
      //create instance of RemoteViews to modify the content of the custom layout
      RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
      try {
        remoteViews.setTextViewText(R.id.player_name, context.getString(R.string.app_name));
        try {

          // The artwork URI is this base plus the song's album ID; for example, album 42 gives the
          // base followed by /42.
          final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
          Uri uri = ContentUris.withAppendedId(sArtworkUri, song.albumId);
          ParcelFileDescriptor parcelFileDescriptor;
          parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
          FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
          // Asks PlayerUtils for a bitmap sampled for 120 by 120; the descriptor is closed once
          // decoding has returned.
          Bitmap albumArt = PlayerUtils.decodeSampledBitmapFromFileDescriptor(fileDescriptor, 120, 120);
          parcelFileDescriptor.close();
          int w = albumArt.getWidth();
          int h = albumArt.getHeight();
          Bitmap fadedArt = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
          Canvas tempCanvas = new Canvas(fadedArt);
          tempCanvas.drawBitmap(albumArt, 0, 0, null);
          Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
          // The gradient runs from (w/10, h/3) to (w, h/2), transparent at 5% of that line and
          // opaque black at its end, clamped beyond. With DST_IN the art keeps only the gradient's
          // alpha, so it fades out toward the left and stays opaque toward the right. For a 120 by
          // 120 bitmap the line runs from (12, 40) to (120, 60).
          paint.setShader(new LinearGradient(w / 10, h / 3, w, h / 2, new int[]{0, 0xFF000000},
                  new float[]{0.05f, 1.0f}, Shader.TileMode.CLAMP));
          paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
          tempCanvas.drawRect(0, 0, w, h, paint);
          remoteViews.setImageViewBitmap(R.id.noti_albumart, fadedArt);

          // Drawing the full art onto a canvas w/3 wide clips it to the left third, so Palette
          // sees only that strip; a 120-wide art gives a 40-wide strip.
          Bitmap leftStrip = Bitmap.createBitmap(w / 3, h, Bitmap.Config.ARGB_8888);
          Canvas canvas = new Canvas(leftStrip);
          canvas.drawBitmap(albumArt, 0, 0, null);
          Palette palette = Palette.from(leftStrip).generate();
          // Palette falls back to the theme foreground when it finds no dominant color, and that
          // value is passed as the fallback for the muted and vibrant picks.
          int defaultColor = palette.getDominantColor(ThemeEngine.foreground());
          pageColors[0] = defaultColor;
          pageColors[1] = ColorPalette.getMutedColor(palette, defaultColor);
          pageColors[2] = ColorPalette.getVibrantColor(palette, defaultColor);

        } catch (Exception ex) {
          ex.printStackTrace();
        }
        // Applied after the inner try, so these run whether or not the artwork step succeeded.
        remoteViews.setInt(R.id.widget_wrapper, "setBackgroundColor", pageColors[0]);
        remoteViews.setTextColor(R.id.player_name, pageColors[1]);
        remoteViews.setTextColor(R.id.noti_title_text, pageColors[1]);
        remoteViews.setTextColor(R.id.noti_artist_text, pageColors[2]);
        remoteViews.setTextColor(R.id.noti_album_text, pageColors[1]);
        remoteViews.setInt(R.id.logo, "setImageResource", R.drawable.ic_logo_contrast);
        remoteViews.setInt(R.id.logo, "setColorFilter", pageColors[1]);

        // Shows pause while playing and play otherwise; both icons take the primary color.
        if (isplaying) {
          remoteViews.setInt(R.id.noti_play_btn, "setImageResource", R.drawable.ic_pause);
          remoteViews.setInt(R.id.noti_play_btn, "setColorFilter", pageColors[1]);
        } else {
          remoteViews.setInt(R.id.noti_play_btn, "setImageResource", R.drawable.ic_play);
          remoteViews.setInt(R.id.noti_play_btn, "setColorFilter", pageColors[1]);
        }
        remoteViews.setInt(R.id.noti_next_btn, "setImageResource", R.drawable.ic_seek_next);
        remoteViews.setInt(R.id.noti_next_btn, "setColorFilter", pageColors[2]);
        remoteViews.setInt(R.id.noti_prev_btn, "setImageResource", R.drawable.ic_seek_back);
        remoteViews.setInt(R.id.noti_prev_btn, "setColorFilter", pageColors[2]);
        remoteViews.setInt(R.id.divider_dot, "setImageResource", R.drawable.dot);
        remoteViews.setInt(R.id.divider_dot, "setColorFilter", pageColors[1]);
        // One intent object gets each extra in turn. Request codes 0, 1 and 2 keep the three
        // PendingIntents distinct, and FLAG_UPDATE_CURRENT replaces earlier extras stored under
        // the same code.
        Intent intent = new Intent();
        intent.setAction("music.notification.broadcast");

        remoteViews.setOnClickPendingIntent(R.id.noti_play_btn,
                PendingIntent.getBroadcast(context, 0, intent.putExtra("ACTION", "PLAY"), PendingIntent.FLAG_UPDATE_CURRENT));

        remoteViews.setOnClickPendingIntent(R.id.noti_next_btn,
                PendingIntent.getBroadcast(context, 1,intent.putExtra("ACTION", "NEXT"), PendingIntent.FLAG_UPDATE_CURRENT));

        remoteViews.setOnClickPendingIntent(R.id.noti_prev_btn,
                PendingIntent.getBroadcast(context, 2, intent.putExtra("ACTION", "BACK"), PendingIntent.FLAG_UPDATE_CURRENT));



        // set data in the layout
        remoteViews.setTextViewText(R.id.noti_title_text, song.title);
        remoteViews.setTextViewText(R.id.noti_artist_text, song.artistName);
        remoteViews.setTextViewText(R.id.noti_album_text,  song.albumName);

        // refresh all widgets
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);


      } catch (Exception ex) {
        // A failure anywhere before updateAppWidget leaves the widgets showing their previous
        // content.
        ex.printStackTrace();
      }
      // Nothing is passed on, because updateAppWidget has already pushed the views.
      return null;
    }
  }
}
