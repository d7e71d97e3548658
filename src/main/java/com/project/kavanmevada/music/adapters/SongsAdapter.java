/*
 * Shows songs as a tappable list, colouring each row from a palette and playing the tapped row by
 * handing the whole list and its index to the shared music service. Each row's menu icon opens a
 * popup to go to the album, artist or metadata, add the song to a playlist, or delete it. Album
 * art and a lossless tag load in background tasks. They start when a row is attached to the window
 * and are cancelled when it is detached. The tasks are kept in two arrays indexed by adapter
 * position and sized to the song count at construction.
 */
package com.project.kavanmevada.music.adapters;

import android.app.FragmentManager;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.project.kavanmevada.music.Extra.FastScroller;
import com.project.kavanmevada.music.Extra.HiRes;
import com.project.kavanmevada.music.PlayerMainActivity;
import com.project.kavanmevada.music.PlayerUtils;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.Utility.Imageloader;
import com.project.kavanmevada.music.Utility.NavigationUtils;
import com.project.kavanmevada.music.dialogs.AddToPlaylist;
import com.project.kavanmevada.music.models.Song;

import java.util.ArrayList;

public class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.ItemHolder> implements FastScroller.BubbleTextGetter {
    /**
     * Index 1 colours the title and the popup icon, and index 2 colours the artist and the
     * duration; index 0 is not read here. The constructor replaces this three-slot array with the
     * caller's.
     */
    private int pageColors[] = new int[3];
    private ArrayList<Song> arraylist;
    private AppCompatActivity mContext;

    /**
     * One slot per song position holding that row's running art task, so the detach callback can
     * find and cancel it.
     */
    private final AsyncTask[] itemArtSync;
    private final AsyncTask[] tagSync;

    public SongsAdapter(AppCompatActivity context, ArrayList<Song> songs, int[] pageColors) {
        this.arraylist = songs;
        this.mContext = context;
        this.pageColors = pageColors;
        // Both task arrays are sized once from the list given here, so they hold exactly as many
        // slots as there were songs at construction.
        this.itemArtSync = new AsyncTask[songs.size()];
        this.tagSync = new AsyncTask[songs.size()];
    }
    /**
     * The position is the one from the bind that set this listener, so every menu action applies
     * to the song that sat at that index when the row was last bound.
     */
    private void setOnPopupMenuListener(final ItemHolder itemHolder, final int position) {
        itemHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new PopupMenu is built on every tap and anchored to the tapped icon.
                PopupMenu popupMenu = new PopupMenu(mContext, v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.popup_song_goto_album:
                                NavigationUtils.navigateToAlbum(mContext, arraylist.get(position).albumId);
                                break;
                            case R.id.popup_song_goto_artist:
                                NavigationUtils.navigateToArtist(mContext, arraylist.get(position).artistId);
                                break;
                            case R.id.popup_song_goto_metadata:
                                NavigationUtils.navigateToMetadata(mContext, arraylist.get(position));
                                break;
                            case R.id.popup_addto_playlist: {
                                // The song goes into a new one-item list, because AddToPlaylist
                                // and CreatePlaylist both take a list of songs.
                                FragmentManager fm = mContext.getFragmentManager();

                                ArrayList<Song> songs = new ArrayList<>();
                                songs.add(arraylist.get(position));

                                AddToPlaylist addToPlaylist = new AddToPlaylist(songs);
                                addToPlaylist.show(fm, "ADD_PLAYLIST");
                                break;
                            }
                            // The song is deleted from the device first and then removed from the
                            // list; notifyDataSetChanged rebinds every row, which refreshes the
                            // positions captured by the popup listeners.
                            case R.id.popup_delete_song:
                                PlayerUtils.deleteSong(mContext, arraylist.get(position).id);
                                arraylist.remove(position);
                                notifyDataSetChanged();
                                break;
                        }
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.popup_song);
                popupMenu.show();

            }
        });
    }
    /**
     * The service gets the list before playTrack, because the index refers to a position in that
     * list.
     */
    private void songPicked(ArrayList<Song> songs, int position) {
        PlayerMainActivity.musicSrv.setList(songs);
        PlayerMainActivity.musicSrv.playTrack(position);
    }
    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return arraylist != null ? arraylist.size() : 0;
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        // The bubble shows the first character of the title, so each title must be non-empty.
        return Character.toString(arraylist.get(pos).title.charAt(0));
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView title, artist, duration, itemindex;
        protected ImageView albumArt;
        protected ImageView popupMenu, tag;

        public ItemHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.song_title);
            artist = (TextView) itemView.findViewById(R.id.song_artist);
            albumArt = (ImageView) itemView.findViewById(R.id.albumArt);
            popupMenu = (ImageView) itemView.findViewById(R.id.popup_menu);
            duration = (TextView) itemView.findViewById(R.id.duration);
            itemindex = (TextView) itemView.findViewById(R.id.itemindex);
            tag = (ImageView) itemView.findViewById(R.id.tag);

            // Colours are set once when the holder is created rather than on each bind, because
            // the palette is fixed for the adapter's lifetime.
            title.setTextColor(pageColors[1]);
            artist.setTextColor(pageColors[2]);
            duration.setTextColor(pageColors[2]);
            popupMenu.setColorFilter(pageColors[1], PorterDuff.Mode.SRC_IN);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses the live adapter position, so a tap after the list shifts plays the row now
            // shown. While an update is pending the position is -1 and the tap plays nothing.
            if (getAdapterPosition() >= 0) songPicked(arraylist, getAdapterPosition());
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        ItemHolder holder = new ItemHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        Song song = arraylist.get(position);

        holder.title.setText(song.title);
        holder.artist.setText(song.artistName);
        // String.valueOf turns whatever PlayerUtils.getTime returns for the stored duration into
        // text.
        holder.duration.setText(String.valueOf(PlayerUtils.getTime(song.duration)));

        // The listener is set again on every bind, so a recycled holder's popup acts on its new
        // position and not its old one.
        setOnPopupMenuListener(holder, position);
    }


    @Override
    public void onViewAttachedToWindow(ItemHolder holder) {
        super.onViewAttachedToWindow(holder);

        // getAdapterPosition is -1 while the position is not yet known. Indexing the array with -1
        // throws, the catch logs it, and no art task starts for that row.
        try {
            itemArtSync[holder.getAdapterPosition()] = new Imageloader.GetArtImage(mContext , holder.albumArt , arraylist.get(holder.getAdapterPosition()).albumId , null , false , true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The tag task runs only for lossless songs and only after the position is checked to be
        // valid.
        if (holder.getAdapterPosition() >= 0 && arraylist.get(holder.getAdapterPosition()).islossless) {
            try {
                tagSync[holder.getAdapterPosition()] = new HiRes.hr_sync(mContext , holder.tag , arraylist.get(holder.getAdapterPosition()).id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(ItemHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // Clearing the image stops a recycled row from briefly showing the previous song's art.
        holder.albumArt.setImageBitmap(null);

        // cancel(true) also interrupts a running task. The empty catch covers an empty slot and a
        // position of -1.
        try {
            itemArtSync[holder.getAdapterPosition()].cancel(true);
            itemArtSync[holder.getAdapterPosition()] = null;
        } catch (Exception e) {
        }

        // The tag is hidden on detach, so a recycled row starts without the tag.
        holder.tag.setVisibility(View.GONE);
        try {
            tagSync[holder.getAdapterPosition()].cancel(true);
            tagSync[holder.getAdapterPosition()] = null;
        } catch (Exception e) {
        }
    }
}
