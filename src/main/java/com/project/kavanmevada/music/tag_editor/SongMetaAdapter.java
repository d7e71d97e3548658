/*
 * Lists song matches from an online search and, when one is tapped, writes its title, album,
 * artist, track number and cover art into the local audio file and the device media store.
 * onViewAttachedToWindow starts a background thumbnail download for each row that comes on screen,
 * and onViewDetachedFromWindow cancels it. The running tasks are kept in an array indexed by
 * adapter position. A row click goes through songPicked to the settingMetadata task, which shows
 * the shared prevent_window overlay while it works and hides it when done. pageColors, supplied by
 * the fragment, colours each row's text.
 */
package com.project.kavanmevada.music.tag_editor;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.kavanmevada.music.PlayerUtils;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.cache.Cache;
import com.project.kavanmevada.music.themeengine.ThemeEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

public class SongMetaAdapter extends RecyclerView.Adapter<SongMetaAdapter.ItemHolder> {

    private final AsyncTask[] itemArtSync;
    private final AsyncTask[] tagSync;
    /**
     * Overlay view found in the fragment's layout; it is shown during a metadata write and hidden
     * in settingMetadata.onPostExecute.
     */
    private final View prevent_window;
    private ArrayList<SongEditModel> arraylist;
    private AppCompatActivity mContext;
    /**
     * Index 1 colours title and album, and index 2 colours artist and duration. The constructor
     * replaces this initial three-slot array with the caller's array.
     */
    private int pageColors[]=new int[3];


    public SongMetaAdapter(AppCompatActivity context, View rootView, ArrayList<SongEditModel> list, int[] pageColors) {
        this.arraylist = list;
        this.mContext = context;
        this.pageColors = pageColors;
        // Sized once from the list, so the list must not grow after construction. A position at or
        // past this size throws on indexing, and the attach and detach handlers catch that.
        itemArtSync = new AsyncTask[list.size()];
        tagSync = new AsyncTask[list.size()];
        this.prevent_window = rootView.findViewById(R.id.prevent_window);

    }

    /**
     * Looks up the file path stored in the media store's DATA column for the audio row with this
     * id. It returns null only when the query returns no cursor. If the cursor is empty, reading
     * from it throws, and the caller's catch ends the write.
     */
    private String getSongPath(Context context, long id) {

        ContentResolver contentResolver = context.getContentResolver();
        String songPath = null;
        final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.Media.DATA};
        // The id is bound as a parameter; for example, id 42 gives "_id == ?" with argument "42".
        String selection = MediaStore.Audio.Media._ID + " == ?";
        String[] sel = {String.valueOf(id)};
        Cursor cursor = contentResolver.query(uri, projection, selection, sel, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(projection[0]);

            cursor.moveToFirst();
            songPath = cursor.getString(column_index);
            cursor.close();
        }
        return songPath;
    }

    /**
     * Starts the write for the tapped match and covers the list with the overlay until it
     * finishes.
     */
    private void songPicked(ArrayList<SongEditModel> song, int pos) {
        new settingMetadata(mContext, song.get(pos)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // executeOnExecutor runs onPreExecute on this thread before returning, so this foreground
        // colour replaces the background colour set there.
        prevent_window.setBackgroundColor(ThemeEngine.foreground());
        // onPostExecute is posted to this same main thread, so it can only hide the overlay after
        // this line has made it visible.
        prevent_window.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (arraylist != null) ? arraylist.size() : 0;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        SongEditModel temp = arraylist.get(position);
        holder.title.setText(temp.title);
        holder.artist.setText(temp.artistName);
        holder.album.setText(temp.albumName);

        // String.valueOf turns whatever getTime returns for the match's millisecond duration into
        // text.
        holder.duration.setText(String.valueOf(PlayerUtils.getTime(temp.duration)));

    }

    @Override
    public SongMetaAdapter.ItemHolder onCreateViewHolder(ViewGroup group, int i) {

        View viewItem1 = LayoutInflater.from(group.getContext()).inflate(R.layout.item_song_expanded, null);
        SongMetaAdapter.ItemHolder listHolder = new SongMetaAdapter.ItemHolder(viewItem1);
        return listHolder;
    }



    @Override
    public void onViewAttachedToWindow(ItemHolder holder) {
        super.onViewAttachedToWindow(holder);
        try {
            // Starts the thumbnail download for the row now on screen and records the task at the
            // row's position so detach can cancel it. If the holder has no adapter position (-1),
            // the array index throws and is caught, so no load starts.
            itemArtSync[holder.getAdapterPosition()] = new getArtwork(holder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onViewDetachedFromWindow(ItemHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // Clears the old image first so a recycled view doesn't show another row's art while its
        // new load runs.
        holder.albumArt.setImageBitmap(null);
        try {
            // Interrupts a download that is still running for a row no longer shown. A null slot
            // or a bad position throws here and is caught, leaving the slot as it was.
            itemArtSync[holder.getAdapterPosition()].cancel(true);
            itemArtSync[holder.getAdapterPosition()] = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Downloads a row's small artwork from artURL_thumb, decodes it through PlayerUtils with a 100
     * by 100 target, and sets it on the holder's image view on the main thread.
     */
    public class getArtwork extends AsyncTask<String, String, Bitmap> {

        private final ItemHolder holder;

        getArtwork(ItemHolder holder) {
            this.holder = holder;
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            Bitmap bitmap = null;

            // The position is read on the worker thread when the task runs. Any failure in
            // connecting, reading or decoding is printed and yields null.
            try {
                bitmap = PlayerUtils.decodeSampledBitmapFromBytes(
                        PlayerUtils.getByteArrayImage(new URL(
                                arraylist.get(holder.getAdapterPosition()).artURL_thumb).openConnection().getInputStream()), 100,
                        100);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // A null result leaves the image cleared.
            if (bitmap != null)
                holder.albumArt.setImageBitmap(bitmap);

            super.onPostExecute(bitmap);
        }
    }

    /**
     * Writes one chosen match into the song's file. It downloads the large art to a JPEG and
     * replaces title, album, artist, track and artwork in the tag. Then it saves the file and
     * registers the art and the new values in the media store.
     */
    private class settingMetadata extends AsyncTask<Void, Void, Void> {

        private final SongEditModel songEditModel;
        private final File artworkFile;

        public settingMetadata(Context context, SongEditModel songEditModel) {
            this.songEditModel = songEditModel;
            // There is one file per album in the external storage root; for example, albumId 42
            // gives 42.jpg, so songs of the same album overwrite the same file.
            String artworkPath = Environment.getExternalStorageDirectory() + "/" + songEditModel.albumId + ".jpg";
            artworkFile = new File(artworkPath);

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // The art is decoded with a 1400 by 1400 target and saved as JPEG at quality 100.
                // If the download fails, any earlier file for this album stays in place, and the
                // error is dropped so tag writing still runs.
                PlayerUtils.decodeSampledBitmapFromBytes(
                        PlayerUtils.getByteArrayImage(new URL(songEditModel.artURL).openConnection().getInputStream()), 1400,
                        1400).compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(artworkFile));
            } catch (Exception ignored) {
            }
            try {
                // A null path makes new File throw, so the catch below skips every tag and media
                // store step.
                String songPath = getSongPath(mContext, songEditModel.id);
                System.out.println(songPath);
                AudioFile af = AudioFileIO.read(new File(songPath));
                // A file with no tag yet gets a new one of its format's default kind.
                Tag audioTag = af.getTagOrCreateAndSetDefault();

                // Existing values are cleared first so each field ends with only the chosen
                // match's value.
                audioTag.deleteField(FieldKey.TITLE);
                audioTag.deleteField(FieldKey.ALBUM);
                audioTag.deleteField(FieldKey.ARTIST);
                audioTag.deleteField(FieldKey.TRACK);

                audioTag.setField(FieldKey.TITLE, songEditModel.title);
                audioTag.setField(FieldKey.ALBUM, songEditModel.albumName);
                audioTag.setField(FieldKey.ARTIST, songEditModel.artistName);
                // The track number is stored as text; for example, 7 becomes "7".
                audioTag.setField(FieldKey.TRACK, String.valueOf(songEditModel.trackNumber));

                audioTag.deleteArtworkField();

                // Drops both cached sizes of this album's image so the old art isn't served from
                // the cache after the edit. For albumId 42 the keys are "42_thumb" and "42_raw".
                Cache.removeBitmapFromCache(String.valueOf(songEditModel.albumId)+"_thumb");
                Cache.removeBitmapFromCache(String.valueOf(songEditModel.albumId)+"_raw");


//to set song art
                final Uri sArtworkUri = Uri
                        .parse("content://media/external/audio/albumart");

                Artwork artwork = ArtworkFactory.createArtworkFromFile(artworkFile);
                audioTag.addField(artwork);

                audioTag.setField(artwork);
                // None of the tag changes reach the file until this write, so an exception
                // anywhere above leaves the file untouched.
                AudioFileIO.write(af);

                //to set song art in media store
                ContentValues values = new ContentValues();
                // Media store row linking the album id to the JPEG path saved above.
                values.put("album_id", songEditModel.albumId);
                values.put(MediaStore.MediaColumns.DATA, artworkFile.getAbsolutePath());

                ContentResolver res = mContext.getContentResolver();
                // A null result only logs. The tag write already done is kept, and the song update
                // below still runs.
                Uri newUrl = res.insert(sArtworkUri, values);

                if (newUrl == null) {
                    Log.e("Metadata:", "Error Setting Image in Media Store!!");
                }

                // The same values just written to the tag, for the song's own media store row.
                ContentValues values1 = new ContentValues();
                values1.put(MediaStore.Audio.Media.DATA, songPath);
                values1.put(MediaStore.Audio.Media.TITLE, songEditModel.title);
                values1.put(MediaStore.Audio.Media.ARTIST, songEditModel.artistName);
                values1.put(MediaStore.Audio.Media.ALBUM, songEditModel.albumName);
                values1.put(MediaStore.Audio.Media.TRACK, songEditModel.trackNumber);

                // Asks the media scanner to rescan the edited file, passing no MIME type or
                // callback. The call returns at once, and the explicit update below runs
                // regardless.
                MediaScannerConnection.scanFile(
                        mContext,
                        new String[]{songPath},
                        null,
                        null);

                // Updates the row by song id, so the change lands on the local song and not on the
                // search result.
                mContext.getContentResolver().update(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songEditModel.id), values1, null, null);


            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground returns, whether or not the write
            // succeeded, since every exception is caught there.
            prevent_window.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            // Sets the overlay's message and colours before the background work starts.
            prevent_window.setBackgroundColor(ThemeEngine.background());
            TextView prevent_window_txt = (TextView)prevent_window.findViewById(R.id.prevent_window_txt);
            prevent_window_txt.setText("Applying Metadata..");
            prevent_window_txt.setTextColor(ThemeEngine.bodyTextPrimary());
        }
    }

    /**
     * Binds one row's views, colours them from pageColors and makes the whole row the click target
     * for picking that match.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView title, artist, album, itemindex, duration;
        protected ImageView albumArt, popupMenu, tag;


        public ItemHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.song_title);
            artist = (TextView) itemView.findViewById(R.id.song_artist);
            album = (TextView) itemView.findViewById(R.id.song_album);
            albumArt = (ImageView) itemView.findViewById(R.id.albumArt);
            popupMenu = (ImageView) itemView.findViewById(R.id.popup_menu);
            duration = (TextView) itemView.findViewById(R.id.duration);
            itemindex = (TextView) itemView.findViewById(R.id.itemindex);
            tag = (ImageView) itemView.findViewById(R.id.tag);

            title.setTextColor(pageColors[1]);
            artist.setTextColor(pageColors[2]);
            album.setTextColor(pageColors[1]);
            duration.setTextColor(pageColors[2]);

            // INVISIBLE hides the menu but keeps it laid out, so the row keeps its space.
            popupMenu.setVisibility(View.INVISIBLE);

            itemView.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            // Uses the holder's position at click time, so the pick follows any change in the
            // row's place.
            songPicked(arraylist, getAdapterPosition());
        }

    }
}
