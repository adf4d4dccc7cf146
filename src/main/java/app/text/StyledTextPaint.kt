/*
 * A TextPaint that remembers the last brush, draw style, shadow and text decoration it was given,
 * so repeating an apply call with an equal value skips reconfiguring the paint. Colors and shaders
 * share one slot: a solid color clears any shader along with its cached brush and size. A shader
 * brush keeps its shader until either the brush or the target size changes. Passing null to the
 * draw-style, shadow or decoration setter leaves the current setting in place.
 */
package app.text

import android.graphics.Paint
import android.text.TextPaint
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawStyle
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.asAndroidPathEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.style.TextDecoration

internal class StyledTextPaint(
    flags: Int,
    density: Float,
) : TextPaint(flags) {
    /**
     * Brush the current shader was built from. applyBrush compares it, together with shaderSize,
     * to decide whether the shader can be kept.
     */
    private var brush: Brush? = null
    // Size the current shader was created for
    private var shaderSize: Size? = null
    private var drawStyle: DrawStyle? = null
    private var textDecoration: TextDecoration = TextDecoration.None
    private var shadow: Shadow = Shadow.None

    init {
        this.density = density
    }

    fun applyBrush(
        brush: Brush?,
        size: Size,
        alpha: Float,
    ) {
        // A null brush drops the shader and both cache fields but leaves the current color as it
        // is.
        if (brush == null) {
            shader = null
            this.brush = null
            shaderSize = null
        } else if (brush is SolidColor) {
            applyColor(brush.value.modulate(alpha))
        } else if (brush is ShaderBrush) {
            // The shader is rebuilt only when the brush or the size differs. With an Unspecified
            // size no shader is created and any existing one stays, yet alpha is still applied.
            val canReuseShader = (shader != null && this.brush == brush && shaderSize == size)
            if (!canReuseShader && size != Size.Unspecified) {
                this.brush = brush
                shaderSize = size
                shader = brush.createShader(size)
            }
            applyAlpha(alpha)
        }
    }

    fun applyColor(color: Color) {
        if (color != Color.Unspecified) {
            val compiledColor = color.toArgb()
            if (this.color != compiledColor) {
                this.color = compiledColor
            }

            // The shader is cleared so the plain color is drawn, because Android draws with a
            // paint's shader rather than its color whenever one is set.
            shader = null
            brush = null
            shaderSize = null
        }
    }

    fun applyDrawStyle(drawStyle: DrawStyle?) {
        if (drawStyle == null) return

        if (this.drawStyle != drawStyle) {
            // The cache is updated before the type checks, so a DrawStyle that is neither Fill nor
            // Stroke is recorded without changing the paint.
            this.drawStyle = drawStyle

            if (drawStyle == Fill) {
                style = Paint.Style.FILL
            } else if (drawStyle is Stroke) {
                style = Paint.Style.STROKE
                strokeWidth = drawStyle.width
                strokeMiter = drawStyle.miter

                strokeJoin = drawStyle.join.toStrokeJoin()

                strokeCap = drawStyle.cap.toStrokeCap()

                pathEffect = drawStyle.pathEffect?.asAndroidPathEffect()
            }
        }
    }

    fun applyShadow(shadow: Shadow?) {
        if (shadow == null) return

        if (this.shadow != shadow) {
            this.shadow = shadow

            // Shadow.None removes the shadow layer. Any other shadow sets one, with its blur
            // radius first passed through correctBlurRadius.
            if (shadow == Shadow.None) {
                clearShadowLayer()
            } else {
                setShadowLayer(
                    correctBlurRadius(shadow.blurRadius),
                    shadow.offset.x,
                    shadow.offset.y,
                    shadow.color.toArgb(),
                )
            }
        }
    }

    fun applyTextDecoration(decoration: TextDecoration?) {
        if (decoration == null) return

        if (this.textDecoration != decoration) {
            this.textDecoration = decoration
            // Each flag follows whether the decoration contains it, so a combined decoration turns
            // on both underline and strike-through, and None turns both off.
            isUnderlineText = decoration.contains(TextDecoration.Underline)
            isStrikeThruText = decoration.contains(TextDecoration.LineThrough)
        }
    }
}
