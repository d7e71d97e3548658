package unnamed

import android.content.Context
import com.project.kavanmevada.music.PlayerMainActivity
import com.project.kavanmevada.music.loaders.SongLoader

/**
 * Plays the best match for a spoken title on its own, as a tapped search result is played.
 */
object SearchPlayer {
    fun play(context: Context, query: String) {
        val songs = SongLoader.searchSongs(context, query, 1)
        if (songs.isNotEmpty()) {
            PlayerMainActivity.musicSrv?.setList(songs)
            PlayerMainActivity.musicSrv?.playTrack(0)
        }
    }
}
