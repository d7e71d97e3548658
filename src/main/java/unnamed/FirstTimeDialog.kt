/*
 * Sets the title, message and positive button label from string resources in the constructor, so a
 * caller only has to create the dialog and show it.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import com.project.kavanmevada.music.R

/**
 * The welcome shown on first run. Its button runs the given listener.
 */
class FirstTimeDialog(context: Context, @StyleRes themeResId: Int, listener: DialogInterface.OnClickListener) : AlertDialog(context, themeResId) {
    init {
        setTitle(R.string.first_time_title)
        setMessage(context.getString(R.string.first_time_message))
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.first_time_next), listener)
    }
}
