/*
 * A dialog with a text field and a create button. A tap creates a playlist named with the entered
 * text through PlayerUtils.createPlaylist. If the returned id is not -1, it adds the songs that
 * were passed in, usually from AddToPlaylist, and then it closes. The songs are read back from the
 * arguments in onCreateDialog, so a recreated dialog still has them.
 */
package com.project.kavanmevada.music.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import com.google.android.material.textfield.TextInputEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.project.kavanmevada.music.PlayerUtils;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.models.Song;

import java.util.ArrayList;

/**
 * Lint's fragment check is suppressed because the songs come through the constructor. They are
 * kept in the arguments too, so the dialog Android builds again with the no-argument constructor,
 * e.g. after a rotation, still has them.
 */
@SuppressLint("ValidFragment")
public class CreatePlaylist extends DialogFragment {

    private ArrayList<Song> songsList;

    public CreatePlaylist() {
    }

    public CreatePlaylist(ArrayList<Song> songs){
        songsList = songs;
        Bundle args = new Bundle();
        args.putSerializable("songs", songs);
        setArguments(args);
    }


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		songsList = (ArrayList<Song>) getArguments().getSerializable("songs");
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.create_playlist_dialog_layout, null);

		TextView mCreate = (TextView) dialogView.findViewById(R.id.create_playlist_btn);
		final TextInputEditText mEdit = (TextInputEditText) dialogView.findViewById(R.id.edittext);

		mCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The name is passed exactly as typed, including empty text or surrounding spaces.
                long playlistId = PlayerUtils.createPlaylist(getActivity(), mEdit.getText().toString());

                // An id of -1 is treated as failure, and the songs are not added. The dialog
                // closes either way.
                if(playlistId != -1) PlayerUtils.addTracksToPlaylist(getActivity(),playlistId,songsList);

				alertDialog.dismiss();
			}
		});

		alertDialog.setView(dialogView);
		alertDialog.show();
		return alertDialog;
	}
}
