/*
 * Holds a start index and a length with value equality, hashing and a form such as
 * "IntSpan(from=2, length=3)".
 */
package app.math;

/**
 * Immutable span given by its first index and its length.
 */
public final class IntSpan {

	public final int from;
	public final int length;

	public IntSpan(int from, int length) {
		this.from = from;
		this.length = length;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IntSpan && ((IntSpan) o).from == from && ((IntSpan) o).length == length;
	}

	@Override
	public int hashCode() {
		// Same scheme as IntRange, so (1, 2) and (0, 33) collide at 33 here too; any length,
		// negative included, is stored as given.
		return 31 * from + length;
	}

	@Override
	public String toString() {
		return "IntSpan(from=" + from + ", length=" + length + ")";
	}
}
