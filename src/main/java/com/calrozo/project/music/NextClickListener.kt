/*
 * Advances the shared service to the next track; does nothing while service is null.
 */
package com.calrozo.project.music

import android.view.View

internal object NextClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        MainActivity.service?.playNext()
    }
}
