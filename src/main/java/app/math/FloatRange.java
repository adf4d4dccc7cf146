/*
 * Holds two float ends with value equality, hashing and a readable form such as "FloatRange(0.0
 * until 1.0)".
 */
package app.math;

/**
 * Immutable half-open range [startInclusive, endExclusive).
 */
public final class FloatRange {

	public final float startInclusive;
	public final float endExclusive;

	public FloatRange(float startInclusive, float endExclusive) {
		this.startInclusive = startInclusive;
		this.endExclusive = endExclusive;
	}

	/**
	 * Compares like Float.equals (NaN equals NaN, 0.0 differs from -0.0) so equals stays consistent
	 * with hashCode.
	 */
	@Override
	public boolean equals(Object o) {
		// Null fails this check too; the class is final, so no subclass can make equals
		// asymmetric.
		if (!(o instanceof FloatRange)) {
			return false;
		}
		FloatRange other = (FloatRange) o;
		return Float.compare(other.startInclusive, startInclusive) == 0
				&& Float.compare(other.endExclusive, endExclusive) == 0;
	}

	@Override
	public int hashCode() {
		// Float.hashCode maps every NaN to one value and 0.0 and -0.0 to different ones; e.g. (0f,
		// 1f) gives 31 * 0 + 1065353216 = 1065353216.
		return 31 * Float.hashCode(startInclusive) + Float.hashCode(endExclusive);
	}

	@Override
	public String toString() {
		return "FloatRange(" + startInclusive + " until " + endExclusive + ")";
	}
}
