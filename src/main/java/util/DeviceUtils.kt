/*
 * Answers whether the running device's API level is at least Android 7.0 (N).
 */
package util

import android.os.Build

object DeviceUtils {
    /** Multi-window came with Android 7.0; there a paused screen can still be visible. */
    fun supportsMultiWindow(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
}
