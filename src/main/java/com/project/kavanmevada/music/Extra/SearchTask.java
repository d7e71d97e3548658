/*
 * Searches songs on a worker thread and hands an ordered mixed list to the adapter on the UI
 * thread. The list holds a "songs" header string followed by the Song objects, and is empty when
 * nothing matches.
 */
package com.project.kavanmevada.music.Extra;

import android.content.Context;
import android.os.AsyncTask;

import com.project.kavanmevada.music.adapters.SearchAdapter;
import com.project.kavanmevada.music.loaders.SongLoader;
import com.project.kavanmevada.music.models.Song;

import java.util.ArrayList;

/**
 * Runs a song search off the UI thread, then gives the results to the adapter.
 */
class SearchTask extends AsyncTask<String, Void, ArrayList<Object>> {
    private final Context context;
    private final SearchAdapter adapter;

    public SearchTask(Context context, SearchAdapter adapter) {

        this.context = context;
        this.adapter = adapter;
    }

    @Override
    protected ArrayList<Object> doInBackground(String... params) {

        ArrayList<Object> objects = new ArrayList<>(27);


        // The first execute argument is the query; at most 10 songs are asked for.
        ArrayList<Song> songs = SongLoader.searchSongs(context, params[0], 10);
        // The header is added only with results, so a search that finds nothing yields an empty
        // list.
        if (!songs.isEmpty()) {
            objects.add("songs");
            objects.addAll(songs);
        }


        return objects;
    }

    @Override
    protected void onPostExecute(ArrayList<Object> objects) {
        super.onPostExecute(objects);
        if (objects != null) {
            // Both calls run on the UI thread, the data first and then the notification.
            adapter.updateSearchResults(objects);
            adapter.notifyDataSetChanged();
        }
    }
}
