/*
 * Lists playlists in a RecyclerView using the item_song row layout, showing each playlist's name,
 * pluralised song count and a 1-based index. Tapping a row opens that playlist by id through
 * NavigationUtils. The row menu deletes the playlist through PlaylistsLoader and removes it from
 * the shown list. The first letter of each name feeds the FastScroller bubble.
 */
package com.project.kavanmevada.music.adapters;

import android.graphics.PorterDuff;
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
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.Utility.NavigationUtils;
import com.project.kavanmevada.music.loaders.PlaylistsLoader;
import com.project.kavanmevada.music.models.Playlist;

import java.util.ArrayList;

public class PlaylistsAdapter extends RecyclerView.Adapter<PlaylistsAdapter.ItemHolder>
        implements FastScroller.BubbleTextGetter {

    private ArrayList<Playlist> arraylist;
    private AppCompatActivity mContext;
    /**
     * Index 1 colours the title, index and menu icon, and index 2 the count line; the default
     * array is replaced in the constructor.
     */
    private int[] pageColors = new int[3];

    public PlaylistsAdapter(AppCompatActivity c, ArrayList<Playlist> arraylist, int[] pageColors) {
        this.arraylist = arraylist;
        this.mContext = c;
        this.pageColors = pageColors;
    }

    /**
     * Wires the row's menu icon to a popup_playlist menu whose only handled item deletes this
     * row's playlist.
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
                            case R.id.popup_delete_playlist:

                                // The playlist is deleted by id before removal from the list,
                                // since afterwards position points at the next playlist.
                                PlaylistsLoader.deletePlaylists(mContext,arraylist.get(position).id);
                                arraylist.remove(position);
                                // A full refresh rebinds all rows, so the indices and captured
                                // positions shift down past the removed entry.
                                notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
                menu.inflate(R.menu.popup_playlist);
                menu.show();
            }
        });


    }

    @Override
    public int getItemCount() {
        return (null != arraylist ? arraylist.size() : 0);
    }

    // first letter of the playlist name, shown in the fast scroller bubble
    @Override
    public String getTextToShowInBubble(int pos) {

        // Requires a non-empty name; for example "Road Trip" gives "R".
        return Character.toString(arraylist.get(pos).name.charAt(0));

    }


    @Override
    public void onBindViewHolder(ItemHolder holder, int i) {

        Playlist localItem = arraylist.get(i);
        holder.title.setText(localItem.name);

        // For songCount 1 this is 1, a space and the singular form from the songs plurals.
        holder.artist.setText(localItem.songCount + " " + mContext.getResources().getQuantityString(R.plurals.songs, localItem.songCount));
        holder.itemindex.setText(String.valueOf(i + 1));
        // Set on each bind so the captured position matches the playlist now shown in this
        // recycled row.
        setOnPopupMenuListener(holder, i);


    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // attachToRoot is false so RecyclerView adds the row itself.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        ItemHolder holder = new ItemHolder(view);
        return holder;
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title, artist, duration, itemindex;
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
            // Duration and art are hidden; the index stays visible for playlist rows.
            duration.setVisibility(View.GONE);
            albumArt.setVisibility(View.GONE);
            title.setTextColor(pageColors[1]);
            artist.setTextColor(pageColors[2]);
            itemindex.setTextColor(pageColors[1]);
            popupMenu.setColorFilter(pageColors[1], PorterDuff.Mode.SRC_IN);
            v.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {

            // Reads the position at click time, so the id follows the row after deletions have
            // shifted the list.
            NavigationUtils.navigateToPlaylist(mContext,arraylist.get(getAdapterPosition()).id);

        }
    }


}
