/*
 * Fills one grid cell with the title, subtitle and cover of item topNum scraped from a web page,
 * and caches all three. The cover is kept as a private file and the texts in shared preferences,
 * all under the same key, so a cell shown again skips the network. doInBackground runs the scrape
 * and download and returns the bitmap. onPostExecute then puts the results into the views on the
 * main thread, preferring stored texts over those just scraped.
 */
package com.project.kavanmevada.music.MoreFromArtist;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.kavanmevada.music.PlayerUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class artistSongsSync {

    /**
     * Loads the cover for item topNum of the page from a private file named by both. Otherwise it
     * scrapes the page for title, subtitle and cover.
     */
    public static class google_grid_fatch_from_url extends AsyncTask<String, Bitmap, Bitmap> {

        private final Context context;
        private final String url;
        private final File path;
        private final int topNum;
        private final String key;
        private final String tempDir;
        private final TextView titleView, subtitleView;
        private final SharedPreferences songs_cache;
        private String title;
        private String subTitle;
        private ImageView imageView;

        public google_grid_fatch_from_url(Context context, String url, int topNum, ImageView imageView, TextView titleView, TextView subtitleView, String tempDir) {
            this.context = context;
            this.url = url;
            this.topNum = topNum;
            this.imageView = imageView;
            this.titleView = titleView;
            this.subtitleView = subtitleView;
            this.tempDir = tempDir;
            // The file and preference keys join the page address and topNum, so each page keeps its
            // own entries.
            key = url.hashCode() + "_" + topNum;
            File directory = this.context.getDir("artist_songs_temp_thumbs", Context.MODE_PRIVATE);
            path = new File(directory, key);
            songs_cache = this.context.getSharedPreferences("artist_songs_temp_cache", Context.MODE_PRIVATE);
        }

        @Override
        protected Bitmap doInBackground(String... strings) {

            // A cached cover skips scraping altogether, so title and subTitle stay null and
            // onPostExecute relies on the stored texts.
            if (path.exists()) {
                return BitmapFactory.decodeFile(path.getAbsolutePath());
            }

            try {
                  Document document = Jsoup.connect(url).get();

                  // Both selectors take the topNum-th match; a page with fewer matches throws
                  // here, the outer catch swallows it and nothing is stored.
                  title = document.select(".outer-container .id-cluster-container .cluster .id-card-list .cover-image-container .cover-inner-align img").get(topNum).attr("alt");
                  subTitle = document.select(".outer-container .id-cluster-container .cluster .id-card-list .details .subtitle").get(topNum).text();

                  // The title is kept under the key and the subtitle under the key plus "sub", e.g.
                  // "<hash>_3" and "<hash>_3sub".
                  songs_cache.edit().putString(key,title).apply();
                  songs_cache.edit().putString(key +"sub",subTitle).apply();

                String cover = document.select(".outer-container .id-cluster-container .cluster .id-card-list .cover-image-container .cover-inner-align img").get(topNum).attr("src");
                try {
                    // The last six characters of the source address are replaced by "300"; a
                    // 40-character address keeps its first 34 characters.
                    URL urlAddress = new URL(cover.substring(0, cover.length() - 6) + "300");
                    urlAddress.openConnection().connect();
                    try (InputStream input = new BufferedInputStream(urlAddress.openStream(), 8192);
                         OutputStream output = new FileOutputStream(path)) {

                        // Copies the response into the cache file 1024 bytes at a time until read
                        // returns -1 at end of stream.
                        byte data[] = new byte[1024];
                        int count;
                        while ((count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                        }

                        output.flush();
                    }
                } catch (Exception e) {
                    // A partial file would count as cached, so it goes and a later run fetches again.
                    path.delete();
                    Log.e("Error: ", e.getMessage());
                }

            } catch (Exception ignored) {}

            // Whether or not the download succeeded, the result is read back from the file path,
            // with 300 by 300 passed as the requested size.
            return PlayerUtils.decodeSampledBitmapFromFile(path.getAbsolutePath(), 300, 300);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (bitmap != null) {
                this.imageView.setImageBitmap(bitmap);
            }

            // A stored value wins. An absent key gives the empty default and falls back to the
            // scraped field, which is null when the cover came from the cache and nothing was
            // stored.
            String stored = songs_cache.getString(key,"");
            if (stored.isEmpty())
                this.titleView.setText(title);
            else
                this.titleView.setText(stored);

            stored = songs_cache.getString(key+"sub","");
            if (stored.isEmpty())
                this.subtitleView.setText(subTitle);
            else
                this.subtitleView.setText(stored);
        }
    }
}
