/*
 * Shows albums in a grid with square art sized to a third of the screen width, opens an album's
 * page when its cell is tapped, and gives the first letter of each title to a fast-scroll bubble.
 * The constructor stores width, padding and colours, and each new ItemHolder reads them, so cells
 * are sized and tinted when created rather than when bound. Art loading follows window attachment:
 * attaching starts a load and records it in itemArtSync by position. Detaching clears the image,
 * cancels the recorded load and evicts the album's bitmap from Cache.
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

import com.project.kavanmevada.music.Extra.FastScroller;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.Utility.Imageloader;
import com.project.kavanmevada.music.Utility.NavigationUtils;
import com.project.kavanmevada.music.cache.Cache;
import com.project.kavanmevada.music.models.Album;

import java.util.ArrayList;

public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.ItemHolder> implements FastScroller.BubbleTextGetter{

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

            // Each side is one third of the screen width minus 4dp; on a screen 1080px wide at
            // density 3 that is 360 - 12 = 348px.
            this.albumArt.getLayoutParams().height = width/3-padding;
            this.albumArt.getLayoutParams().width = width/3-padding;

            // Colours are set once per holder from the array passed to the constructor, so
            // rebinding a recycled cell does not tint it again.
            title.setTextColor(pageColors[1]);
            artist.setTextColor(pageColors[2]);
            popupMenu.setColorFilter(pageColors[1], PorterDuff.Mode.SRC_IN);

            view.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {

            // Reads the position at click time, so the album opened matches the cell's current
            // place in the list.
            NavigationUtils.navigateToAlbum(mContext, arraylist.get(getAdapterPosition()).id);

        }
    }


    private ArrayList<Album> arraylist;
    private AppCompatActivity mContext;
    private int[] pageColors = new int[3];
    private final int width;
    private final int padding;
    /**
     * One load slot per album counted at construction, indexed by adapter position.
     */
    private final AsyncTask[] itemArtSync;

    public AlbumsAdapter(AppCompatActivity context, ArrayList<Album> albums, int[] pageColors) {

        this.arraylist = albums;
        mContext = context;
        this.pageColors = pageColors;
        width = context.getResources().getDisplayMetrics().widthPixels;
        // Converts four density-independent pixels to screen pixels; this amount is subtracted
        // from each art side.
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        itemArtSync = new AsyncTask[arraylist.size()];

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
                popupMenu.inflate(R.menu.popup_song);
                popupMenu.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return (null != arraylist ? arraylist.size() : 0);
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        // Takes the first character of the title, so every title reached here must be non-empty.
        return Character.toString(arraylist.get(pos).title.charAt(0));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {

        Album localItem = arraylist.get(position);

        holder.title.setText(localItem.title);
        holder.artist.setText(localItem.artistName);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // With no parent, the root's XML layout params are not applied, and the RecyclerView gives
        // the cell default params when it adds it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid,null);
        return new ItemHolder(view);

    }

    @Override
    public void onViewAttachedToWindow(ItemHolder holder) {
        super.onViewAttachedToWindow(holder);

        // A -1 position raises an index exception, which is caught and printed, so that attach
        // loads no art; the load runs on the thread-pool executor alongside other cells' loads.
        try {
            itemArtSync[holder.getAdapterPosition()] = new Imageloader.GetArtImage(mContext,
                    holder.albumArt,
                    arraylist.get(holder.getAdapterPosition()).id,
                    null,
                    false,
                    true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onViewDetachedFromWindow(ItemHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clearing the bitmap keeps a recycled cell from showing the previous album's art while
        // its next load runs.
        holder.albumArt.setImageBitmap(null);

        try {
            if (itemArtSync[holder.getAdapterPosition()] != null) itemArtSync[holder.getAdapterPosition()].cancel(true);
            itemArtSync[holder.getAdapterPosition()] = null;
            // Drops the cached bitmap keyed by the album id as a string, also when no task was
            // stored.
            Cache.removeBitmapFromCache(String.valueOf(arraylist.get(holder.getAdapterPosition()).id));
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
