/*
 * Tests MathUtils' min and max helpers for int, long, float and double, including the
 * three-argument forms, NaN and signed zero, together with its range helpers and the FloatRange
 * and IntSpan holders.
 */
package app.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class MathUtilsTest {

	@Test
	public void minAndMaxFollowMathSemantics() {
		assertEquals(-2, MathUtils.minInt(3, -2));
		assertEquals(Long.MAX_VALUE, MathUtils.maxLong(Long.MAX_VALUE, -1L));
		// Float.valueOf compares bit patterns: NaN wins and -0.0 is below 0.0, as in Math.min/max.
		assertEquals(Float.valueOf(Float.NaN), Float.valueOf(MathUtils.maxFloat(1f, Float.NaN)));
		assertEquals(Float.valueOf(-0f), Float.valueOf(MathUtils.minFloat(0f, -0f)));
	}

	@Test
	public void threeWayMinConsidersEveryArgument() {
		// The minimum sits in a different position across these cases (last, middle, first, last),
		// so a helper that skipped one argument would fail.
		assertEquals(1, MathUtils.minInt3(3, 2, 1));
		assertEquals(1L, MathUtils.minLong3(2L, 1L, 3L));
		assertEquals(1.0, MathUtils.minDouble(1.0, 2.0, 3.0), 0.0);
		assertEquals(-1f, MathUtils.minFloat3(0f, 5f, -1f), 0f);
	}

	@Test
	public void minComparableKeepsFirstOnTie() {
		// new String makes an equal but distinct object, so assertSame proves the first argument
		// wins a tie.
		String a = new String("x");
		assertSame(a, MathUtils.minComparable(a, "x"));
		assertEquals("a", MathUtils.minComparable("b", "a"));
	}

	@Test
	public void rangesAreNormalizedAndClamped() {
		// The reversed range 5..2 comes back as 2..5.
		assertEquals(MathUtils.intRange(2, 5), MathUtils.normalizeRange(MathUtils.intRange(5, 2)));
		// Clamping -3..12 to 10 cuts both ends, which gives 0..10.
		assertEquals(MathUtils.intRange(0, 10), MathUtils.clampRange(MathUtils.intRange(-3, 12), 10));
	}

	@Test
	public void floatRangeAndIntSpanKeepTheirArguments() {
		FloatRange range = MathUtils.floatRange(0.5f, 2f);
		assertEquals(0.5f, range.startInclusive, 0f);
		assertEquals(2f, range.endExclusive, 0f);
		IntSpan span = MathUtils.intSpan(3, 4);
		// The second argument is kept as a length, 4, not as an end.
		assertEquals(3, span.from);
		assertEquals(4, span.length);
	}
}
