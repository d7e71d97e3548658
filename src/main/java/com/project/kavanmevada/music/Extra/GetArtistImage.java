/*
 * Finds, caches and shows an artist image, and starts color extraction from it.
 * fatchiTunesArtistImage normalises the artist name in its constructor. Its doInBackground tries
 * the Cache store for landing-page requests, then a private file per artist_id, then a JSON search
 * followed by scraping the artist page, then a second search page. Each bitmap found is handed to
 * AdaptiveColor with from set to 1, and onPostExecute places it in the ImageView with a fade.
 * getJson and getCSSFromString are helpers for the first network path.
 */
package com.project.kavanmevada.music.Extra;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.project.kavanmevada.music.PlayerUtils;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.cache.Cache;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GetArtistImage {
    /**
     * Returns null if the connection fails, reading fails or the body is not a JSON object; each
     * line read is rejoined with a newline.
     */
    public static JSONObject getJson(String url){
        InputStream is;
        String json;
        try {
            URL newurl = new URL(url);
            HttpURLConnection httpcon = (HttpURLConnection) newurl.openConnection();
            is = new BufferedInputStream(httpcon.getInputStream());
        }
        catch (Exception e) {
            return null;
        }
        try {
            // The 8 is the reader's buffer size in characters.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            is.close();
            json = sb.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            return new JSONObject(json);
        }
        catch (JSONException e) {
            return null;
        }

    }

    /**
     * Turns one CSS rule into JSON and reads one property. For css .a{x:1;y:2;}, selector .a and
     * key y, the text becomes x:1;y:2, then x": "1", "y": "2 after the two replacements, then [
     * {"x": "1", "y": "2"} ], and key y yields 2. Throws when the key is absent or the text is not
     * valid JSON.
     */
    public static String getCSSFromString(String css, String selector, String key) throws Exception {

        css = css.substring(css.indexOf(selector+"{")+(selector+"{").length(),css.length());
        // Cuts at the first ;} so only the chosen rule remains, which requires its last
        // declaration to end with a semicolon.
        css = css.substring(0,css.indexOf(";}"));

        css = css.replaceAll(";", "\", \"");
        css = css.replaceAll(":", "\": \"");

        // Rejoins https URLs, whose scheme colon was turned into a key separator by the
        // replacement above.
        css = css.replaceAll("https\": \"","https:");

        css = "[ {\""+css+"\"} ]";
        JSONArray jsonArray = new JSONArray(css);

        JSONObject jsonObject = jsonArray.getJSONObject(0);
        return jsonObject.getString(key);

    }

    /**
     * Loads one artist's image for an ImageView at a target width and height. colorFor selects
     * landing-page caching and animation and is passed on to AdaptiveColor.
     */
    public static class fatchiTunesArtistImage extends AsyncTask<String, Bitmap, Bitmap> {

        private final File path;
        private final Context context;
        private final long artist_id;
        private final ImageView imageView;
        private String artistName , searchTerm , country, colorFor;
        private int   width,height;
        private Bitmap image, overlay;
        private String artwork_type;

        int lightColor, darkColor, darkColor2;

        public fatchiTunesArtistImage(
                Context c,String artistName,ImageView imageView,long artist_id , int width , int height, String country,String colorFor) {
            this.context = c;
            this.imageView = imageView;
            // Example: Foo & Bar becomes Foo+&+Bar, the & split keeps Foo+, and the trailing + is
            // dropped below, leaving searchTerm Foo.
            this.artistName = artistName.replace(" ","+");
            this.country = country;
            this.artist_id = artist_id;
            this.height = height;
            this.width = width;
            this.colorFor = colorFor;

            if (this.artistName.contains(",")) {
                this.artistName = this.artistName.split(",")[0];
            }
            if (this.artistName.contains("&")) {
                this.artistName = this.artistName.split("&")[0];
            }

            this.searchTerm = this.artistName;
            String artistl = searchTerm.substring(searchTerm.length() - 1, searchTerm.length());
            if (artistl.equals("+")) this.searchTerm = searchTerm.substring(0, searchTerm.length() - 1);

            ContextWrapper cw = new ContextWrapper(c);
            File directory = cw.getDir("artist_images", Context.MODE_PRIVATE);

            // Each artist's image is stored under its id in the app-private artist_images
            // directory, so every task for that id shares one file.
            path = new File(directory, String.valueOf(artist_id));

        }

        @Override
        protected Bitmap doInBackground(String... args) {

            //load from cache
            if (this.colorFor.equals("landingpage") ) {
                image = Cache.retrieveBitmapFromCache("landingart"+artist_id);
                if (image != null) {
                    new AdaptiveColor(context, image,1,colorFor).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    return image;
                }
            }

            if (path.exists()) {
                // Decoded with sampling toward width and height; a failed decode falls through to
                // the network.
                image = PlayerUtils.decodeSampledBitmapFromFile(path.getAbsolutePath(), width, height);
                if (image != null) {
                    new AdaptiveColor(context, image,1,colorFor).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    return image;
                }
            }

            try {
                StringBuilder searchUrl = new StringBuilder();
                searchUrl.append(new String(new byte[]{104,116,116,112,115,58,47,47,105,116,117,110,101,115,46,97,112,112,108,101,46,99,111,109,47,115,101,97,114,99,104,63,116,101,114,109,61},"UTF-8"));
                searchUrl.append(this.searchTerm);
                searchUrl.append("&country="+country);
                searchUrl.append("&entity=allArtist&limit=1");

                JSONObject jsonObj = getJson(searchUrl.toString());
                // A null from getJson throws here, as does an empty results array below, and
                // either one sends control to the fallback search.
                JSONArray jsonarr = jsonObj.getJSONArray("results");

                JSONObject jsonobj = jsonarr.getJSONObject(0);
                String artistLinkUrl = jsonobj.getString("artistLinkUrl");
                // search artists
                Document doc = Jsoup.connect(artistLinkUrl).get();
                Elements divs = doc.select(".we-artwork > style");

                String data = divs.get(0).toString().replaceAll("\n","").replaceAll(" ","");
                String imageUrl = getCSSFromString(data,".we-artwork__image","background-image");
                // Keeps the characters from index 4 up to fourteen before the end, then appends a
                // fixed suffix to form the download URL.
                imageUrl = imageUrl.substring(4,imageUrl.length()-14)+"1400x820sr.jpg";

                URL urlConnection = new URL(imageUrl);
                InputStream iStream = urlConnection.openConnection().getInputStream();
                byte[] inputData = PlayerUtils.getByteArrayImage(iStream);

                image = PlayerUtils.decodeSampledBitmapFromBytes(inputData, width, height);
                // Written as PNG to the per-artist file, so the next task for this id returns at
                // the file check.
                image.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(path));

                new AdaptiveColor(context, image,1,colorFor).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } catch (Exception e) {
                // A failure at any step of the first lookup starts the second search from scratch.
                e.printStackTrace();
                try{
                    StringBuilder build = new StringBuilder();
                    build.append(new String( new byte[]{104,116,116,112,115,58,47,47,112,108,97,121,46,103,111,111,103,108,101,46,99,111,109,47,115,116,111,114,101,47,115,101,97,114,99,104,63,113,61},"UTF-8"));

                    build.append(this.searchTerm.replace(" ", "%20"));
                    build.append("&c=music");

                    Document googldoc = Jsoup.connect(build.toString()).get();

                    Element table = googldoc.select(".cover > .cover-image-container .cover-image").first();
                    if (table != null) {
                        // Takes the fourth piece of the element's HTML split on =" and drops its
                        // last 24 characters before appending a fixed suffix.
                        String rex = table.toString().split("=\"")[3].substring(0, (table.toString().split("=\"")[3]).length() - 24);
                        String imageUrl= rex+"1400-h820-p";

                        URL urlConnection = new URL(imageUrl);
                        InputStream iStream = urlConnection.openConnection().getInputStream();

                        byte[] inputData = PlayerUtils.getByteArrayImage(iStream);
                        image = PlayerUtils.decodeSampledBitmapFromBytes(inputData, width, height);
                        image.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(path));

                        new AdaptiveColor(context, image,1,colorFor).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }catch (Exception q){
                    q.printStackTrace();
                }
            }
            // Only network results can reach this point with a non-null image, because both cache
            // hits returned early.
            if (image != null && this.colorFor.equals("landingpage")) {
                Cache.saveBitmapToCahche(image,"landingart"+artist_id);
            }

            return image;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Reads the field, not the parameter; both hold the bitmap that doInBackground
            // returned.
            if (image != null) {
                if (this.colorFor.equals("landingpage") ) {
                    Animation aFadeOutLandingArt= AnimationUtils.loadAnimation(context, R.anim.fade_out_landingart);
                    imageView.startAnimation(aFadeOutLandingArt);
                    imageView.setImageBitmap(image);
                    Animation aFadeInLandingArt=  AnimationUtils.loadAnimation(context, R.anim.fade_in_landingart);
                    imageView.startAnimation(aFadeInLandingArt);
                } else {
                    imageView.setImageBitmap(image);
                    Animation aFadeInLandingArt=  AnimationUtils.loadAnimation(context, R.anim.fade_in);
                    imageView.startAnimation(aFadeInLandingArt);
                }
                // The fields are cleared so the task drops its references once the ImageView holds
                // the bitmap.
                overlay = null;
                image = null;
            }
        }
    }
}
