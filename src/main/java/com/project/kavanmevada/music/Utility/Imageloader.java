/*
 * Loads album art on a background thread and shows it in an ImageView with a fade-in. GetArtImage
 * first looks in the bitmap cache under the album id plus a size suffix. On a miss it checks that
 * the album has an art entry, finds one music track of the album, decodes that track's embedded
 * picture at thumbnail or screen-based size, and stores it in the cache. When wColor is set, the
 * bitmap is also handed to AdaptiveColor. The result is kept in the bitmap field, which
 * onPostExecute reads and then clears.
 */
package com.project.kavanmevada.music.Utility;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AudioColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.project.kavanmevada.music.Extra.AdaptiveColor;
import com.project.kavanmevada.music.PlayerUtils;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.cache.Cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Imageloader{


    public static class GetArtImage extends AsyncTask<String, Bitmap, Bitmap> {

        private final boolean isThumb;
        private File directory,path;
        private String TAG = "Imageloader.class";
        private Long AlbumID;
        private ImageView ImageViewHolder;
        AsyncTask asyncTask;
        private Bitmap bitmap=null;
        private Context context;
        private DisplayMetrics metrics;
        private Boolean wColor;
        private final String cache_name;
        private String colorFor;

        public GetArtImage(Context context, ImageView imageView, Long AlbumID,String colorFor,Boolean wColor,boolean isThumb) {
            this.context = context;
            this.AlbumID = AlbumID;
            this.ImageViewHolder = imageView;
            this.wColor=wColor;
            this.colorFor=colorFor;
            this.isThumb=isThumb;

            // Thumbnails and full-size images are cached under separate keys, e.g. album 42 gives
            // 42_thumb or 42_raw, so one size never stands in for the other. Display metrics are
            // read only for the full size, the one path that uses them.
            if(isThumb)
            {
                cache_name = AlbumID + "_thumb";
            }
            else {
                cache_name = AlbumID + "_raw";
                metrics = this.context.getResources().getDisplayMetrics();
            }
        }

        @Override
        protected Bitmap doInBackground(String... strings) {

            // A cache hit returns at once and skips the media store; the colour task still starts
            // when wColor is set.
            bitmap= Cache.retrieveBitmapFromCache(cache_name);

            if(bitmap!=null) {
                if(wColor) {
                    new AdaptiveColor(context, bitmap, 1,colorFor).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                return bitmap;
            }
            else{
                Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), AlbumID);
                int height = 250;
                int width = 250;

                // The descriptor is closed however the load ends.
                try (ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(albumArtUri, "r")) {

                    // The descriptor is only opened to test that the album has an art entry. The
                    // picture itself is read from a track's embedded tag below.
                    if (parcelFileDescriptor != null) {

                        if(!isThumb) {
                            // Full-size art is a square three quarters of the screen width, e.g.
                            // 1080 px wide gives 810 by 810; thumbnails keep 250 by 250.
                            width=(metrics.widthPixels * 3 / 4);
                            height=(metrics.widthPixels * 3 / 4);
                        }

                        long _id = -1;
                        // Selects music rows of this album. With no sort order given, whichever
                        // row comes first supplies the id.
                        String album_selection = AudioColumns.IS_MUSIC + "=1" + " AND " + AudioColumns.ALBUM_ID + "=" + AlbumID;

                        try (Cursor c = context.getContentResolver().query(Audio.Media.EXTERNAL_CONTENT_URI, new String[]{BaseColumns._ID}, album_selection, null, null)) {
                            if (c != null && c.moveToFirst()) {
                                _id = c.getLong(0);
                            }
                        }

                        // An id of -1 means no music track matched, so nothing is decoded and
                        // bitmap stays null.
                        if (_id != -1) {
                            Uri trackUri = ContentUris.withAppendedId(Audio.Media.EXTERNAL_CONTENT_URI, _id);
                            MediaMetadataRetriever m = new MediaMetadataRetriever();
                            m.setDataSource(context, trackUri);
                            try {

                                // The embedded picture is decoded sampled toward width and height,
                                // then cached under cache_name so later loads take the fast path.
                                bitmap = PlayerUtils.decodeSampledBitmapFromBytes(m.getEmbeddedPicture(), width, height);
                                Cache.saveBitmapToCahche(bitmap, cache_name);
                            }
                            catch (Exception e)
                            {

                                // Any failure in decoding or saving lands here and is logged with
                                // the album-art URI. If only the save failed, bitmap still holds
                                // the decoded image.
                                Log.d(TAG, "FileNotFoundException: No entry for " + "content://media/external/audio/albumart/" + AlbumID);
                            }

                        }
                    }
                        // This runs whether or not a picture was found, so AdaptiveColor can
                        // receive null here.
                        if(wColor) {
                            new AdaptiveColor(context, bitmap, 1,colorFor).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                    return bitmap;
                } catch (FileNotFoundException e) {
                    // A missing art entry ends here without starting AdaptiveColor. The method
                    // then falls through and returns the null left by the cache miss.
                    Log.d(TAG, "FileNotFoundException: No entry for " + "content://media/external/audio/albumart/" + AlbumID);

                } catch (IOException ignored) {
                    // Only closing the descriptor throws this, after the bitmap was read.
                }

            }

            return bitmap;
        }


        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // This reads the field rather than the parameter. doInBackground returns that same
            // field, so both hold the same value.
            if(this.bitmap!=null) {
                this.ImageViewHolder.setImageBitmap(this.bitmap);
                this.ImageViewHolder.startAnimation(AnimationUtils.loadAnimation(context,R.anim.fade_in));
            }

            // Clearing the field drops this task's reference once the view holds the image.
            if(this.bitmap!=null)
                this.bitmap=null;
        }
    }


}
