/*
 * Wraps the static Logger in one shared instance that tags every message "Analytics"; getInstance
 * always hands out that same instance.
 */
package app.logging

import logging.Logger

/** Instance-style access to the app's Logger for the analytics classes. */
class AppLogger private constructor() {

    fun debug(message: String) = Logger.debug(TAG, message)

    // warn appends its value to the message; a warning here has none.
    fun warning(message: String) = Logger.warn(TAG, message, "")

    companion object {
        private const val TAG = "Analytics"
        private val instance = AppLogger()

        // Lets Java callers write AppLogger.getInstance() without going through Companion.
        @JvmStatic
        fun getInstance(): AppLogger = instance
    }
}
