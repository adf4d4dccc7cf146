/*
 * Converts Compose stroke caps and joins to their android.graphics.Paint equivalents, and sets a
 * TextPaint's 0–255 alpha from a 0–1 fraction.
 */
package app.text

import android.graphics.Paint
import android.text.TextPaint
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import kotlin.math.roundToInt

internal fun StrokeCap.toStrokeCap(): Paint.Cap = mapCap(this)
internal fun StrokeJoin.toStrokeJoin(): Paint.Join = mapJoin(this)


/**
 * NaN leaves the alpha unchanged. Other values are clamped to 0..1 and scaled, so 0.5 gives 127.5,
 * which rounds to 128.
 */
internal fun TextPaint.applyAlpha(alpha: Float) {
    if (alpha.isNaN()) return
    this.alpha = (alpha.coerceIn(0f, 1f) * 255).roundToInt()
}

private fun mapCap(
    source: StrokeCap,
): Paint.Cap {
    return when (source) {
        StrokeCap.Round -> Paint.Cap.ROUND
        StrokeCap.Square -> Paint.Cap.SQUARE
        else -> Paint.Cap.BUTT
    }
}

private fun mapJoin(
    source: StrokeJoin,
): Paint.Join {
    return when (source) {
        StrokeJoin.Round -> Paint.Join.ROUND
        StrokeJoin.Bevel -> Paint.Join.BEVEL
        else -> Paint.Join.MITER
    }
}
