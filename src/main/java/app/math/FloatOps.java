/*
 * A static factory that builds a FloatRange from its two ends.
 */
package app.math;

public final class FloatOps {

	private FloatOps() {
	}

	public static FloatRange floatRange(float startInclusive, float endExclusive) {
		return new FloatRange(startInclusive, endExclusive);
	}
}
