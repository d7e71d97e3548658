/*
 * Lets the user add a list of songs to an existing playlist or create a new one for them.
 * onCreateDialog reads the songs back from the arguments and builds an AlertDialog listing the
 * playlists from PlaylistsLoader. Tapping a playlist adds the songs to it and closes the dialog.
 * Tapping the create entry opens CreatePlaylist with the same songs and closes this dialog. The
 * nested adapter gets the songs and the dialog from onCreateDialog, so its rows can act on both.
 */
package com.project.kavanmevada.music.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.kavanmevada.music.PlayerUtils;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.loaders.PlaylistsLoader;
import com.project.kavanmevada.music.models.Playlist;
import com.project.kavanmevada.music.models.Song;

import java.util.ArrayList;

/**
 * Lint's fragment check is suppressed because the songs are passed through the constructor. They
 * are kept in the arguments too, so the dialog Android builds again with the no-argument
 * constructor, e.g. after a rotation, still has them.
 */
@SuppressLint("ValidFragment")
public class AddToPlaylist extends DialogFragment {

    /**
     * Set from the constructor and then from the arguments on each dialog creation, so it also
     * holds the songs after the no-argument constructor is used.
     */
    private ArrayList<Song> songsList;

    public AddToPlaylist() {
    }

    public AddToPlaylist(ArrayList<Song> songs) {
        songsList = songs;
        Bundle args = new Bundle();
        args.putSerializable("songs", songs);
        setArguments(args);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        songsList = (ArrayList<Song>) getArguments().getSerializable("songs");
        // This AlertDialog is shared by the create button and every playlist row, and each of them
        // dismisses it when it is done.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.addto_playlist_dialog_layout, null);

        TextView create_playlist = (TextView) dialogView.findViewById(R.id.create_playlist);

        create_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new dialog is shown before this one is dismissed and gets the same song
                // list, so the chosen songs carry over.
                CreatePlaylist createPlaylist = new CreatePlaylist(songsList);
                createPlaylist.show(getActivity().getFragmentManager(), "ADD_PLAYLIST");
                alertDialog.dismiss();
            }
        });

        RecyclerView lv = (RecyclerView) dialogView.findViewById(R.id.list_view);

        lv.setLayoutManager(new LinearLayoutManager(getActivity()));
        lv.setAdapter(new PlaylistsDialogAdapter((AppCompatActivity) getActivity(), PlaylistsLoader.getPlaylists(getActivity(), false), songsList, alertDialog));

        alertDialog.setView(dialogView);
        alertDialog.show();
        return alertDialog;
    }


    /**
     * Lists playlists using the song row layout. The duration, art and menu views are hidden, and
     * the title and artist views show each playlist's name and song count.
     */
    public class PlaylistsDialogAdapter extends RecyclerView.Adapter<PlaylistsDialogAdapter.ItemHolder> {
        private ArrayList<Playlist> arraylist;
        private AppCompatActivity mContext;
        private final AlertDialog dialog;
        private ArrayList<Song> songlist;

        public PlaylistsDialogAdapter(AppCompatActivity context, ArrayList<Playlist> playlists, ArrayList<Song> songlist, AlertDialog dialog) {
            this.arraylist = playlists;
            this.mContext = context;
            this.songlist = songlist;
            this.dialog = dialog;
        }

        @Override
        public int getItemCount() {
            return arraylist != null ? arraylist.size() : 0;
        }

        public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            protected TextView title, artist, duration, itemindex;
            protected ImageView albumArt;
            protected ImageView popupMenu;

            public ItemHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.song_title);
                artist = itemView.findViewById(R.id.song_artist);
                albumArt = itemView.findViewById(R.id.albumArt);
                popupMenu = itemView.findViewById(R.id.popup_menu);
                duration = itemView.findViewById(R.id.duration);
                itemindex = itemView.findViewById(R.id.itemindex);


                duration.setVisibility(View.GONE);
                albumArt.setVisibility(View.GONE);
                popupMenu.setVisibility(View.GONE);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The playlist id comes from the tapped row and the songs from the dialog. The
                // dialog closes right after the add call.
                PlayerUtils.addTracksToPlaylist(mContext, arraylist.get(getAdapterPosition()).id, songlist);
                dialog.dismiss();
            }
        }

        @Override
        public ItemHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
            ItemHolder holder = new ItemHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ItemHolder holder, final int position) {
            Playlist playlist = arraylist.get(position);

            holder.title.setText(playlist.name);
            // The count is joined to the string resource with a space, for example 12 followed by
            // the localized word for songs.
            holder.artist.setText(playlist.songCount + " " + mContext.getResources().getString(R.string.songs));

            // The index shown is the zero-based position, so the first row shows 0.
            holder.itemindex.setText(String.valueOf(position));
        }
    }

}
