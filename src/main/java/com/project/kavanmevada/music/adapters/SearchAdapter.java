/*
 * Shows mixed search results in one list: songs, albums, artists and String section headers, with
 * each row's view type chosen from the runtime class of its element. Results are swapped in as a
 * whole by updateSearchResults, which does not notify the adapter, so the caller must refresh it
 * afterwards. Tapping a song plays it alone, and tapping an album or artist opens that page. Song
 * rows also get a popup menu for navigation, metadata, adding to a playlist and deleting. Album
 * art is loaded on bind and again on attach, then cleared and removed from Cache on detach.
 */
package com.project.kavanmevada.music.adapters;

import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.project.kavanmevada.music.PlayerMainActivity;
import com.project.kavanmevada.music.PlayerUtils;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.Utility.Imageloader;
import com.project.kavanmevada.music.Utility.NavigationUtils;
import com.project.kavanmevada.music.cache.Cache;
import com.project.kavanmevada.music.dialogs.AddToPlaylist;
import com.project.kavanmevada.music.models.Album;
import com.project.kavanmevada.music.models.Artist;
import com.project.kavanmevada.music.models.Song;
import com.project.kavanmevada.music.themeengine.ThemeEngine;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ItemHolder> {


    private AsyncTask[] itemArtSync, tagSync;
    /**
     * Filled in the constructor as background, primary body text and accent; only indexes 1 and 2
     * are read when binding.
     */
    private int[] pageColors;
    private Activity mContext;

    /**
     * Elements are Song, Album, Artist or String. The list starts empty, so the count is 0 until
     * the first update.
     */
    private ArrayList searchResults = new ArrayList();

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView title, artist, itemindex, duration;
        protected TextView albumtitle, albumartist, artisttitle;
        protected ImageView popupMenu, artistImage,tag;
        protected ImageView albumArt;
        protected TextView sectionHeader;


        public ItemHolder(View view) {
            super(view);

            title = view.findViewById(R.id.song_title);
            artist = view.findViewById(R.id.song_artist);
            albumArt = view.findViewById(R.id.albumArt);
            popupMenu = view.findViewById(R.id.popup_menu);
            duration = view.findViewById(R.id.duration);
            itemindex = view.findViewById(R.id.itemindex);
            tag = view.findViewById(R.id.tag);
            sectionHeader = view.findViewById(R.id.section_header);

            view.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {

            // The position is -1 while an update is pending; such a tap opens nothing.
            if (getAdapterPosition() < 0) return;
            // View type codes come from getItemViewType: 0 song, 1 album, 2 artist. The instanceof
            // checks guard each cast.
            switch (getItemViewType()) {
                case 0:
                    if (searchResults.get(getAdapterPosition()) instanceof Song) {

                        // A one-element list, so playTrack(0) plays only the tapped song.
                        ArrayList<Song> temp = new ArrayList<>();
                        temp.add((Song) searchResults.get(getAdapterPosition()));
                        PlayerMainActivity.musicSrv.setList(temp);
                        PlayerMainActivity.musicSrv.playTrack(0);
                    }
                    break;

                case 1:
                    if (searchResults.get(getAdapterPosition()) instanceof Album) {
                        NavigationUtils.navigateToAlbum(mContext,
                                ((Album) searchResults.get(getAdapterPosition())).id);
                    }
                    break;

                case 2:
                    // With no break, an artist tap falls into case 3, which only breaks.
                    if (searchResults.get(getAdapterPosition()) instanceof Artist)
                        NavigationUtils.navigateToArtist(mContext, ((Artist)
                                searchResults.get(getAdapterPosition())).id);

                case 3:
                    break;
            }
        }
    }

    public SearchAdapter(Activity context) {

        // Colors are read from ThemeEngine once, when the adapter is built.
        pageColors = new int[3];

        mContext = context;

        pageColors[0] = ThemeEngine.background();
        pageColors[1] = ThemeEngine.bodyTextPrimary();
        pageColors[2] = ThemeEngine.getAppColorAccent(mContext);

    }

    /**
     * pos is captured at bind time. Every menu action casts the element at pos to Song, so this
     * listener is only attached to song rows.
     */
    private void setOnPopupMenuListener(final ItemHolder holder, final int pos) {
        holder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(mContext, v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {

                            case R.id.popup_song_goto_album:

                                NavigationUtils.navigateToAlbum(mContext, ((Song) searchResults.get(pos)).albumId);

                                break;
                            case R.id.popup_song_goto_artist:

                                NavigationUtils.navigateToArtist(mContext, ((Song) searchResults.get(pos)).artistId);

                                break;
                            case R.id.popup_song_goto_metadata:
                                NavigationUtils.navigateToMetadata(mContext, ((Song) searchResults.get(pos)));
                                break;
                            case R.id.popup_addto_playlist:
                                FragmentManager fragmentManager = mContext.getFragmentManager();
                                ArrayList<Song> temp = new ArrayList<>();
                                temp.add(((Song) searchResults.get(pos)));
                                AddToPlaylist addToPlaylist = new AddToPlaylist(temp);
                                addToPlaylist.show(fragmentManager, "ADD_PLAYLIST");

                                break;

                            case R.id.popup_delete_song:
                                // The song is deleted through PlayerUtils, dropped from the list,
                                // and the whole list redrawn so later positions shift up by one.
                                PlayerUtils.deleteSong(mContext, ((Song) searchResults.get(pos)).id);
                                searchResults.remove(pos);
                                SearchAdapter.this.notifyDataSetChanged();

                                break;
                            default:
                                break;
                        }
                        // Returning false reports the click as not consumed, after the action has
                        // already run.
                        return false;
                    }
                });

                popup.inflate(R.menu.popup_song);
                popup.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return searchResults != null ? searchResults.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {

        // 0 song, 1 album, 2 artist, 10 String header, 3 for any other object.
        if (searchResults.get(position) instanceof Song)
            return 0;
        else if (searchResults.get(position) instanceof Album)
            return 1;
        else if (searchResults.get(position) instanceof Artist)
            return 2;
        else if (searchResults.get(position) instanceof String)
            return 10;

        return 3;

    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int i) {


        // RecyclerView reuses holders only within the same view type, so views hidden for albums
        // or artists never reach a song row.
        int viewType = getItemViewType(i);
        switch (viewType) {
            case 0:

                Song song = (Song) searchResults.get(i);

                // change color
                holder.title.setTextColor(pageColors[1]);
                holder.artist.setTextColor(pageColors[2]);
                holder.duration.setTextColor(pageColors[2]);

                holder.popupMenu.setColorFilter(pageColors[1], PorterDuff.Mode.SRC_IN);


                // Art starts loading here as well as on attach, so a bound song row may load its
                // art twice.
                new Imageloader.GetArtImage(mContext, holder.albumArt, song.albumId,
                        null, false, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                holder.title.setText(song.title);
                holder.artist.setText(song.artistName);
                // PlayerUtils.getTime formats the raw duration for display.
                holder.duration.setText(String.valueOf(PlayerUtils.getTime(song.duration)));

                setOnPopupMenuListener(holder, i);

                break;

            case 1:
                Album album = (Album) searchResults.get(i);

                // change color
                holder.title.setTextColor(pageColors[1]);
                holder.artist.setTextColor(pageColors[2]);
                holder.duration.setTextColor(pageColors[2]);

                holder.popupMenu.setColorFilter(pageColors[1], PorterDuff.Mode.SRC_IN);

                holder.title.setText(album.title);
                holder.artist.setText(album.artistName);

                //hide the middle duration and index text
                holder.duration.setVisibility(View.GONE);
                // Albums show no duration, index or menu, so they can only be tapped.
                holder.itemindex.setVisibility(View.GONE);

                //hide the popup menu
                holder.popupMenu.setVisibility(View.GONE);

                break;

            case 2:

                Artist artist = (Artist) searchResults.get(i);

                // change color
                holder.title.setTextColor(pageColors[1]);
                holder.artist.setTextColor(pageColors[2]);
                holder.duration.setTextColor(pageColors[2]);

                holder.popupMenu.setColorFilter(pageColors[1], PorterDuff.Mode.SRC_IN);

                holder.title.setText(artist.name);
                // Builds text such as "12 songs - 3 albums", with each word chosen by the plural
                // resource for its count.
                holder.artist.setText(artist.songCount + " "
                        + mContext.getResources().getQuantityString(R.plurals.songs, artist.songCount)
                        + " - " + artist.albumCount + " "
                        + mContext.getResources().getQuantityString(R.plurals.albums, artist.albumCount));

                holder.duration.setVisibility(View.GONE);
                holder.itemindex.setVisibility(View.GONE);
                holder.albumArt.setVisibility(View.GONE);
                holder.popupMenu.setVisibility(View.GONE);


                break;
            case 10:
                    String section = (String) searchResults.get(i);
                    // Header rows only set the section text; onClick has no case 10, so tapping
                    // them does nothing.
                    holder.sectionHeader.setText(section);
                break;
        }

    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        // Types 0, 1, 2 and any unknown type share the song layout; only type 10 inflates the
        // header layout.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_song, parent, false);

                return new ItemHolder(view);

            case 1:

                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_song, parent, false);

                return new ItemHolder(view);

            case 2:

                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_song, parent, false);

                return new ItemHolder(view);

            case 10:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.search_section_header, parent, false);

                return new ItemHolder(view);

            case 3:
            default:

                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_song, parent, false);

                return new ItemHolder(view);
        }

    }


    @Override
    public void onViewAttachedToWindow(@NonNull final ItemHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Position is -1 while an update is pending; such a holder loads nothing.
        int pos = holder.getAdapterPosition();

        if (pos >= 0) {
            switch (getItemViewType(pos)) {

                case 0:

                    Song song = (Song) searchResults.get(pos);
                    new Imageloader.GetArtImage(mContext, holder.albumArt, song.albumId,
                            null, false, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;

                case 1:
                    Album album = (Album) searchResults.get(pos);

                        // Albums load art by their own id, while songs use albumId, which matches
                        // the key that detach removes from Cache.
                        new Imageloader.GetArtImage(mContext, holder.albumArt, album.id,
                                null, false, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    break;
                case 10:
                default:

                    break;
            }
        }


    }

    @Override
    public void onViewDetachedFromWindow(@NonNull final ItemHolder holder) {
        super.onViewDetachedFromWindow(holder);

        int pos = holder.getAdapterPosition();

        if (pos >= 0) {

            switch (getItemViewType(pos)) {
                case 0:

                    // clear the old image
                    Song song = (Song) searchResults.get(pos);
                    // The image is cleared and the bitmap removed from Cache under the album id as
                    // a string, so the next attach loads it again.
                    holder.albumArt.setImageBitmap(null);
                    Cache.removeBitmapFromCache(String.valueOf(song.albumId));
                    break;
                case 1:

                    Album album = (Album) searchResults.get(pos);
                    // clear the old image
                    holder.albumArt.setImageBitmap(null);
                    Cache.removeBitmapFromCache(String.valueOf(album.id));

                    break;

                case 10:
                default:

                    break;

            }
        }
    }


    /**
     * Recycling does no extra cleanup; images are released on detach instead.
     */
    @Override
    public void onViewRecycled(ItemHolder holder) {

    }

    /**
     * Keeps the given list itself rather than a copy, so later changes the caller makes to it show
     * up in this adapter.
     */
    public void updateSearchResults(ArrayList results) {
        searchResults = results;
    }

}
