package elementx.media.ui

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import com.project.kavanmevada.music.PlayerUtils

/**
 * Shows the playing track's elapsed and remaining time and its progress on the seek bar and the
 * progress bar, once a second. Dragging the seek bar seeks the session.
 */
class UpdateUI(private val controller: MediaControllerCompat,
               private val progressLabel: TextView,
               private val remainLabel: TextView,
               private val seekBar: SeekBar,
               private val progressBar: ProgressBar) {

    private val handler = Handler(Looper.getMainLooper())

    private val tick = object : Runnable {
        override fun run() {
            update()
            handler.postDelayed(this, 1000)
        }
    }

    init {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) controller.transportControls.seekTo(progress.toLong())
            }

            override fun onStartTrackingTouch(bar: SeekBar) {
            }

            override fun onStopTrackingTouch(bar: SeekBar) {
            }
        })
        tick.run()
    }

    private fun update() {
        val duration = controller.metadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: 0L
        val state = controller.playbackState
        var elapsed = state?.position ?: 0L
        // The session reports the position at its last update; while playing it has moved on since.
        if (state != null && state.state == PlaybackStateCompat.STATE_PLAYING) {
            elapsed += ((SystemClock.elapsedRealtime() - state.lastPositionUpdateTime) * state.playbackSpeed).toLong()
        }
        val position = minOf(elapsed, duration)

        seekBar.max = duration.toInt()
        seekBar.progress = position.toInt()
        progressBar.max = duration.toInt()
        progressBar.progress = position.toInt()
        progressLabel.text = PlayerUtils.getTime(position.toInt())
        remainLabel.text = "-" + PlayerUtils.getTime((duration - position).toInt())
    }
}
