/*
 * Feeds a RecyclerView a fixed number of grid cells whose title, artist and cover come from
 * scraping one page. Binding only sets text colors from the shared page colors. The content is
 * loaded when a cell attaches to the window: one fetch task per position is started on the thread
 * pool and kept in the array slot of that position. When the cell detaches, its views are cleared
 * and the task for that position is cancelled.
 */
package com.project.kavanmevada.music.MoreFromArtist;

import android.content.Context;
import android.os.AsyncTask;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.fragments.ArtistDetailFragment;

public class MoreArtistSongsAdapter extends RecyclerView.Adapter<MoreArtistSongsAdapter.ViewHolder>{

    private final Context context;
    private final String country;
    private final String url;
    private int size;
    private final AsyncTask[] syncTasks;
    private final int width;
    private final int padding;
    private int[] pageColors;

    public MoreArtistSongsAdapter(Context context, String url, int size, int[] pageColors) {
        this.context = context;
        this.size = size;
        this.country = "in";
        this.url = url;
        width = context.getResources().getDisplayMetrics().widthPixels;
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        // One task slot per item; adapter positions run from 0 to size - 1.
        syncTasks = new AsyncTask[size];
    }

    @Override
    public int getItemCount() {
        return size;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Reads the static colors on every bind, so a change there shows once cells are rebound;
        // index 1 colors the title and index 2 the artist.
        pageColors = ArtistDetailFragment.pageColors;
        holder.title.setTextColor(pageColors[1]);
        holder.artist.setTextColor(pageColors[2]);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,int i) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_horizontal_scroll, parent, false);
        return new ViewHolder(layoutView);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        final int adapterPosition = holder.getAdapterPosition();
        syncTasks[adapterPosition] = new artistSongsSync.google_grid_fatch_from_url(context, url, adapterPosition,holder.albumArt,holder.title,holder.artist,"more_artist")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        final int adapterPosition = holder.getAdapterPosition();
        holder.albumArt.setImageBitmap(null);
        holder.title.setText(null);
        holder.artist.setText(null);
        try {
            // Cancelling keeps onPostExecute from running, so a late result cannot write into
            // views that have just been cleared and may be reused; a slot that is already null
            // throws here and is swallowed.
            syncTasks[adapterPosition].cancel(true);
            syncTasks[adapterPosition] = null;
        }catch (Exception ignored){}
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        protected TextView title, album, artist;
        protected ImageView albumArt, popupMenu;

        public ViewHolder(View view){
            super(view);
            title     = view.findViewById(R.id.song_title);
            album     = view.findViewById(R.id.song_album);
            artist    = view.findViewById(R.id.song_artist);
            albumArt = view.findViewById(R.id.albumArt);
            popupMenu = view.findViewById(R.id.popup_menu);

            // Each cover is a square a third of the screen wide less 4 dp; on a 1080 px wide
            // screen at density 3 that is 360 - 12 = 348 px.
            albumArt.getLayoutParams().height = width/3 - padding;
            albumArt.getLayoutParams().width = width/3 -padding;

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
        }
    }
}
