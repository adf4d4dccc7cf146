/*
 * Checks that the persistent map's builder and the persistent set never change the value they were
 * made from, and that built maps compare equal to ordinary maps in both directions.
 */
package collections.persistent

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PersistentCollectionsTest {

    @Test
    fun builderStagesChangesUntilBuild() {
        // A one-entry map made through a builder, the starting value for the second builder.
        val original = emptyPersistentMap<String, Int>().builder().apply { put("a", 1) }.build()
        val builder = original.builder()
        builder["b"] = 2
        // Removing "a" in the builder must leave original untouched.
        builder.remove("a")
        val built = builder.build()
        // Edits after build must not leak into the built map either.
        builder["c"] = 3

        assertEquals(mapOf("a" to 1), original)
        // The built map shows the put and the remove, but not the later put of "c".
        assertEquals(mapOf("b" to 2), built)
        // Equality must hold from the persistent side too.
        assertTrue(built == mapOf("b" to 2))
    }

    @Test
    fun setAddAndRemoveLeaveTheReceiverUnchanged() {
        val empty = emptyPersistentSet<String>()
        val one = empty.add("x")
        // Each step returns a new set and leaves the one it was called on as it was.
        val none = one.remove("x")

        assertTrue(empty.isEmpty())
        assertEquals(setOf("x"), one)
        assertTrue(none.isEmpty())
    }
}
