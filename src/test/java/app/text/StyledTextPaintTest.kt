/*
 * Checks how StyledTextPaint maps Compose text styling onto an Android Paint. The tests cover the
 * brush colour with its alpha, the shadow layer, the stroke or fill style, and the decoration
 * flags. Each setting is applied through its own apply method and then read back from the Paint's
 * standard getters.
 */
package app.text

import android.graphics.Paint
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.style.TextDecoration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

// Native graphics: legacy shadows neither keep strokeMiter nor report shadow layers.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StyledTextPaintTest {
    /**
     * JUnit makes a new test instance for each method, so every test starts from a fresh paint.
     */
    private val paint = StyledTextPaint(0, 1f)

    @Test
    fun solidColorBrushMultipliesAlphaIntoTheColor() {
        val halfRed = Color(0x80FF0000)

        // The brush alpha multiplies the colour's own alpha: 0x80 (128) × 0.5 = 64 (0x40), with
        // red kept.
        paint.applyBrush(SolidColor(halfRed), Size(10f, 10f), 0.5f)
        assertEquals(0x40FF0000, paint.color)
        // A NaN alpha is ignored, so the colour's own 0x80 alpha replaces the 0x40 set before.
        paint.applyBrush(SolidColor(halfRed), Size(10f, 10f), Float.NaN)
        // toInt gives the signed Int form of a colour whose high bit is set.
        assertEquals(0x80FF0000.toInt(), paint.color)
    }

    @Test
    fun zeroBlurShadowStillSetsALayer() {
        // A blur radius of 0 still counts as a shadow; only Shadow.None clears the layer.
        paint.applyShadow(Shadow(Color.Black, Offset(2f, 3f), blurRadius = 0f))
        assertTrue(paint.hasShadowLayer())
        paint.applyShadow(Shadow.None)
        assertFalse(paint.hasShadowLayer())
    }

    @Test
    fun strokeSetsStrokeFieldsAndFillKeepsThem() {
        // Every stroke setting is copied across: width 4, miter 2, round cap and bevel join.
        paint.applyDrawStyle(Stroke(width = 4f, miter = 2f, cap = StrokeCap.Round, join = StrokeJoin.Bevel))
        assertEquals(Paint.Style.STROKE, paint.style)
        assertEquals(4f, paint.strokeWidth, 0f)
        assertEquals(2f, paint.strokeMiter, 0f)
        assertEquals(Paint.Cap.ROUND, paint.strokeCap)
        assertEquals(Paint.Join.BEVEL, paint.strokeJoin)

        // Fill changes only the style; the stroke width set before stays at 4.
        paint.applyDrawStyle(Fill)
        assertEquals(Paint.Style.FILL, paint.style)
        assertEquals(4f, paint.strokeWidth, 0f)
    }

    @Test
    fun decorationFlagsFollowTheLatestDecoration() {
        // A single combined decoration turns on both flags.
        paint.applyTextDecoration(TextDecoration.Underline + TextDecoration.LineThrough)
        assertTrue(paint.isUnderlineText && paint.isStrikeThruText)
        // A later decoration replaces the earlier one whole, which turns underline off.
        paint.applyTextDecoration(TextDecoration.LineThrough)
        assertFalse(paint.isUnderlineText)
        assertTrue(paint.isStrikeThruText)
    }
}
