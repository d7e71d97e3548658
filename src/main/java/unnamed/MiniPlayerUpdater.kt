package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.project.kavanmevada.music.Utility.Imageloader
import com.project.kavanmevada.music.service.MusicService

/**
 * Fills the mini player from the service's current song. Every caller builds a new instance, so
 * the views, icons and colours live in the companion.
 */
class MiniPlayerUpdater {

    companion object {
        private var wrapper: View? = null
        private var title: TextView? = null
        private var artist: TextView? = null
        private var artwork: ImageView? = null
        private var playBtn: ImageView? = null
        private var nextBtn: ImageView? = null
        private var prevBtn: ImageView? = null
        private var playIcon: Drawable? = null
        private var pauseIcon: Drawable? = null
    }

    fun bindViews(wrapper: View, title: TextView, artist: TextView, artwork: ImageView, playBtn: ImageView, nextBtn: ImageView, prevBtn: ImageView) {
        Companion.wrapper = wrapper
        Companion.title = title
        Companion.artist = artist
        Companion.artwork = artwork
        Companion.playBtn = playBtn
        Companion.nextBtn = nextBtn
        Companion.prevBtn = prevBtn
    }

    fun setIcons(play: Drawable?, pause: Drawable?, next: Drawable?, prev: Drawable?) {
        playIcon = play
        pauseIcon = pause
        nextBtn?.setImageDrawable(next)
        prevBtn?.setImageDrawable(prev)
    }

    fun setTextColor(color: Int) {
        title?.setTextColor(color)
        artist?.setTextColor(color)
    }

    fun setBackgroundColor(color: Int) {
        wrapper?.setBackgroundColor(color)
    }

    /**
     * Shows the song's title, artist and album art. The button shows pause while the service plays,
     * and play once the action is PAUSE.
     */
    fun update(context: Context, service: MusicService?, action: String?) {
        val song = service?.getSong() ?: return
        title?.text = song.title
        artist?.text = song.artistName
        artwork?.let {
            Imageloader.GetArtImage(context, it, song.albumId, null, false, true)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
        playBtn?.setImageDrawable(if (action != "PAUSE" && service.isPlaying()) pauseIcon else playIcon)
    }
}
