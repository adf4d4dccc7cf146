/*
 * Static min and max helpers over primitives and Comparable, plus factories and reshaping for
 * IntRange and IntSpan. Every helper is a pure function of its arguments; normalizeRange and
 * clampRange build new ranges rather than changing the one passed in.
 */
package app.math;

/**
 * Statics are deliberately not final: MathUtils re-declares them with the same signatures, which
 * javac allows only for non-final static methods.
 */
public class MathBase {

	protected MathBase() {
	}

	public static float minFloat(float a, float b) {
		// Math.min returns NaN when either argument is NaN and ranks -0.0 below 0.0.
		return Math.min(a, b);
	}

	public static int minInt(int a, int b) {
		return Math.min(a, b);
	}

	public static long minLong(long a, long b) {
		return Math.min(a, b);
	}

	/**
	 * Returns a when the two compare equal; throws ClassCastException if they are not mutually
	 * comparable.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static Comparable minComparable(Comparable a, Comparable b) {
		// A null a fails with NullPointerException on the call to compareTo.
		return a.compareTo(b) <= 0 ? a : b;
	}

	public static float maxFloat(float a, float b) {
		return Math.max(a, b);
	}

	public static int maxInt(int a, int b) {
		return Math.max(a, b);
	}

	public static long maxLong(long a, long b) {
		return Math.max(a, b);
	}

	public static double minDouble(double a, double b, double c) {
		return Math.min(Math.min(a, b), c);
	}

	public static float minFloat3(float a, float b, float c) {
		return Math.min(Math.min(a, b), c);
	}

	public static int minInt3(int a, int b, int c) {
		return Math.min(Math.min(a, b), c);
	}

	public static long minLong3(long a, long b, long c) {
		return Math.min(Math.min(a, b), c);
	}

	public static IntRange intRange(int start, int end) {
		return new IntRange(start, end);
	}

	/**
	 * Swaps the ends of a reversed range so that start <= end.
	 */
	public static IntRange normalizeRange(IntRange range) {
		// An already ordered range comes back as the same instance; e.g. (7, 3) becomes (3, 7).
		return range.start <= range.end ? range : new IntRange(range.end, range.start);
	}

	/**
	 * Clamps each end into 0..length independently; a reversed range stays reversed.
	 */
	public static IntRange clampRange(IntRange range, int length) {
		// e.g. (-3, 10) with length 5 becomes (0, 5), and (9, 2) with length 5 becomes (5, 2).
		return new IntRange(clamp(range.start, length), clamp(range.end, length));
	}

	public static IntSpan intSpan(int from, int length) {
		return new IntSpan(from, length);
	}

	private static int clamp(int value, int length) {
		// A negative length pulls every value to 0, since the inner min drops below 0 and the
		// outer max lifts it back.
		return Math.max(0, Math.min(value, length));
	}
}
