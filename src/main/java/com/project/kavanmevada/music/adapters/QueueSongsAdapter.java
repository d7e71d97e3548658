/*
 * Shows a list of songs as cells with title, artist and square album art, and plays the list from
 * a tapped cell. Tapping a cell turns shuffle off on the shared music service, gives it the whole
 * list, then plays the tapped index. Album-art and lossless-tag loading start as background tasks
 * when a cell attaches to the window. The running task is stored by position in two arrays sized
 * from the list at construction, and detaching a cell cancels its tasks and clears its image and
 * tag.
 */
package com.project.kavanmevada.music.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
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
import com.project.kavanmevada.music.Extra.HiRes;
import com.project.kavanmevada.music.PlayerMainActivity;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.Utility.Imageloader;
import com.project.kavanmevada.music.models.Song;

import java.util.ArrayList;

public class QueueSongsAdapter extends RecyclerView.Adapter<QueueSongsAdapter.ItemHolder>
        implements FastScroller.BubbleTextGetter {



    private Context mContext;

    /**
     * Screen width in pixels and 4dp converted to pixels; at density 2.0 the padding is 8px.
     */
    private final int width, padding;

    //Data to be populated in recyclerview
    private ArrayList<Song> arraylist;
    /**
     * Only applied when it holds exactly three colors: index 1 for title and menu icon, index 2
     * for artist. Any other length keeps the layout's own colors.
     */
    private int[] pageColors;
    /**
     * One slot per list position holding that cell's running art or tag task, so detaching can
     * cancel it; both are sized from the list length in the constructor.
     */
    private final AsyncTask[] itemArtSync, tagSync;

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than throwing.
        return arraylist != null ? arraylist.size() : 0;
    }

    @Override
    public String getTextToShowInBubble(int position) {
        // The fast-scroll bubble shows the first character of the title, so each song needs a
        // non-empty title here.
        return Character.toString(arraylist.get(position).title.charAt(0));
    }


    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title, artist, itemindex, duration;
        protected ImageView popupMenu, tag;
        protected ImageView albumArt;


        public ItemHolder(View view) {
            super(view);

            title = view.findViewById(R.id.song_title);
            artist = view.findViewById(R.id.song_artist);
            albumArt = view.findViewById(R.id.albumArt);
            popupMenu = view.findViewById(R.id.popup_menu);
            tag = view.findViewById(R.id.tag);

            if (pageColors.length == 3) {

                title.setTextColor(pageColors[1]);
                artist.setTextColor(pageColors[2]);
                popupMenu.setColorFilter(pageColors[1], PorterDuff.Mode.SRC_IN);
            }

            // Art is square at a third of the screen width minus padding; 1080px wide with 8px
            // padding gives 352px per side.
            albumArt.getLayoutParams().height = width / 3 - padding;
            albumArt.getLayoutParams().width = width / 3 - padding;

            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            // The position is -1 while an update is pending; such a tap plays nothing.
            if (getAdapterPosition() < 0) return;
            // The list has to be set before playTrack, because the track index refers to that
            // list.
            PlayerMainActivity.musicSrv.shuffleOFF();
            PlayerMainActivity.musicSrv.setList(arraylist);
            PlayerMainActivity.musicSrv.playTrack(getAdapterPosition());
        }
    }

    public QueueSongsAdapter(Context context, ArrayList<Song> list, int[] colors) {
        super();

        arraylist = list;
        mContext = context;

        width = mContext.getResources().getDisplayMetrics().widthPixels;
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());

        pageColors = colors;

        // Both arrays are sized from the list once.
        itemArtSync = new AsyncTask[list.size()];
        tagSync = new AsyncTask[list.size()];

    }

    private void setOnPopupMenuListener(final ItemHolder holder, final int pos) {
        holder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(mContext, v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        item.getItemId();
                        return false;
                    }
                });

                popup.inflate(R.menu.popup_artist_song);
                popup.show();
            }
        });
    }


    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {


        Song localItem = arraylist.get(position);

        holder.title.setText(localItem.title);
        holder.artist.setText(localItem.artistName);

    }

    @Override
    public void onViewDetachedFromWindow(final ItemHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // Cleared so a reused holder does not flash the previous song's art.
        holder.albumArt.setImageBitmap(null);
        try {
            // A position of -1 or an empty slot throws here, and the empty catch swallows it so
            // detaching never fails.
            itemArtSync[holder.getAdapterPosition()].cancel(true);
            itemArtSync[holder.getAdapterPosition()] = null;
        } catch (Exception e) {

        }

        holder.tag.setVisibility(View.GONE);
        try {
            tagSync[holder.getAdapterPosition()].cancel(true);
            tagSync[holder.getAdapterPosition()] = null;

        } catch (Exception e) {

        }

    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_grid_horizontal_scroll, null);

        return new ItemHolder(view);
    }


    @Override
    public void onViewAttachedToWindow(final ItemHolder holder) {
        super.onViewAttachedToWindow(holder);
        try {
            // The task is stored at its position so a later detach can cancel it; failures such as
            // a -1 position are only logged.
            itemArtSync[holder.getAdapterPosition()] = new Imageloader.GetArtImage(mContext, holder.albumArt,
                    arraylist.get(holder.getAdapterPosition()).albumId, null, false, true).
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only lossless songs start a tag task; other cells keep the tag hidden as detach left it.
        if(holder.getAdapterPosition() >= 0 && arraylist.get(holder.getAdapterPosition()).islossless){
            try{
                tagSync[holder.getAdapterPosition()] =new HiRes.hr_sync(mContext,holder.tag,arraylist.get(holder.getAdapterPosition()).id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }catch (Exception e){
                e.printStackTrace();
            }
        }


    }


}
