/*
 * Returns the main activity's class from one place, so callers can build intents without importing
 * that activity.
 */
package app.attrs

import android.app.Activity
import com.garbeno.abssstations.ui.main.MainSideMenuActivity

object Navigation {
    /** The main screen that the splash and the playback notification open. */
    @JvmStatic
    fun mainActivityClass(): Class<out Activity> = MainSideMenuActivity::class.java
}
