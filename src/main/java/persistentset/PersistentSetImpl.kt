/*
 * Adapts a kotlinx persistent set to the app's PersistentSet: each add or remove returns a new
 * wrapper around the updated set and leaves this one unchanged. Instances come only from empty and
 * from these operations.
 */
package persistentset

import collections.persistent.PersistentSet
import kotlinx.collections.immutable.persistentSetOf
import kotlinx.collections.immutable.PersistentSet as KotlinxPersistentSet

/**
 * PersistentSet over a kotlinx PersistentSet; add and remove share structure with this set.
 */
class PersistentSetImpl<E> private constructor(
    private val set: KotlinxPersistentSet<E>,
) : PersistentSet<E>, Set<E> by set {

    /**
     * Adding an element already present gives an equal set in a new wrapper.
     */
    override fun add(element: E): PersistentSet<E> = PersistentSetImpl(set.add(element))

    override fun remove(element: E): PersistentSet<E> = PersistentSetImpl(set.remove(element))

    // Delegation does not cover Any's members; forward them so the Set contract holds.
    override fun equals(other: Any?): Boolean = set == other
    override fun hashCode(): Int = set.hashCode()
    override fun toString(): String = set.toString()

    companion object {
        fun <E> empty(): PersistentSet<E> = PersistentSetImpl(persistentSetOf())
    }
}
