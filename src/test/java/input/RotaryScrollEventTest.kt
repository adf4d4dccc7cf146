package input

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class RotaryScrollEventTest {

    @Test
    fun equalityCoversBothAxesAndTheTimestamp() {
        val event = RotaryScrollEvent(1f, 2f, 100L)

        assertEquals(RotaryScrollEvent(1f, 2f, 100L), event)
        assertEquals(RotaryScrollEvent(1f, 2f, 100L).hashCode(), event.hashCode())
        assertNotEquals(RotaryScrollEvent(1f, 2f, 101L), event)
        assertNotEquals(RotaryScrollEvent(2f, 1f, 100L), event)
    }
}
