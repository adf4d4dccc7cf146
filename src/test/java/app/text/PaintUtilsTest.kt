/*
 * Checks that applyAlpha sets a TextPaint's alpha from a 0 to 1 fraction.
 */
package app.text

import android.text.TextPaint
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaintUtilsTest {

    @Test
    fun applyAlphaRoundsClampsAndIgnoresNaN() {
        val paint = TextPaint()

        // 0.5 × 255 = 127.5, which rounds up to 128.
        paint.applyAlpha(0.5f)
        assertEquals(128, paint.alpha)
        // NaN leaves the previous alpha in place.
        paint.applyAlpha(Float.NaN)
        assertEquals(128, paint.alpha)
        // 2 × 255 = 510, which is clamped to 255.
        paint.applyAlpha(2f)
        assertEquals(255, paint.alpha)
    }
}
