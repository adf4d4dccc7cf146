/*
 * Thin wrappers over android.util.Log; JvmStatic lets Java callers use them as static methods.
 */
package logging

import android.util.Log

/** The app's one logger. */
object Logger {

    @JvmStatic
    fun tag(cls: Class<*>): String = cls.simpleName

    @JvmStatic
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun debug(message: String) = debug("App", message)

    @JvmStatic
    fun debug(tag: String, message: String, value: Any?) = debug(tag, message + value)

    @JvmStatic
    fun info(tag: String, message: String) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun warn(tag: String, message: String, value: Any?) {
        Log.w(tag, message + value)
    }

    @JvmStatic
    fun error(tag: String, message: String, error: Throwable) {
        Log.e(tag, message, error)
    }
}
