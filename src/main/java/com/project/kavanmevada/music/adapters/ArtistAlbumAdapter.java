/*
 * Shows an artist's albums in a horizontally scrolling strip, tinted with the artist page's
 * colours, and opens an album's page when its cell is tapped. Cells are sized from the screen
 * width and padding captured in the constructor. Each bind sets colours and text and starts an art
 * load into the cell's image view. These loads begin on bind and the adapter does not record them.
 */
package com.project.kavanmevada.music.adapters;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.Utility.Imageloader;
import com.project.kavanmevada.music.Utility.NavigationUtils;
import com.project.kavanmevada.music.fragments.ArtistDetailFragment;
import com.project.kavanmevada.music.models.Album;

import java.util.ArrayList;

public class ArtistAlbumAdapter extends RecyclerView.Adapter<ArtistAlbumAdapter.ItemHolder> {

    public  class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        protected TextView title;
        protected TextView artist;
        protected ImageView albumArt;
        protected ImageView popupMenu;
        protected TextView duration;
        protected TextView itemindex;


        public ItemHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.song_title);
            this.artist = (TextView) view.findViewById(R.id.song_artist);
            this.albumArt = (ImageView) view.findViewById(R.id.albumArt);
            this.popupMenu = (ImageView) view.findViewById(R.id.popup_menu);

            // Square art a third of the screen width less 4dp; on a 720px screen at density 2 that
            // is 240 - 8 = 232px.
            albumArt.getLayoutParams().height = width/3-padding;
            albumArt.getLayoutParams().width = width/3-padding;

            view.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // The position is read when the cell is tapped, so it reflects any moves since
            // binding.
            NavigationUtils.navigateToAlbum(mContext, arraylist.get(getAdapterPosition()).id);
        }
    }

    private ArrayList<Album> arraylist;
    private AppCompatActivity mContext;
    private int[] pageColors;
    private final int width;
    private final int padding;

    public ArtistAlbumAdapter(AppCompatActivity context, ArrayList<Album> albums, int[] pageColors) {

        this.arraylist = albums;
        mContext = context;
        width = context.getResources().getDisplayMetrics().widthPixels;
        // Gives 4dp in pixels for the current screen density.
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());

    }

    private void setOnPopupMenuListener(final ItemHolder itemHolder, final int position) {
        itemHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(mContext, view);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                        }
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.popup_artist_song);
                popupMenu.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return (null != arraylist ? arraylist.size() : 0);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // Colours come from the fragment's static array on every bind: index 1 for the title and
        // menu icon, index 2 for the artist.
        pageColors = ArtistDetailFragment.pageColors;
        holder.title.setTextColor(pageColors[1]);
        holder.artist.setTextColor(pageColors[2]);
        holder.popupMenu.setColorFilter(pageColors[1], PorterDuff.Mode.SRC_IN);

        Album localItem = arraylist.get(position);

        holder.title.setText(localItem.title);
        holder.artist.setText(localItem.artistName);
        // A new load starts on every bind, on the shared thread-pool executor, so loads run in
        // parallel instead of one after another on AsyncTask's default serial executor.
        new Imageloader.GetArtImage(mContext,
                holder.albumArt,
                localItem.id,
                null,
                false,
                true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated without a parent, so the layout's root params are dropped and the list supplies
        // defaults.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_horizontal_scroll,null);
        return new ItemHolder(view);

    }



}
