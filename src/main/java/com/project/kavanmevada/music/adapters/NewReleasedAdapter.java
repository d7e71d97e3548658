/*
 * Shows a fixed number of grid cells that fill themselves: a background task starts when a cell
 * becomes visible and is cancelled when the cell leaves the screen. onBindViewHolder only sets
 * text colours. The task started in onViewAttachedToWindow receives the cell's art, title and
 * artist views, together with its position and the country code. Running tasks are kept per
 * position in an array sized to the item count, and detach uses that array to cancel the right
 * task.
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

public class NewReleasedAdapter extends RecyclerView.Adapter<NewReleasedAdapter.ViewHolder> {

    /**
     * Screen width in pixels, used to size square album art so three cells span the screen.
     */
    private final int width;
    /**
     * Four dp converted to pixels; at density 2.0 this is 8 px.
     */
    private final int padding;
    private final int[] pageColors;
    private final Context context;
    private final String country;
    private int size;
    /**
     * One task slot per position, sized once from size; positions at or beyond the array length
     * have no slot.
     */
    private final AsyncTask[] kavn;


    public NewReleasedAdapter(Context context,String country,int size, int[] pageColors) {
        this.context = context;
        this.size = size;
        this.country = country;
        this.pageColors = pageColors;
        width = this.context.getResources().getDisplayMetrics().widthPixels;
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, this.context.getResources().getDisplayMetrics());
        kavn = new AsyncTask[size];

    }

    @Override
    public int getItemCount() {
        return size;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setTextColor(pageColors[1]);
        holder.artist.setTextColor(pageColors[2]);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_horizontal_scroll, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }


    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int pos = holder.getAdapterPosition();
        // The task gets this cell's views and position and runs on the thread pool executor, so
        // several visible cells load concurrently instead of queuing on the serial default.
        kavn[pos] = new TopCharts.fatchGoogleNewReleaasedTracks(context,holder.albumArt,holder.title,holder.artist,pos,country).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        int pos = holder.getAdapterPosition();
        // Views are cleared before the holder can be recycled, so a reused cell never briefly
        // shows another position's art or text.
        holder.albumArt.setImageBitmap(null);
        holder.title.setText(null);
        holder.artist.setText(null);
        // If no task is stored for the position, or the position is -1, the resulting exception is
        // caught and ignored.
        try {
            kavn[pos].cancel(true);
            kavn[pos] = null;
        }catch (Exception e){

        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title, artist;
        protected ImageView albumArt;
        protected ImageView popupMenu;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.song_title);
            artist = (TextView) v.findViewById(R.id.song_artist);
            albumArt = (ImageView) v.findViewById(R.id.albumArt);
            popupMenu = (ImageView) v.findViewById(R.id.popup_menu);
            // For a 1080 px wide screen and 8 px padding, art is 1080 / 3 - 8 = 352 px square.
            albumArt.getLayoutParams().height = width / 3 - padding;
            albumArt.getLayoutParams().width = width / 3 - padding;
            v.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {

        }

    }
}
