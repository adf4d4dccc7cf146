/*
 * Callbacks the activity implements for the Navigator; only onFragmentChanged and onIntentReceived
 * must be written, the others default to nothing.
 */
package navigation

import android.content.Intent
import androidx.fragment.app.Fragment

/** The activity whose pages the Navigator shows. */
interface SideMenuHost {
    fun getNavigationView(): SideNav? = null

    fun onNavigationReady() {}

    /** Called with each page the navigator shows. */
    fun onFragmentChanged(fragment: Fragment)

    fun onIntentReceived(intent: Intent)
}
