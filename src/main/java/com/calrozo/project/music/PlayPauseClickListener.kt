package com.calrozo.project.music

import android.view.View

/**
 * Toggles playback based on the service's current playing state.
 */
internal object PlayPauseClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        if (MainActivity.service?.isPlaying()!!) {
            MainActivity.service?.pausePlayer()
        } else {
            MainActivity.service?.go()
        }
    }
}
