/*
 * Hands a URL to the system as an ACTION_VIEW intent started from the given activity.
 */
package util

import android.app.Activity
import android.content.Intent
import android.net.Uri

object IntentUtils {
    /** Opens the address outside the app (the browser or the app that owns it). */
    fun openUrl(activity: Activity, url: String) {
        // Uri.parse does not validate the string, so choosing a handler is left to the system.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
