package app.text

import androidx.compose.ui.graphics.Color

/**
 * App copies of Compose helpers that are internal in Compose 1.7.7.
 *
 * Folds an extra alpha into the colour's own; NaN or an alpha of 1 or more leaves the colour
 * unchanged.
 */
internal fun Color.modulate(alpha: Float): Color =
    if (alpha.isNaN() || alpha >= 1f) this else copy(alpha = this.alpha * alpha)

/**
 * Android's setShadowLayer removes the shadow layer when the radius is 0, so 0 becomes the
 * smallest positive radius, which still draws a sharp shadow.
 */
internal fun correctBlurRadius(blurRadius: Float): Float =
    if (blurRadius == 0f) Float.MIN_VALUE else blurRadius
