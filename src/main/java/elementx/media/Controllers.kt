@file:JvmName("Controllers")

package elementx.media

import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat

import com.project.kavanmevada.music.models.Song
import com.project.kavanmevada.music.service.MusicService

/** Sends a queue of songs to the session of MusicService, which plays from it. */
fun MediaControllerCompat.setQueue(queue: List<Song>) {
    sendCommand(MusicService.COMMAND_SET_QUEUE,
            Bundle().apply { putSerializable(MusicService.EXTRA_QUEUE, ArrayList(queue)) }, null)
}

/** The index in the queue of the item that is playing, or null when there is none. */
fun MediaControllerCompat.queuePosition(): Int? {
    val activeId = playbackState?.activeQueueItemId ?: return null
    return queue?.indexOfFirst { it.queueId == activeId }?.takeIf { it >= 0 }
}
