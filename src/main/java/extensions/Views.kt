package extensions

import android.content.Context
import android.view.View
import androidx.core.view.isVisible
import util.NetworkUtils

/** Shows the view with a short fade-in, unless it already shows. */
fun View.fadeVisibility() {
    if (isVisible) return
    alpha = 0f
    isVisible = true
    animate().alpha(1f).setDuration(200)
}

fun View.setViewVisibility(visible: Boolean) {
    isVisible = visible
}

fun Context.isOnline(): Boolean = NetworkUtils.isOnline(this)
