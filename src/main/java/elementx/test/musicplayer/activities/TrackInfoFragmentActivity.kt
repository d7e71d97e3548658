/*
 * Shows a track's tags in editable fields and, on save, writes the edited title, artist, album and
 * track number back into the device's audio MediaStore. onCreate fills the fields from the
 * MediaItem passed in the intent extras under "mediaItem", then wires the close and save buttons.
 * Save builds a new MediaItem that keeps every field of the original except the four edited ones.
 * It hands that item to appplyMetadata, which runs the update and a follow-up album-id query in a
 * coroutine. Save does nothing when no item was passed.
 */
package elementx.test.musicplayer.activities

import android.content.ContentValues
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import ui.view.utils.applyCornerRadius

import com.exokavan.music.elementalmusicx.R

import music.data.model.MediaItem

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TrackInfoFragmentActivity : AppCompatActivity() {

    /**
     * The external audio table; both the update and the read-back query find rows in it by _ID.
     */
    private val collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_track_info)

        val artwork = findViewById<ImageView>(R.id.album_artwork)
        artwork.applyCornerRadius(120f)
        val artworkOverlay = findViewById<ImageView>(R.id.album_artwork_overlay)
        artworkOverlay.applyCornerRadius(120f)

        // Null when the activity was started without this extra; the fields then keep what the
        // layout defines.
        val mediaItem = intent?.extras?.getParcelable<MediaItem>("mediaItem")
        if (mediaItem!=null) {

            findViewById<ImageView>(R.id.album_artwork).setImageURI(Uri.parse(mediaItem.artworkUri))
            findViewById<EditText>(R.id.edittxt_track_title).setText(mediaItem.title)
            findViewById<EditText>(R.id.edittxt_track_artist).setText(mediaItem.artist)
            findViewById<EditText>(R.id.edittxt_track_album).setText(mediaItem.album)
            // Year and genre are blanked here and are not read on save.
            findViewById<EditText>(R.id.edittxt_release_year).setText("")
            findViewById<EditText>(R.id.edittxt_track_number).setText(mediaItem.trackNumber.toString())
            findViewById<EditText>(R.id.edittxt_track_genre).setText("")
        }

        findViewById<ImageButton>(R.id.btn_colse).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.btn_save).setOnClickListener {
            mediaItem?.let {
                // A track number that doesn't parse as an int, such as "3a" or an empty field,
                // falls back to the original number. The other edited fields are saved as typed,
                // even when empty.
                appplyMetadata(
                    MediaItem(it.id, findViewById<EditText>(R.id.edittxt_track_title).text.toString(),
                        findViewById<EditText>(R.id.edittxt_track_artist).text.toString(),
                        findViewById<EditText>(R.id.edittxt_track_album).text.toString(), it.albumId,
                        findViewById<EditText>(R.id.edittxt_track_number).text.toString().toIntOrNull() ?: it.trackNumber,
                        it.duration, it.path, it.artworkUri, it.dateAdded, it.size)
                ).start()
            }

        }

    }

    // Writes the item's tags into the MediaStore row with the same id, then closes the screen.
    fun appplyMetadata(mediaItem: MediaItem): Job = GlobalScope.launch {
        // Only these four columns are written; the update leaves the row's other columns as they
        // were.
        val values = ContentValues().apply {
            put(MediaStore.Audio.Media.TITLE, mediaItem.title)
            put(MediaStore.Audio.Media.ARTIST, mediaItem.artist)
            put(MediaStore.Audio.Media.ALBUM, mediaItem.album)
            put(MediaStore.Audio.Media.TRACK,mediaItem.trackNumber)
        }


        // Matches rows by id, with the id bound through the placeholder rather than built into the
        // SQL text.
        val selection = "${MediaStore.Audio.Media._ID}=?"
        val selectionArgs = arrayOf("${mediaItem.id}")
        // The count of changed rows, 0 when no row has that id. A track the app may not write (another
        // app's, on scoped storage) throws; the screen then stays open with the typed tags.
        val updatedRows = try {
            contentResolver.update(collection, values, selection, selectionArgs)
        } catch (e: SecurityException) {
            return@launch
        }
        println(updatedRows)
        // Reads back the album id of the updated row; stays -1 when nothing is found.
        var albumId = -1L
        contentResolver.query(
            collection,
            arrayOf(
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM_ID
            ),
            selection,arrayOf(mediaItem.id),
            null
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                val albumIdColumn =
                    cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)
                // ALBUM_ID is in the projection, so its column is present; the value read is only
                // printed.
                albumId = cursor.getLong(albumIdColumn)
            }
        }
        println(albumId)

        // Reached after any update that didn't throw, so the screen closes even when updatedRows
        // is 0.
        finish()
    }

}
