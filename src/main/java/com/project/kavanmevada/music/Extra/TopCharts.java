/*
 * Three background tasks, each filling one chart slot, chosen by topNum, with an image, a title
 * and a subtitle. Two scrape Google Play store pages and one scrapes an Apple chart page plus the
 * linked detail page. Each caches the image as a file named after topNum in its own private
 * directory, and the texts in its own preferences under the keys topNum and topNum plus "sub". A
 * file at that path counts as a cache hit: only the file is decoded and the texts come from
 * preferences in onPostExecute.
 */
package com.project.kavanmevada.music.Extra;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.kavanmevada.music.PlayerUtils;
import com.project.kavanmevada.music.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class TopCharts {

    public static class fatchGoogleTopTracks extends AsyncTask<String, Bitmap, Bitmap> {

        private final SharedPreferences chart_cache;
        private final TextView textView2;
        private final String country;
        /**
         * The image cache file; its mere existence decides between the cache path and the network
         * path.
         */
        private final File path;
        private final int topNum;
        private final Context context;
        private final TextView textView;
        private ImageView imageView;
        /**
         * Filled only on the network path; onPostExecute falls back to them when preferences hold
         * nothing.
         */
        private String title;
        private String subTitle;

        public fatchGoogleTopTracks(Context context, ImageView imageView, TextView textView, TextView textView2, int topNum, String country) {
            this.context = context;
            this.topNum = topNum;
            this.imageView = imageView;
            this.textView = textView;
            this.textView2 = textView2;
            this.country = country;


            // getDir creates the private directory when it does not exist yet.
            File directory = this.context.getDir("top_chart_google_thumbs", Context.MODE_PRIVATE);
            path = new File(directory, String.valueOf(this.topNum));
            chart_cache = context.getSharedPreferences("google_chart_cache", Context.MODE_PRIVATE);

        }

        @Override
        protected Bitmap doInBackground(String... params) {

            Bitmap bitmap;
            // Cache hit: no network call is made and title and subTitle stay null.
            if (path.exists()) {
                bitmap = BitmapFactory.decodeFile(path.getAbsolutePath());
            } else {
                try {
                    Document doc = null;
                    doc = Jsoup.connect("https://play.google.com/store/music/collection/topselling_paid_track").get();

                    // The image and subtitle lists are both indexed by topNum, so topNum must fall
                    // inside both; otherwise get throws, the outer catch swallows it and nothing
                    // is cached.
                    Elements click_img_link = doc.select(".outer-container .id-cluster-container .cluster .id-card-list .cover-image-container .cover-inner-align img");
                    title = click_img_link.get(topNum).attr("alt");
                    subTitle = doc.select(".outer-container .id-cluster-container .cluster .id-card-list .details .subtitle").get(topNum).text();

                    // Two separate edits, each applied asynchronously; the title is stored even if
                    // the subtitle lookup later fails.
                    chart_cache.edit().putString(String.valueOf(topNum), title).apply();
                    chart_cache.edit().putString(String.valueOf(topNum) + "sub", subTitle).apply();

                    String url = click_img_link.get(topNum).attr("src");

                    try {
                        // Keeps all but the last six characters and appends "300", so a
                        // 50-character src becomes 47 characters. A src shorter than six
                        // characters makes substring throw, which the catch below handles by
                        // deleting the file.
                        URL url2 = new URL(url.substring(0, url.length() - 6) + "300");
                        URLConnection conection = url2.openConnection();
                        conection.connect();
                        // download the file; both streams are closed however it ends
                        try (InputStream input = new BufferedInputStream(url2.openStream(), 8192);
                             OutputStream output = new FileOutputStream(path)) {

                            byte data[] = new byte[1024];

                            int count;
                            // Copies in 1 KB chunks until read reports end of stream with -1.
                            while ((count = input.read(data)) != -1) {
                                output.write(data, 0, count);
                            }

                            // flushing output
                            output.flush();
                        }

                    } catch (Exception e) {
                        // A partial file would count as cached, so it goes and a later run fetches again.
                        path.delete();
                        Log.e("Error: ", e.getMessage());
                    }
                } catch (Exception e) {
                }
                // Runs even when scraping or downloading failed, so path may be absent.
                bitmap = PlayerUtils.decodeSampledBitmapFromFile(path.getAbsolutePath(), 300, 300);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // A null bitmap leaves whatever image the view already shows.
            if (bitmap != null)
                imageView.setImageBitmap(bitmap);
            // Preferences win over the fields; on a cache hit with no stored text, setText
            // receives null and the TextView shows empty text.
            String s = chart_cache.getString(String.valueOf(topNum), "");

            if (s.isEmpty())
                textView.setText(title);
            else textView.setText(s);


            String s2 = chart_cache.getString(String.valueOf(topNum) + "sub", "");

            if (s2.isEmpty())
                textView2.setText(subTitle);
            else textView2.setText(s2);
        }
    }


    /**
     * Same flow as fatchGoogleTopTracks, scraping the new-releases page instead. It uses its own
     * directory and preferences so its slots never overwrite the top chart's cache.
     */
    public static class fatchGoogleNewReleaasedTracks extends AsyncTask<String, Bitmap, Bitmap> {

        private final SharedPreferences chart_cache;
        private final TextView textView2;
        private final String country;
        private final File path;
        private final int topNum;
        private final Context context;
        private final TextView textView;
        private ImageView imageView;
        private String title;
        private String subTitle;

        public fatchGoogleNewReleaasedTracks(Context context, ImageView imageView, TextView textView, TextView textView2, int topNum, String country) {
            this.context = context;
            this.topNum = topNum;
            this.imageView = imageView;
            this.textView = textView;
            this.textView2 = textView2;
            this.country = country;


            // A separate directory and preferences file keep slot numbers of the two Google charts
            // apart.
            File directory = this.context.getDir("new_chart_google_thumbs", Context.MODE_PRIVATE);
            path = new File(directory, String.valueOf(this.topNum));
            chart_cache = context.getSharedPreferences("new_google_chart_cache", Context.MODE_PRIVATE);
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            Bitmap bitmap;
            if (path.exists()) {
                bitmap = BitmapFactory.decodeFile(path.getAbsolutePath());
            } else {
                try {
                    Document doc = null;
                    // Any failure from here, including a topNum outside the scraped lists, is
                    // swallowed by the outer catch.
                    doc = Jsoup.connect("https://play.google.com/store/music/new").get();

                    Elements click_img_link = doc.select(".outer-container .id-cluster-container .cluster .id-card-list .cover-image-container .cover-inner-align img");
                    title = click_img_link.get(topNum).attr("alt");
                    subTitle = doc.select(".outer-container .id-cluster-container .cluster .id-card-list .details .subtitle").get(topNum).text();

                    chart_cache.edit().putString(String.valueOf(topNum), title).apply();
                    chart_cache.edit().putString(String.valueOf(topNum) + "sub", subTitle).apply();

                    String url = click_img_link.get(topNum).attr("src");

                    try {
                        URL url2 = new URL(url.substring(0, url.length() - 6) + "300");
                        URLConnection conection = url2.openConnection();
                        conection.connect();
                        // download the file; both streams are closed however it ends
                        try (InputStream input = new BufferedInputStream(url2.openStream(), 8192);
                             OutputStream output = new FileOutputStream(path)) {

                            byte data[] = new byte[1024];

                            int count;
                            while ((count = input.read(data)) != -1) {
                                output.write(data, 0, count);
                            }

                            // flushing output
                            output.flush();
                        }

                    } catch (Exception e) {
                        // A partial file would count as cached, so it goes and a later run fetches again.
                        path.delete();
                        Log.e("Error: ", e.getMessage());
                    }
                } catch (Exception e) {
                }
                // Decoded from the file even when the download failed, so the path may be missing
                // here.
                bitmap = PlayerUtils.decodeSampledBitmapFromFile(path.getAbsolutePath(), 300, 300);
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (bitmap != null)
                imageView.setImageBitmap(bitmap);
            String s = chart_cache.getString(String.valueOf(topNum), "");

            if (s.isEmpty())
                textView.setText(title);
            else textView.setText(s);


            String s2 = chart_cache.getString(String.valueOf(topNum) + "sub", "");

            if (s2.isEmpty())
                textView2.setText(subTitle);
            else textView2.setText(s2);

        }
    }


    /**
     * Apple chart variant: the chart page is chosen by country, and the image comes from the
     * linked detail page. The image is decoded in memory first and then written to the cache as
     * JPEG.
     */
    public static class fatchiTunesTopTracks extends AsyncTask<String, Bitmap, Bitmap> {

        private final SharedPreferences chart_cache;
        private final TextView textView2;
        private final String country;
        private final File directory;
        private final File path;
        private final int topNum;
        private final Context context;
        private final TextView textView;
        private ImageView imageView;
        private String title;
        private String subTitle;

        public fatchiTunesTopTracks(Context context, ImageView imageView, TextView textView, TextView textView2, int topNum, String country) {
            this.context = context;
            this.topNum = topNum;
            this.imageView = imageView;
            this.textView = textView;
            this.textView2 = textView2;
            this.country = country;

            this.directory = this.context.getDir("top_chart_itunes_thumbs", Context.MODE_PRIVATE);
            path = new File(directory, String.valueOf(this.topNum));
            chart_cache = context.getSharedPreferences("itunes_chart_cache", Context.MODE_PRIVATE);
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            Bitmap bitmap = null;

            if (path.exists()) {
                bitmap = BitmapFactory.decodeFile(path.getAbsolutePath());
            } else {
                Document doc;
                try {
                    // For country "gb" the chart page path starts with "/gb". Any failure falls
                    // back to the page without a country, and if that fails too, null is returned
                    // before anything is cached.
                    doc = Jsoup.connect("https://www.apple.com/" + country + "/itunes/charts/songs/").get();
                } catch (Exception e2) {
                    try {
                        doc = Jsoup.connect("https://www.apple.com/itunes/charts/songs/").get();
                    } catch (Exception e3) {
                        return null;
                    }
                }

                try {
                    // Links, titles (h3) and subtitles (h4) are separate lists indexed by the same
                    // topNum.
                    Elements click_img_link = doc.select(".section.chart-grid .section-content ul li h3 a");
                    title = doc.select(".section.chart-grid .section-content ul li h3").get(topNum).text();

                    chart_cache.edit().putString(String.valueOf(topNum), title).apply();

                    subTitle = doc.select(".section.chart-grid .section-content ul li h4").get(topNum).text();

                    chart_cache.edit().putString(String.valueOf(topNum) + "sub", subTitle).apply();

                    // Second request: the entry's own page, which holds the artwork.
                    doc = Jsoup.connect(click_img_link.get(topNum).attr("href")).get();

                    click_img_link = doc.select(".section--hero .product-artwork img");

                    String imgSource = click_img_link.get(0).attr("src");
                    // Drops the last ten characters and appends ten new ones, "170x0w.jpg", so a
                    // 60-character src stays 60 characters long.
                    imgSource = imgSource.substring(0, imgSource.length() - 10);
                    imgSource = imgSource + "170x0w.jpg";
                    System.out.println(imgSource);
                    URL url2 = new URL(imgSource);
                    bitmap = BitmapFactory.decodeStream(url2.openConnection().getInputStream());

                } catch (Exception e) {
                    // The decode is the try block's last statement, so here bitmap is still null
                    // and no file has been written, though texts may already be cached.
                    e.printStackTrace();
                    return bitmap;
                }

                // Quality 100 JPEG; the cache file is created by opening this stream.
                try (FileOutputStream output = new FileOutputStream(path)) {
                    // If decoding returned null, this throws and is caught, and the file is
                    // deleted again.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    path.delete();
                    e.printStackTrace();
                }
            }
            return bitmap;
        }


        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Set even when null, unlike the Google tasks, so a failed fetch leaves the view
            // without an image.
            imageView.setImageBitmap(bitmap);
            imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
            // The view reference is dropped after use, so this task no longer holds it.
            imageView = null;

            String cacheTitle = chart_cache.getString(String.valueOf(topNum), "");

            // Cached text first and fields as fallback, the same outcome as the Google tasks.
            if (!cacheTitle.isEmpty())
                textView.setText(cacheTitle);
            else textView.setText(title);

            String subTitle1 = chart_cache.getString(String.valueOf(topNum) + "sub", "");
            if (!subTitle1.isEmpty()) {
                textView2.setText(subTitle1);
            } else textView2.setText(subTitle);
        }
    }

}
