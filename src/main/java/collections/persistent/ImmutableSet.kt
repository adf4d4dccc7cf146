/*
 * Read-only set type that also counts as an ImmutableCollection.
 */
package collections.persistent

interface ImmutableSet<E> : Set<E>, ImmutableCollection<E>
