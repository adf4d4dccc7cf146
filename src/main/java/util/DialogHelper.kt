/*
 * Shows a single-button AlertDialog built from the given texts, and passes the click listener
 * straight to that button.
 */
package util

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

object DialogHelper {
    /** A message with one button; nothing shows without a context (a fragment already detached). */
    fun show(
        context: Context?,
        title: String,
        message: String,
        button: String,
        cancelable: Boolean,
        listener: DialogInterface.OnClickListener?,
    ) {
        // A null context returns before any builder is made, so callers need no null check of
        // their own.
        context ?: return
        // show() builds and displays the dialog at once; the dialog is not returned, so callers
        // keep no handle to dismiss it.
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(button, listener)
            .show()
    }
}
