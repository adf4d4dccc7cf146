/*
 * Returns the first fragment in the activity's fragment manager that implements PlaybackControls;
 * an activity that is not a FragmentActivity, or no match, gives null.
 */
package helpers

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import ui.home.PlaybackControls

object FragmentLocator {
    /** The page of the activity that has playback controls, if one shows. */
    fun locate(activity: Activity): PlaybackControls? =
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.firstOrNull { it is PlaybackControls } as? PlaybackControls
}
