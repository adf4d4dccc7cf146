/*
 * Wraps a Typeface object in a TypefaceSpan for use in styled text.
 */
package app.text

import android.graphics.Typeface
import android.text.style.TypefaceSpan

internal object TypefaceSpanFactory {
    fun createSpan(typeface: Typeface): TypefaceSpan {
        return TypefaceSpan(typeface)
    }
}
