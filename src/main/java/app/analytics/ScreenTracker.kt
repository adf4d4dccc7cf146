/*
 * Each call sends one screen_view event whose bundle carries the given screen name and class under
 * fixed keys.
 */
package app.analytics

import androidx.core.os.bundleOf

/** Reports which screen the user sees, as an analytics screen view. */
class ScreenTracker(private val sink: AnalyticsEventSink) {

    fun logScreen(screenName: String, screenClass: String) {
        sink.logEvent("screen_view", bundleOf("screen_name" to screenName, "screen_class" to screenClass))
    }
}
