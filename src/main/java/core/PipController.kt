/*
 * Enters picture-in-picture with default parameters on Android O and later while enabled; on older
 * versions or when disabled, enter does nothing.
 */
package core

import android.app.Activity
import android.app.PictureInPictureParams
import android.os.Build

/** Puts the activity into picture-in-picture, while allowed. */
class PipController(private val activity: Activity) {

    /**
     * Starts true, so enter works until setEnabled(false).
     */
    private var enabled = true

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun enter() {
        if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.enterPictureInPictureMode(PictureInPictureParams.Builder().build())
        }
    }
}
