/*
 * Converts dp to pixels at the display density, rounding; e.g. 10 at density 2.625 gives 26.25, so
 * 26.
 */
package app.util

import android.content.Context
import kotlin.math.roundToInt

fun Int.dpToPx(context: Context): Int = (this * context.resources.displayMetrics.density).roundToInt()
