/*
 * Shows an album's songs as a list tinted with the album page's colours, plays a tapped song, and
 * gives each row a menu for navigation, adding to a playlist or deletion. Binding fills text and
 * colours from the Song at each position and wires the menu to that position. Tapping a row passes
 * this adapter's list and the tapped index to the shared player service. Attaching a row starts a
 * background tag task for lossless songs and records it in tagSync by position, and detaching
 * hides the tag and cancels the recorded task, so the two callbacks work as a pair.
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
import com.project.kavanmevada.music.fragments.AlbumDetailFragment;
import com.project.kavanmevada.music.models.Song;

import java.util.ArrayList;

public class AlbumSongsAdapter extends RecyclerView.Adapter<AlbumSongsAdapter.ItemHolder> {

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{


        protected TextView title;
        protected TextView artist;
        protected ImageView albumArt;
        protected ImageView popupMenu;
        protected ImageView tag;
        protected TextView duration;
        protected TextView itemindex;


        public ItemHolder(View view) {
            super(view);

            this.title = (TextView) view.findViewById(R.id.song_title);
            this.artist = (TextView) view.findViewById(R.id.song_artist);
            this.albumArt = (ImageView) view.findViewById(R.id.albumArt);
            this.popupMenu = (ImageView) view.findViewById(R.id.popup_menu);
            this.tag = (ImageView) view.findViewById(R.id.tag);
            this.duration = (TextView) view.findViewById(R.id.duration);
            this.itemindex = (TextView) view.findViewById(R.id.itemindex);

            // Album rows never show per-song art, so the art view is hidden once here and this
            // adapter never shows it again.
            albumArt.setVisibility(View.GONE);

            // The whole row is the click target, while the popup icon gets its own listener in
            // setOnPopupMenuListener.
            view.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // getAdapterPosition() is read at click time, so it follows moves made after binding.
            // While an update is pending it can return -1 (NO_POSITION), and such a tap plays
            // nothing.
            if (getAdapterPosition() >= 0) songPicked(arraylist, getAdapterPosition());

        }
    }

    private ArrayList<Song> arraylist;
    private AppCompatActivity mContext;
    private int[] pageColors;
    /**
     * Holds one slot per song counted at construction, indexed by adapter position; a slot stays
     * null for rows whose song is not lossless or that have not been attached.
     */
    private final AsyncTask[] tagSync;

    public AlbumSongsAdapter(AppCompatActivity context, ArrayList<Song> songs, int[] pageColors) {

        this.arraylist = songs;
        mContext = context;
        tagSync = new AsyncTask[arraylist.size()];

    }

    /**
     * The position is captured when the row is bound, so each menu action works on the song that
     * held that position at bind time; after a delete, notifyDataSetChanged rebinds every row and
     * captures fresh positions.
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
                            case R.id.popup_song_goto_artist:
                                NavigationUtils.navigateToArtist(mContext, arraylist.get(position).artistId);
                                break;
                            case R.id.popup_song_goto_metadata:
                                NavigationUtils.navigateToMetadata(mContext, arraylist.get(position));
                                break;
                            case R.id.popup_addto_playlist:
                                FragmentManager fragmentManager = mContext.getFragmentManager();
                                // The playlist dialog takes a list, so the single song is wrapped
                                // in a new one-element list.
                                ArrayList<Song> s = new ArrayList<>();
                                s.add(arraylist.get(position));
                                AddToPlaylist addToPlaylist = new AddToPlaylist(s);
                                addToPlaylist.show(fragmentManager, "ADD_PLAYLIST");
                                break;
                            case R.id.popup_delete_song:
                                // Deletes the song by id first, then drops it from the list and
                                // refreshes all rows, so the rows after it shift up by one.
                                PlayerUtils.deleteSong(mContext,arraylist.get(position).id);
                                arraylist.remove(position);

                                notifyDataSetChanged();
                                break;
                        }
                        // Returning false leaves the click unreported as handled.
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.popup_album_song);
                popupMenu.show();
            }
        });
    }
    /**
     * The list must reach the service before playTrack, because the index refers to this list;
     * musicSrv is a static field on PlayerMainActivity and has to be set before any row is tapped.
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
        // Colours are re-read from the fragment's static array on every bind, so a change there
        // shows as rows rebind; index 1 tints the title, track number and menu icon, and index 2
        // tints the artist and duration.
        pageColors = AlbumDetailFragment.pageColors;
        holder.title.setTextColor(pageColors[1]);
        holder.artist.setTextColor(pageColors[2]);
        holder.itemindex.setTextColor(pageColors[1]);
        holder.duration.setTextColor(pageColors[2]);
        holder.popupMenu.setColorFilter(pageColors[1], PorterDuff.Mode.SRC_IN);

        Song localItem = arraylist.get(position);

        holder.title.setText(localItem.title);
        holder.artist.setText(localItem.artistName);
        holder.duration.setText(String.valueOf(PlayerUtils.getTime(localItem.duration)));
        // Shows the song's own track number, not its row position.
        holder.itemindex.setText(String.valueOf(localItem.trackNumber));

        setOnPopupMenuListener(holder, position);

    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent resolves the XML root's layout params, so each row fills the list's width.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        return new ItemHolder(view);

    }

    @Override
    public void onViewAttachedToWindow(ItemHolder holder) {
        super.onViewAttachedToWindow(holder);

        // The position check skips rows with no adapter position (-1) before indexing the list,
        // and the lossless flag decides whether a tag task starts at all.
        if(holder.getAdapterPosition() >= 0 && arraylist.get(holder.getAdapterPosition()).islossless) {
            try {
                // Runs on the shared thread-pool executor so several rows' tasks proceed in
                // parallel; any exception, such as a position beyond the slots sized at
                // construction, is swallowed and the row gets no task.
                tagSync[holder.getAdapterPosition()] = new HiRes.hr_sync(mContext,
                        holder.tag,
                        arraylist.get(holder.getAdapterPosition()).id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }catch (Exception e){}
        }
    }

    @Override
    public void onViewDetachedFromWindow(ItemHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Hiding the tag first keeps a recycled row from showing a tag left from its previous
        // song.
        holder.tag.setVisibility(View.GONE);

        // For rows that never got a task the slot is null and cancel throws; the empty catch
        // absorbs that, and also a -1 position.
        try {
            tagSync[holder.getAdapterPosition()].cancel(true);
            tagSync[holder.getAdapterPosition()] = null;
        }catch (Exception e){}
    }


}
