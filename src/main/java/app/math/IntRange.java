/*
 * Holds two int ends with value equality, hashing and a form such as "IntRange(1..5)".
 */
package app.math;

/**
 * Immutable pair of ints; start is not required to be <= end (see MathBase.normalizeRange).
 */
public final class IntRange {

	public final int start;
	public final int end;

	public IntRange(int start, int end) {
		this.start = start;
		this.end = end;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IntRange && ((IntRange) o).start == start && ((IntRange) o).end == end;
	}

	@Override
	public int hashCode() {
		// Different pairs can collide, e.g. (1, 2) and (0, 33) both give 33; large values wrap
		// around without error.
		return 31 * start + end;
	}

	@Override
	public String toString() {
		return "IntRange(" + start + ".." + end + ")";
	}
}
