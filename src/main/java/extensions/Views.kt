/*
 * Extension that fades a hidden view in from transparent over 200 milliseconds.
 */
package extensions

import android.view.View
import androidx.core.view.isVisible

/** Shows the view with a short fade-in, unless it already shows. */
fun View.fadeVisibility() {
    if (isVisible) return
    alpha = 0f
    isVisible = true
    animate().alpha(1f).setDuration(200)
}
