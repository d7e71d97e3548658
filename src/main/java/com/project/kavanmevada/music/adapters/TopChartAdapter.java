/*
 * Shows a fixed number of chart entries for one country in a grid of square tiles. The adapter
 * holds no track data. When a tile attaches to the window, it starts a
 * TopCharts.fatchGoogleTopTracks task with the tile's position and the country, and that task
 * fills the tile's art, title and artist views. On detach the views are cleared and the task
 * stored in a per-position array is cancelled.
 */
package com.project.kavanmevada.music.adapters;

import android.content.Context;
import android.os.AsyncTask;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.kavanmevada.music.Extra.TopCharts;
import com.project.kavanmevada.music.R;

public class TopChartAdapter extends RecyclerView.Adapter<TopChartAdapter.ViewHolder> {

    private final Context context;
    /**
     * One slot per chart position holding the task that fills that tile, so detaching can cancel
     * it.
     */
    private final AsyncTask[] kavn;
    private final int[] pageColors;
    /**
     * The padding is 4 dp converted to pixels; for example, at density 2.0 it is 8 px.
     */
    private final int padding, width;
    private final String country;
    private int size;

    public TopChartAdapter(Context context, String country, int size, int[] pageColors) {
        this.context = context;
        this.size = size;
        this.country = country;
        this.pageColors = pageColors;
        this.width = this.context.getResources().getDisplayMetrics().widthPixels;
        this.padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, this.context.getResources().getDisplayMetrics());
        // The task array has one slot for each row this adapter reports.
        this.kavn = new AsyncTask[size];
    }

    @Override
    public int getItemCount() {
        return size;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView title, artist;
        protected ImageView albumArt;
        protected ImageView popupMenu;

        public ViewHolder(final View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.song_title);
            artist = itemView.findViewById(R.id.song_artist);
            albumArt = itemView.findViewById(R.id.albumArt);
            popupMenu = itemView.findViewById(R.id.popup_menu);

            // Each tile is a square one third of the screen width less the padding. For example,
            // 1080 px at density 2.75 gives 360 − 11 = 349 px, so three tiles fit across.
            albumArt.getLayoutParams().height = width / 3 - padding;
            albumArt.getLayoutParams().width = width / 3 - padding;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_horizontal_scroll, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Only colours are set on bind; the text and art come later from the task started on
        // attach.
        holder.title.setTextColor(pageColors[1]);
        holder.artist.setTextColor(pageColors[2]);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The position is read once and used for both the array slot and the task's chart index.
        final int currentPosition = holder.getAdapterPosition();
        kavn[currentPosition] = new TopCharts.fatchGoogleTopTracks(context, holder.albumArt, holder.title, holder.artist, currentPosition, country).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        int currentWorkPosition = holder.getAdapterPosition();

        holder.albumArt.setImageBitmap(null);
        // Clearing the views stops a recycled tile from showing the old entry before its new task
        // fills it.
        holder.title.setText(null);
        holder.artist.setText(null);

        // The empty catch covers an empty slot and a position of -1.
        try {
            kavn[currentWorkPosition].cancel(true);
            kavn[currentWorkPosition] = null;
        } catch (Exception e) {
        }
    }
}
