package logging

import android.util.Log

/** The app's one logger. The aliases are the forms its callers use. */
object Logger {

    @JvmStatic
    fun tag(cls: Class<*>): String = cls.simpleName

    @JvmStatic
    fun tagFor(cls: Class<*>): String = tag(cls)

    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun debug(tag: String, message: String) = d(tag, message)

    @JvmStatic
    fun debug(message: String) = d("App", message)

    @JvmStatic
    fun debug(tag: String, message: String, value: Any?) = d(tag, message + value)

    @JvmStatic
    fun log(tag: String, message: String) = d(tag, message)

    @JvmStatic
    fun log(tag: String, message: String, value: Any?) = d(tag, message + value)

    @JvmStatic
    fun info(tag: String, message: String) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun warn(tag: String, message: String, value: Any?) {
        Log.w(tag, message + value)
    }

    @JvmStatic
    fun logValue(tag: String, message: String, value: Any?) = warn(tag, message, value)

    @JvmStatic
    fun e(tag: String, message: String, error: Throwable) {
        Log.e(tag, message, error)
    }

    @JvmStatic
    fun error(tag: String, message: String, error: Throwable) = e(tag, message, error)
}
