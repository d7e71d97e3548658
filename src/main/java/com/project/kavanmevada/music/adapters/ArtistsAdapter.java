/*
 * Shows artists in a RecyclerView, one row per Artist, reusing the item_song row layout with its
 * duration, index, art and menu views hidden. Each row displays the artist name plus pluralised
 * song and album counts, tinted from the caller's pageColors array. Tapping a row opens that
 * artist through NavigationUtils by its id. The adapter also supplies each name's first letter to
 * the FastScroller bubble. The list passed to the constructor is kept by reference, not copied.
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
import com.project.kavanmevada.music.models.Artist;

import java.util.ArrayList;

public class ArtistsAdapter extends RecyclerView.Adapter<ArtistsAdapter.ItemHolder>
        implements FastScroller.BubbleTextGetter {

    /**
     * Backing list; getItemCount treats null as empty, but every other method indexes it directly.
     */
    private ArrayList<Artist> arraylist;
    private AppCompatActivity mContext;
    /**
     * Index 1 colours the title and menu icon, index 2 the counts line; index 0 is not read here.
     * The three-slot default is replaced by whatever array the constructor receives.
     */
    private int[] pageColors = new int[3];

    public ArtistsAdapter(AppCompatActivity c, ArrayList<Artist> arraylist, int[] pageColors) {
        this.arraylist = arraylist;
        this.mContext = c;
        this.pageColors = pageColors;
    }

    private void setOnPopupMenuListener(ItemHolder holder, final int position) {
        holder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is anchored to the tapped icon v, so it opens beside that row.
                final PopupMenu menu = new PopupMenu(mContext, v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.popup_song_goto_album:

                                break;
                            case R.id.popup_delete_song:

                                break;
                            case R.id.popup_song_goto_artist:

                                break;
                            case R.id.popup_song_goto_metadata:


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
        // A null list gives zero rows, so RecyclerView never calls onBindViewHolder.
        return (null != arraylist ? arraylist.size() : 0);
    }

    // first letter of the artist name, shown in the fast scroller bubble
    @Override
    public String getTextToShowInBubble(int pos) {

        // The name must be non-empty because charAt(0) is read; for example "Adele" gives "A".
        return Character.toString(arraylist.get(pos).name.charAt(0));

    }


    @Override
    public void onBindViewHolder(ItemHolder holder, int i) {

        Artist localItem = arraylist.get(i);
        holder.title.setText(localItem.name);

        // For songCount 12 and albumCount 1 this joins 12, the songs plural chosen for 12, " - ",
        // 1 and the albums plural chosen for 1; getQuantityString picks the singular or plural
        // form from each count.
        holder.artist.setText(localItem.songCount + " " + mContext.getResources().getQuantityString(R.plurals.songs, localItem.songCount) + " - " + localItem.albumCount + " " + mContext.getResources().getQuantityString(R.plurals.albums, localItem.albumCount));


    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // attachToRoot is false, so the parent supplies layout params but RecyclerView adds the
        // row itself.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        ItemHolder holder = new ItemHolder(view);
        return holder;
    }

    /**
     * Looks up the row's views once per created holder and makes the whole row a click target.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title, artist,duration,itemindex;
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
            // Only the title and counts lines stay visible for artist rows.
            duration.setVisibility(View.GONE);
            itemindex.setVisibility(View.GONE);
            albumArt.setVisibility(View.GONE);
            popupMenu.setVisibility(View.GONE);
            // Colours are set once at creation, since they are the same for every row and survive
            // rebinding.
            title.setTextColor(pageColors[1]);
            artist.setTextColor(pageColors[2]);
            popupMenu.setColorFilter(pageColors[1], PorterDuff.Mode.SRC_IN);
            v.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {

            // getAdapterPosition reads the row's position at click time, so the id matches the row
            // even after items have shifted since binding.
            NavigationUtils.navigateToArtist(mContext,arraylist.get(getAdapterPosition()).id);

        }
    }


}
