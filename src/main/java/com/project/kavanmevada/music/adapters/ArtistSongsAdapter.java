/*
 * Shows an artist's songs as a list tinted with the artist page's colours, and plays a tapped
 * song. Each row has a menu for going to the song's album, viewing its metadata, adding it to a
 * playlist or deleting it. Binding sets colours, text and a 1-based row number, and wires the menu
 * to the bound position. Tapping a row hands this adapter's whole list and the index to the shared
 * player service. Attaching a lossless song's row starts a tag task stored in tagSync by position,
 * and detaching hides the tag and cancels that task.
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

import com.project.kavanmevada.music.Extra.HiRes;
import com.project.kavanmevada.music.PlayerMainActivity;
import com.project.kavanmevada.music.PlayerUtils;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.Utility.NavigationUtils;
import com.project.kavanmevada.music.dialogs.AddToPlaylist;
import com.project.kavanmevada.music.fragments.ArtistDetailFragment;
import com.project.kavanmevada.music.models.Song;

import java.util.ArrayList;

public class ArtistSongsAdapter extends RecyclerView.Adapter<ArtistSongsAdapter.ItemHolder> {

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        protected TextView title;
        protected TextView artist;
        protected ImageView albumArt;
        protected ImageView popupMenu;
        protected TextView duration;
        protected TextView itemindex;
        protected ImageView tag;

        public ItemHolder(View view) {
            super(view);

            this.title = (TextView) view.findViewById(R.id.song_title);
            this.artist = (TextView) view.findViewById(R.id.song_artist);
            this.albumArt = (ImageView) view.findViewById(R.id.albumArt);
            this.popupMenu = (ImageView) view.findViewById(R.id.popup_menu);
            this.duration = (TextView) view.findViewById(R.id.duration);
            this.itemindex = (TextView) view.findViewById(R.id.itemindex);
            this.tag = (ImageView) view.findViewById(R.id.tag);

            // Song rows in this list never show art, so the art view is hidden once at creation.
            albumArt.setVisibility(View.GONE);
            view.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // Position is read at click time and may be -1 (NO_POSITION) during a pending update.
            // Such a tap plays nothing.
            if (getAdapterPosition() >= 0) songPicked(arraylist, getAdapterPosition());

        }
    }

    private ArrayList<Song> arraylist;
    private AppCompatActivity mContext;
    private int[] pageColors;
    /**
     * Sized to the song count at construction, with one slot per adapter position; slots stay null
     * for songs that are not lossless.
     */
    private final AsyncTask[] tagSync;

    public ArtistSongsAdapter(AppCompatActivity context, ArrayList<Song> songs, int[] pageColors) {

        this.arraylist = songs;
        mContext = context;
        tagSync = new AsyncTask[arraylist.size()];
    }

    /**
     * Each menu action uses the position captured at bind time; a delete calls
     * notifyDataSetChanged, which rebinds all rows and refreshes these captured positions.
     */
    private void setOnPopupMenuListener(final ItemHolder itemHolder, final int position) {
        itemHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(mContext, view);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.popup_song_goto_album:
                                // Opens the album page using the song's albumId, not its own id.
                                NavigationUtils.navigateToAlbum(mContext, arraylist.get(position).albumId);
                                break;
                            case R.id.popup_song_goto_metadata:
                                NavigationUtils.navigateToMetadata(mContext, arraylist.get(position));
                                break;
                            case R.id.popup_addto_playlist:
                                FragmentManager fragmentManager = mContext.getFragmentManager();
                                // The dialog takes a list, so the chosen song is wrapped alone in
                                // a new list.
                                ArrayList<Song> s = new ArrayList<>();
                                s.add(arraylist.get(position));
                                AddToPlaylist addToPlaylist = new AddToPlaylist(s);
                                addToPlaylist.show(fragmentManager, "ADD_PLAYLIST");
                                break;
                            case R.id.popup_delete_song:
                                // The song is deleted by id before it is removed from the list,
                                // and the full refresh then shifts the later rows up by one.
                                PlayerUtils.deleteSong(mContext,arraylist.get(position).id);
                                arraylist.remove(position);
                                notifyDataSetChanged();
                                break;
                        }
                        // False means the click is not reported as consumed.
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.popup_artist_song);
                popupMenu.show();
            }
        });
    }
    /**
     * setList must run before playTrack because the index is read against the list just set;
     * musicSrv is static on PlayerMainActivity and has to exist before a tap.
     */
    private void songPicked(ArrayList<Song> arraylist,int position){
        PlayerMainActivity.musicSrv.setList(arraylist);
        PlayerMainActivity.musicSrv.playTrack(position);
    }

    @Override
    public int getItemCount() {
        return (null != arraylist ? arraylist.size() : 0);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // Colours are read from the fragment's static array on each bind: index 1 for the title,
        // row number and menu icon, and index 2 for the artist and duration.
        pageColors = ArtistDetailFragment.pageColors;
        holder.title.setTextColor(pageColors[1]);
        holder.artist.setTextColor(pageColors[2]);
        holder.itemindex.setTextColor(pageColors[1]);
        holder.duration.setTextColor(pageColors[2]);
        holder.popupMenu.setColorFilter(pageColors[1], PorterDuff.Mode.SRC_IN);

        Song localItem = arraylist.get(position);

        holder.title.setText(localItem.title);
        holder.artist.setText(localItem.artistName);
        // Duration is formatted by PlayerUtils.getTime before display.
        holder.duration.setText(String.valueOf(PlayerUtils.getTime(localItem.duration)));
        // Row numbers count from 1, so the third row, at position 2, shows "3".
        holder.itemindex.setText(String.valueOf(position + 1));

        setOnPopupMenuListener(holder, position);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent resolves the root's layout params, so each row fills the list's width.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        return new ItemHolder(view);

    }

    @Override
    public void onViewAttachedToWindow(ItemHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Rows at position -1 are skipped before indexing the list, and only lossless songs start
        // a task.
        if(holder.getAdapterPosition() >= 0 && arraylist.get(holder.getAdapterPosition()).islossless) {
            try {
                // Runs on the thread-pool executor so several rows' tasks proceed in parallel; any
                // exception is swallowed and the row gets no task.
                tagSync[holder.getAdapterPosition()] = new HiRes.hr_sync(mContext,
                        holder.tag,
                        arraylist.get(holder.getAdapterPosition()).id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }catch (Exception e){}
        }
    }

    @Override
    public void onViewDetachedFromWindow(ItemHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Hiding the tag on detach keeps a recycled row from showing the previous song's tag.
        holder.tag.setVisibility(View.GONE);

        // A null slot, for a song that is not lossless, or a -1 position throws here, and the
        // empty catch absorbs it.
        try {
            tagSync[holder.getAdapterPosition()].cancel(true);
            tagSync[holder.getAdapterPosition()] = null;
        }catch (Exception e){}

    }



}
