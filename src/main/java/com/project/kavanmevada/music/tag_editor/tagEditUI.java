/*
 * Shows a song's current tags and searches an online catalogue for matching tracks to apply to it.
 * onCreateView reads the song from the arguments, fills and colours the info card, and starts a
 * getList search with the song's title; the refresh button reruns it with whatever is typed.
 * getList fetches JSON through getJson on a worker thread and turns each result into a
 * SongEditModel carrying the local song's ids. It then builds a SongMetaAdapter and attaches it to
 * the list on the main thread. pageColors is filled in onCreateView and shared with every adapter
 * built.
 */
package com.project.kavanmevada.music.tag_editor;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.textfield.TextInputLayout;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.kavanmevada.music.PlayerUtils;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.Utility.Imageloader;
import com.project.kavanmevada.music.models.Song;
import com.project.kavanmevada.music.themeengine.ThemeEngine;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class tagEditUI extends Fragment {

    public static boolean prevent_back;
    /**
     * newInstance gives each instance its song in the arguments, so a fragment the framework
     * recreates shows the same song.
     */
    private Context context;
    private Song song;
    /**
     * Slot 0 is the page background, slot 1 the primary body text colour and slot 2 the app
     * accent. The array is passed to the adapter as is, so its values are shared.
     */
    private final int[] pageColors = new int[3];
    private View song_info_card;
    private View rootView;
    private RecyclerView recyclerView;
    private SongMetaAdapter mAdapter;

    /**
     * Reads the whole response body line by line and joins the lines without separators before
     * parsing. Any connection, read or JSON error is thrown to the caller.
     */
    public static JSONObject getJson(String address) throws Exception {
        HttpURLConnection httpcon = (HttpURLConnection) new URL(address).openConnection();
        BufferedReader in = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));
        StringBuilder result = new StringBuilder();
        String line;
        while ((line = in.readLine()) != null)
            result.append(line);
        return new JSONObject(result.toString());
    }

    /**
     * Only the song goes into the arguments; the context field is set on this instance alone.
     */
    public static tagEditUI newInstance(Context context, Song song) {
        tagEditUI fragment = new tagEditUI();
        fragment.context = context;
        Bundle args = new Bundle();
        args.putSerializable("song", song);
        fragment.setArguments(args);
        return fragment;
    }

    private void setInputTextLayoutColor(int color, TextInputLayout layout) {

        try {
            // Reaches private fields by reflection and gives the focused and default hint colours
            // the same list. The single empty state set matches every state, so one colour applies
            // in every state.
            Field mFocusedTextColor = layout.getClass().getDeclaredField("mFocusedTextColor");
            mFocusedTextColor.setAccessible(true);
            ColorStateList focusedTextColor = new ColorStateList(
                    new int[][]{new int[]{}}, new int[]{color});
            mFocusedTextColor.set(layout, focusedTextColor);
            Field mDefaultTextColor = TextInputLayout.class.getDeclaredField("mDefaultTextColor");
            mDefaultTextColor.setAccessible(true);
            mDefaultTextColor.set(layout, focusedTextColor);
            // Calls the label update so the new colours take effect. If any field or method is
            // missing, the exception is printed and the layout keeps its colours.
            Method mUpdateLabelState = layout.getClass().getDeclaredMethod("updateLabelState", boolean.class);
            mUpdateLabelState.setAccessible(true);
            mUpdateLabelState.invoke(layout, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.edit_tags_layout, container, false);
        // Requires the fragment to be built through newInstance; otherwise getArguments returns
        // null and this line throws.
        song = (Song) getArguments().getSerializable("song");

        pageColors[0] = ThemeEngine.background();
        pageColors[1] = ThemeEngine.bodyTextPrimary();
        pageColors[2] = ThemeEngine.getAppColorAccent(getContext());

        song_info_card = rootView.findViewById(R.id.song_info_card);

        /*Get all view*/
        ImageView albumart = (ImageView) rootView.findViewById(R.id.albumart);
        final TextView title = (TextView) rootView.findViewById(R.id.song_title);
        TextView album = (TextView) rootView.findViewById(R.id.song_album);
        TextView artist = (TextView) rootView.findViewById(R.id.song_artist);
        TextView disccount = (TextView) rootView.findViewById(R.id.disc_count);
        TextView track = (TextView) rootView.findViewById(R.id.song_count);
        TextView year = (TextView) rootView.findViewById(R.id.song_year);

        ImageButton back_btn = (ImageButton) rootView.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        final EditText edit_txt_input = (EditText) rootView.findViewById(R.id.edit_txt_input);
        TextView refresh_btn = (TextView) rootView.findViewById(R.id.refresh_btn);
        Imageloader.GetArtImage artImage;

        artImage = new Imageloader.GetArtImage(getContext(), albumart, song.albumId, "album", false, true);
        artImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        title.setText(song.title);
        album.setText(song.albumName);
        artist.setText(song.artistName);
        // Disc count and year are left empty.
        disccount.setText(null);
        track.setText(String.valueOf(song.trackNumber));
        year.setText(null);

        edit_txt_input.setText(song.title);

        song_info_card.setBackgroundColor(ThemeEngine.foreground());
        title.setTextColor(pageColors[1]);
        album.setTextColor(pageColors[2]);
        artist.setTextColor(pageColors[1]);
        disccount.setTextColor(pageColors[1]);
        track.setTextColor(pageColors[1]);
        year.setTextColor(pageColors[1]);

        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the text at click time, so each press searches for the current input. Each
                // press starts a new task that builds a new adapter.
                new getList(getContext(), edit_txt_input.getText().toString(), song).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        refresh_btn.setTextColor(pageColors[0]);
        refresh_btn.setBackgroundColor(pageColors[2]);

        rootView.getRootView().setBackgroundColor(ThemeEngine.background());

        PlayerUtils.setCustomToolbar(getContext(), rootView, "Edit Song Metadata");

        // This task's onPostExecute is posted to the main thread, which is still running this
        // method. So recyclerView is assigned below before the result is attached.
        new getList(getContext(), song.title, song).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        return rootView;
    }


    /**
     * Searches by term, parses the results into edit models and builds a new adapter in the
     * background; onPostExecute attaches it.
     */
    private class getList extends AsyncTask<String, String, ArrayList<SongEditModel>> {

        private final Context context;
        private final String songName;
        private final Song song;
        private String songTitle;

        getList(Context context, String songName, Song song) {
            this.context = context;
            this.songName = songName;
            this.song = song;

        }

        @Override
        protected ArrayList<SongEditModel> doInBackground(String... params) {

            ArrayList<SongEditModel> tempList = new ArrayList<>();
            try {

                // The stored country code is lowercased, and with none saved it is an empty
                // string. For example, "IN" becomes "in" and the query ends
                // "&country=in&entity=song"; with nothing saved it ends "&country=&entity=song".
                String selected_country = getContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
                        .getString("selected_country", "").toLowerCase();

                // Encodes the search term for the query string; spaces become '+'
                songTitle = URLEncoder.encode(songName, "UTF-8");

                // These bytes are turned into the request prefix, and the encoded term and query
                // parameters are appended to it.
                byte[] tempByte = {104, 116, 116, 112, 115, 58, 47, 47, 105, 116, 117, 110, 101, 115, 46, 97, 112, 112, 108,
                        101, 46, 99, 111, 109, 47, 115, 101, 97, 114, 99, 104, 63, 116, 101, 114, 109, 61};
                String apiUrl = new String(tempByte, "UTF-8");

                JSONObject jsonObject = null;
                if (selected_country == null) {

                    jsonObject = getJson(apiUrl + songTitle + "&entity=song");

                } else {
                    jsonObject = getJson(apiUrl
                            + songTitle
                            + "&country=" + selected_country + "&entity=song");
                }

                // Each element of results supplies one row. A missing key, or a non-numeric
                // duration or track, throws, ends the loop and skips the adapter build.
                JSONArray data = jsonObject.getJSONArray("results");

                for (int i = 0; i < data.length(); i++) {

                    String title = data.getJSONObject(i).getString("trackCensoredName");
                    String album = data.getJSONObject(i).getString("collectionCensoredName");
                    String artist = data.getJSONObject(i).getString("artistName");
                    String duration = data.getJSONObject(i).getString("trackTimeMillis");
                    String track = data.getJSONObject(i).getString("trackNumber");
                    String artURL = data.getJSONObject(i).getString("artworkUrl100");

                    // Replaces the last 13 characters with the 13-character "1400x1400.jpg",
                    // giving the large art used when tags are written. For example, an address
                    // ending "100x100bb.jpg" ends "1400x1400.jpg" instead. The original address
                    // stays as the thumbnail.
                    artURL = artURL.substring(0, artURL.length() - 13) + "1400x1400.jpg";

                    // id, albumId and artistId come from the local song, so the tag write targets
                    // the local file whichever result is picked.
                    SongEditModel songEditModel = new SongEditModel(song.id, song.albumId, song.artistId, title, artist, album, artURL, data.getJSONObject(i).getString("artworkUrl100"),
                            Integer.valueOf(duration), Integer.valueOf(track), false);
                    tempList.add(songEditModel);
                }

                // Built here on the worker thread and read in onPostExecute. If anything above
                // throws, mAdapter keeps the previous adapter (or null on the first search), and
                // the list shows that.
                mAdapter = new SongMetaAdapter((AppCompatActivity) context, rootView, tempList, pageColors);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return tempList;
        }

        @Override
        protected void onPostExecute(ArrayList<SongEditModel> tempList) {
            super.onPostExecute(tempList);
            // The returned list itself isn't used; only mAdapter is attached.
            if (recyclerView != null)
                recyclerView.setAdapter(mAdapter);
        }
    }
}
