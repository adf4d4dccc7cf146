/*
 * Set whose add and remove hand back a PersistentSet rather than a Boolean.
 */
package collections.persistent

interface PersistentSet<E> : ImmutableSet<E>, ImmutableCollection<E> {

    fun add(element: E): PersistentSet<E>

    fun remove(element: E): PersistentSet<E>
}
