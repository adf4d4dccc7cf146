/*
 * Static facade that forwards each call unchanged to MathBase, except floatRange, which forwards
 * to FloatOps. It adds no logic of its own, so results, range shapes and edge cases such as
 * reversed or out-of-bounds input are whatever those targets define.
 */
package app.math;

public final class MathUtils extends MathBase {

	public static FloatRange floatRange(float startInclusive, float endExclusive) {
		return FloatOps.floatRange(startInclusive, endExclusive);
	}

	/**
	 * The MathBase qualifier is needed. These static methods hide the inherited ones that have the
	 * same signatures, so an unqualified call here would resolve to this method and recurse until
	 * the stack overflows.
	 */
	public static float minFloat(float a, float b) {
		return MathBase.minFloat(a, b);
	}

	public static int minInt(int a, int b) {
		return MathBase.minInt(a, b);
	}

	public static long minLong(long a, long b) {
		return MathBase.minLong(a, b);
	}

	public static Comparable minComparable(Comparable a, Comparable b) {
		return MathBase.minComparable(a, b);
	}

	public static float maxFloat(float a, float b) {
		return MathBase.maxFloat(a, b);
	}

	public static int maxInt(int a, int b) {
		return MathBase.maxInt(a, b);
	}

	public static long maxLong(long a, long b) {
		return MathBase.maxLong(a, b);
	}

	public static double minDouble(double a, double b, double c) {
		return MathBase.minDouble(a, b, c);
	}

	public static float minFloat3(float a, float b, float c) {
		return MathBase.minFloat3(a, b, c);
	}

	public static int minInt3(int a, int b, int c) {
		return MathBase.minInt3(a, b, c);
	}

	public static long minLong3(long a, long b, long c) {
		return MathBase.minLong3(a, b, c);
	}

	public static IntRange intRange(int start, int end) {
		return MathBase.intRange(start, end);
	}

	public static IntRange normalizeRange(IntRange range) {
		return MathBase.normalizeRange(range);
	}

	public static IntRange clampRange(IntRange range, int length) {
		return MathBase.clampRange(range, length);
	}

	public static IntSpan intSpan(int from, int length) {
		return MathBase.intSpan(from, length);
	}
}
