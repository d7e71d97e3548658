/*
 * Carries one library track between components as a Parcelable. writeToParcel writes the eleven
 * fields in declaration order, and the Parcel constructor reads them back in that same order.
 * CREATOR is the entry point Android uses to rebuild an item or an array of items.
 */
package music.data.model

import android.os.Parcel
import android.os.Parcelable

/** A track of the media library, as the track info screen receives it in its "mediaItem" extra. */
class MediaItem(
    val id: String,
    val title: String,
    val artist: String,
    val album: String,
    val albumId: Long,
    val trackNumber: Int,
    val duration: Long,
    val path: String,
    val artworkUri: String,
    val dateAdded: Long,
    val size: Long
) : Parcelable {

    /**
     * The reads must match writeToParcel type for type and in order, or every later field shifts.
     * A string read back as null throws at the !! instead of leaving a null field.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
        parcel.readString()!!, parcel.readLong(), parcel.readInt(), parcel.readLong(), parcel.readString()!!,
        parcel.readString()!!, parcel.readLong(), parcel.readLong())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(artist)
        parcel.writeString(album)
        parcel.writeLong(albumId)
        parcel.writeInt(trackNumber)
        parcel.writeLong(duration)
        parcel.writeString(path)
        parcel.writeString(artworkUri)
        parcel.writeLong(dateAdded)
        parcel.writeLong(size)
    }

    /**
     * No field holds a file descriptor, so no special contents are reported.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MediaItem> {
        override fun createFromParcel(parcel: Parcel): MediaItem = MediaItem(parcel)

        override fun newArray(size: Int): Array<MediaItem?> = arrayOfNulls(size)
    }
}
