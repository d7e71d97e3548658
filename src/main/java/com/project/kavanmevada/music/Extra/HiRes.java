/*
 * Background check that reads two header bytes of a MediaStore audio item and shows or hides a tag
 * view from them. doInBackground opens the item by id, skips 20 bytes, reads up to 22, and turns
 * bytes 0 and 1 into a short string. It returns 96 on a match and -1 otherwise, and onPostExecute
 * shows the view only for results of 24 or more.
 */
package com.project.kavanmevada.music.Extra;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class HiRes {

    public static class hr_sync extends AsyncTask<String, String, Integer> {
        private final Long id;
        private final Context context;
        private ImageView hi_res_tag;


        public hr_sync(Context context, ImageView hi_res_tag, Long id) {

            this.context = context;
            this.hi_res_tag = hi_res_tag;
            this.id = id;
        }

        @Override
        protected Integer doInBackground(String... params) {
            // -1 stays the result on any read failure or non-matching bytes, which hides the tag.
            int bitdepth = -1;
            InputStream in = null;
            byte[] bytes = new byte[22];
            String bitsPerSample = null;
            try {

                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                in = context.getContentResolver().openInputStream(uri);
                in.skip(20L);
                in.read(bytes, 0, 22);
                in.close();

                // Decimal of byte 0 padded to two digits, then hex of byte 1. For bytes 3 and 0x70
                // this gives "0370", whose characters 1 to 2 are "37", so the result is 96. A byte
                // 1 below 16 gives one hex digit, e.g. "030", which fails the length check.
                bitsPerSample = String.format("%02d", bytes[0]) + Integer.toHexString(bytes[1]);

                if (bitsPerSample.length() >= 4) {
                    if (bitsPerSample.substring(1, 3).equals("37")) {
                        bitdepth = 96;

                    } else {
                        bitdepth = -1;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitdepth;
        }

        @Override
        protected void onPostExecute(Integer aInteger) {
            super.onPostExecute(aInteger);

            // Runs on the UI thread, so the view is changed there.
            if (aInteger >= 24) {

                hi_res_tag.setVisibility(View.VISIBLE);

            } else

                hi_res_tag.setVisibility(View.GONE);


        }
    }
}
