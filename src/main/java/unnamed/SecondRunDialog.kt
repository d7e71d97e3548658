package unnamed

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import com.project.kavanmevada.music.R

/**
 * The second first-run dialog, on the voice commands. Its button runs the given listener.
 */
class SecondRunDialog(context: Context, @StyleRes themeResId: Int, listener: DialogInterface.OnClickListener) : AlertDialog(context, themeResId) {
    init {
        setTitle(R.string.second_run_title)
        setMessage(context.getString(R.string.second_run_message))
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.second_run_done), listener)
    }
}
