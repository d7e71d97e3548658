/*
 * Searches songs, albums and artists as the user types. onCreateView builds the view, attaches an
 * empty SearchAdapter and registers the fragment as the field's TextWatcher. Each text change
 * cancels any running SearchTask and, for a non-blank query, starts a new one in the thread pool.
 * The task builds one flat list of header strings followed by matching items, and onPostExecute
 * hands it to the adapter. onDestroyView hides the soft keyboard.
 */
package com.project.kavanmevada.music.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.textfield.TextInputLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.project.kavanmevada.music.PlayerUtils;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.adapters.SearchAdapter;
import com.project.kavanmevada.music.loaders.AlbumsLoader;
import com.project.kavanmevada.music.loaders.ArtistsLoader;
import com.project.kavanmevada.music.loaders.SongLoader;
import com.project.kavanmevada.music.models.Album;
import com.project.kavanmevada.music.models.Artist;
import com.project.kavanmevada.music.models.Song;
import com.project.kavanmevada.music.themeengine.ThemeEngine;

import java.util.ArrayList;

public class SearchFragment extends Fragment implements TextWatcher {

    private TextInputLayout searchView;
    private EditText search_field;
    private RecyclerView recyclerView;
    private ArrayList<Object> searchResults = null;
    private SearchAdapter adapter;
    private String queryString;
    private View rootView;

    /**
     * At most one search runs at a time; it is replaced on each edit and cleared when it finishes.
     */
    private AsyncTask mSearchTask = null;

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.search_view_fragment, container, false);
        search_field = (EditText) rootView.findViewById(R.id.search_field);
        search_field.setBackgroundColor(ThemeEngine.background());
        search_field.setTextColor(ThemeEngine.bodyTextPrimary());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The toolbar shows the search header string as its title.
        PlayerUtils.setCustomToolbar(getContext(), rootView, getContext().getResources().getString(R.string.header_search));

        // The adapter is attached empty, so typing only has to update its data.
        adapter = new SearchAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        search_field.addTextChangedListener(this);


        ImageView imageButton = (ImageView) rootView.findViewById(R.id.back_btn);
        imageButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_back_arrow));
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Hiding keyboard on leave
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view still exists during onDestroyView, so its window token is used to close the
        // keyboard.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        // Collecting garbage
        Runtime.getRuntime().gc();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The list is hidden while the field is empty and shown as soon as it has text.
        if (s.length() == 0) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }

        if (s.equals(queryString)) {
            mSearchTask.cancel(true);
        }

        if (null != mSearchTask) {
            // cancel(false) lets a running doInBackground continue until its next isCancelled
            // check, and AsyncTask then skips onPostExecute, so stale results never reach the
            // adapter.
            mSearchTask.cancel(false);
            mSearchTask = null;
        }

        queryString = s.toString();

        // A query of only spaces counts as empty: "  " trims to "" and starts no search.
        if (queryString.trim().equals("")) {
            adapter.updateSearchResults(searchResults);
            adapter.notifyDataSetChanged();
        } else {
            // The shared thread pool runs it at once, so it does not queue behind other
            // AsyncTasks.
            mSearchTask = new SearchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, queryString);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private class SearchTask extends AsyncTask<String, Void, ArrayList<Object>> {

        // Taken when the search starts: the fragment has no context once the screen is left, and
        // the search may still be running then.
        private final Context context = getContext();

        @Override
        protected ArrayList<Object> doInBackground(String... keywords) {
            ArrayList<Object> results = new ArrayList<>(27);

            // Adding the songs first
            ArrayList<Song> songResults = SongLoader.searchSongs(context, keywords[0], 6);
            System.out.print(songResults);
            if (!songResults.isEmpty()) {
                results.add(context.getString(R.string.songs_title));
                results.addAll(songResults);
            }

            // Adding the albums
            if (isCancelled()) {
                return null;
            }

            ArrayList<Album> albumResults = AlbumsLoader.getAlbums(context, keywords[0], 3);
            if (!albumResults.isEmpty()) {
                results.add(context.getString(R.string.albums_title));
                results.addAll(albumResults);
            }

            // Adding the Artists
            if (isCancelled()) {
                return null;
            }

            ArrayList<Artist> artistResults = ArtistsLoader.getArtists(context, keywords[0], 3);
            if (!artistResults.isEmpty()) {
                results.add(context.getString(R.string.artists_title));
                results.addAll(artistResults);
            }

            // When no section found anything, the list holds only the "nothing found" string.
            if (results.size() == 0) {
                results.add(context.getString(R.string.nothing_found));
            }

            return results;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> objects) {
            super.onPostExecute(objects);

            // Clearing the field means the next edit has no finished task to cancel.
            mSearchTask = null;
            if (null != objects) {
                adapter.updateSearchResults(objects);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
