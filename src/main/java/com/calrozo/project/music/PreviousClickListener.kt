/*
 * Steps the shared service back to the previous track; does nothing while service is null.
 */
package com.calrozo.project.music

import android.view.View

internal object PreviousClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        MainActivity.service?.playPrev()
    }
}
