/*
 * Loads a track's embedded picture in the background at a third of the requested size, caches it
 * under the track id, and sets it on an ImageView without animation. doInBackground always returns
 * null. The image travels in the bitmap field instead, which onPostExecute reads and then clears.
 */
package com.project.kavanmevada.music.Utility;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.project.kavanmevada.music.PlayerUtils;
import com.project.kavanmevada.music.cache.Cache;

import java.io.File;

public class Imageloader2 {


    public static class GetArtImage extends AsyncTask<String, Void, Bitmap> {

        private File directory,path;
        private Long TrackID;
        private ImageView ImageViewHolder;
        private Bitmap bitmap;
        private Context context;
        private Boolean wColor;
        private int width,height;

        public GetArtImage(Context context, ImageView imageView, Long TrackID,int width,int height) {
            this.context = context;
            this.TrackID = TrackID;
            this.ImageViewHolder = imageView;
            // Both sizes are divided by three with integer division, e.g. 600 by 400 becomes 200
            // by 133.
            this.width=width/3;
            this.height=height/3;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {

            bitmap= Cache.retrieveBitmapFromCache(String.valueOf(TrackID));

            if(bitmap!=null) {
                // A cache hit stays in the bitmap field for onPostExecute; the null return carries
                // nothing.
                return null;
            }
            else{
                try {
                    Uri trackUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TrackID);
                    MediaMetadataRetriever m = new MediaMetadataRetriever();
                    m.setDataSource(context, trackUri);
                    bitmap =PlayerUtils.decodeSampledBitmapFromBytes(m.getEmbeddedPicture(),width,height);
                    Cache.saveBitmapToCahche(bitmap, String.valueOf(TrackID));

                } catch (Exception e) {
                 // On failure bitmap stays null and the view is left unchanged, unless only the
                 // cache save failed, in which case the decoded image is still shown.
                 e.printStackTrace();

                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if(this.bitmap!=null) {
                this.ImageViewHolder.setImageBitmap(this.bitmap);
            }

            if(this.bitmap!=null)
                this.bitmap=null;
        }
    }


}
