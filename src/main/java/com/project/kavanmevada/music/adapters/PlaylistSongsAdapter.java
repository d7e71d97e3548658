/*
 * Lists a playlist's songs, showing title, artist, duration and a 1-based index on each row.
 * Tapping a row plays the whole list from that row through the music service held statically by
 * PlayerMainActivity. Each row's menu can open the song's album, artist or metadata screen, or
 * delete the song and drop it from the list. For lossless songs, attaching a row starts a
 * HiRes.hr_sync task with the row's tag view and the song id. Detaching the row hides the tag and
 * cancels that task.
 */
package com.project.kavanmevada.music.adapters;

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

import com.project.kavanmevada.music.Extra.HiRes;
import com.project.kavanmevada.music.PlayerMainActivity;
import com.project.kavanmevada.music.PlayerUtils;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.Utility.NavigationUtils;
import com.project.kavanmevada.music.models.Song;

import java.util.ArrayList;

public class PlaylistSongsAdapter extends RecyclerView.Adapter<PlaylistSongsAdapter.ItemHolder> {

    /**
     * The same list object is handed to the music service in songPicked and edited in place by the
     * delete action.
     */
    private ArrayList<Song> arraylist;
    private AppCompatActivity mContext;
    /**
     * Colours are applied only when the array has exactly three entries: index 1 for primary text
     * and the menu icon, index 2 for secondary text.
     */
    private int[] pageColors;
    private final AsyncTask[] tagSync;

    public PlaylistSongsAdapter(AppCompatActivity c, ArrayList<Song> arraylist, int[] pageColors) {
        this.arraylist = arraylist;
        this.mContext = c;
        this.pageColors = pageColors;
        // Sized from the list at construction, so the list must be non-null here, and rows added
        // later have no task slot.
        tagSync = new AsyncTask[arraylist.size() ];
    }

    /**
     * The list is set before playTrack so that position indexes into this list, not the service's
     * previous one.
     */
    private void songPicked(ArrayList<Song> list, int position) {

        PlayerMainActivity.musicSrv.setList(list);
        PlayerMainActivity.musicSrv.playTrack(position);

    }

    /**
     * position is captured at bind time; each rebind registers a fresh listener, so it stays
     * current after notifyDataSetChanged.
     */
    private void setOnPopupMenuListener(ItemHolder holder, final int position) {
        holder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PopupMenu menu = new PopupMenu(mContext, v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.popup_song_goto_album:
                                NavigationUtils.navigateToAlbum(mContext,arraylist.get(position).albumId);
                                break;
                            case R.id.popup_delete_song:
                                // The song is deleted by id before it is removed from the list,
                                // because afterwards position refers to a different song.
                                PlayerUtils.deleteSong(mContext,arraylist.get(position).id);
                                arraylist.remove(position);
                                // A full refresh rebinds every row, renumbering the indices and
                                // re-capturing menu positions after the removal.
                                notifyDataSetChanged();
                                break;
                            case R.id.popup_song_goto_artist:
                                NavigationUtils.navigateToArtist(mContext, arraylist.get(position).artistId);
                                break;
                            case R.id.popup_song_goto_metadata:
                                NavigationUtils.navigateToMetadata(mContext, arraylist.get(position));
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
                menu.inflate(R.menu.popup_song);
                menu.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return (null != arraylist ? arraylist.size() : 0);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int i) {

        Song localItem = arraylist.get(i);
        holder.title.setText(localItem.title);
        holder.artist.setText(localItem.artistName);
        holder.duration.setText(String.valueOf(PlayerUtils.getTimeInSec(localItem.duration)));
        // Indices are 1-based: row 0 shows "1".
        holder.itemindex.setText(String.valueOf(i+1));
        // Re-registered on every bind so the menu acts on the song now shown in this recycled row.
        setOnPopupMenuListener(holder,i);

    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        ItemHolder holder = new ItemHolder(view);
        return holder;
    }


    @Override
    public void onViewAttachedToWindow(ItemHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The position check comes first, so -1 never reaches arraylist.get; only lossless songs
        // start a tag task.
        if (holder.getAdapterPosition() >= 0 && arraylist.get(holder.getAdapterPosition()).islossless) {
            try {
                // Runs on the thread pool so tag tasks for several rows proceed together; a
                // position past the array's end is caught and skipped.
                tagSync[holder.getAdapterPosition()] = new HiRes.hr_sync(mContext, holder.tag, arraylist.get(holder.getAdapterPosition()).id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }catch (Exception e){}
        }
    }

    @Override
    public void onViewDetachedFromWindow(ItemHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // The tag is hidden on every detach, so a recycled row does not keep another song's badge.
        holder.tag.setVisibility(View.GONE);
        try {
            // Exceptions from an empty slot or a -1 position are caught and ignored.
            tagSync[holder.getAdapterPosition()].cancel(true);
            tagSync[holder.getAdapterPosition()] = null;
        }catch (Exception e){}
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title, artist,duration,itemindex;
        protected ImageView tag;
        protected ImageView albumArt;
        protected ImageView popupMenu;

        public ItemHolder(View v) {
            super(v);

            title = (TextView) v.findViewById(R.id.song_title);
            artist = (TextView) v.findViewById(R.id.song_artist);
            albumArt = (ImageView) v.findViewById(R.id.albumArt);
            popupMenu = (ImageView) v.findViewById(R.id.popup_menu);
            duration = (TextView) v.findViewById(R.id.duration);
            itemindex = (TextView) v.findViewById(R.id.itemindex);
            tag = (ImageView) v.findViewById(R.id.tag);
            if (pageColors.length == 3) {
                title.setTextColor(pageColors[1]);
                artist.setTextColor(pageColors[2]);
                itemindex.setTextColor(pageColors[1]);
                duration.setTextColor(pageColors[2]);
                popupMenu.setColorFilter(pageColors[1], PorterDuff.Mode.SRC_IN);
            }
            // Playlist rows show no album art, while the index and duration stay visible.
            albumArt.setVisibility(View.GONE);
            v.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {

            // Plays the full list starting from the row's position at click time; none while an
            // update is pending (-1).
            if (getAdapterPosition() >= 0) songPicked(arraylist, getAdapterPosition());

        }
    }


}
