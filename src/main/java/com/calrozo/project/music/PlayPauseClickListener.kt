package com.calrozo.project.music

import android.view.View

/**
 * Toggles playback based on the service's current playing state. Before the service is bound
 * there is nothing to toggle, as with the next and previous buttons.
 */
internal object PlayPauseClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        if (MainActivity.service?.isPlaying() == true) {
            MainActivity.service?.pausePlayer()
        } else {
            MainActivity.service?.go()
        }
    }
}
