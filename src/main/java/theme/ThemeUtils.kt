/*
 * Looks up a colour attribute in a context's theme, with a caller-given fallback.
 */
package theme

import android.content.Context
import android.util.TypedValue

object ThemeUtils {
    /** The colour the context's theme gives [attr], or [fallback] when the theme has none. */
    @JvmStatic
    fun getThemeColor(context: Context, attr: Int, fallback: Int): Int {
        val value = TypedValue()
        // true follows references to their final value before data is read.
        return if (context.theme.resolveAttribute(attr, value, true)) value.data else fallback
    }
}
