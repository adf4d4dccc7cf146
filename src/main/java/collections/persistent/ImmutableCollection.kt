/*
 * Marker type for collections that expose only the read-only Collection operations.
 */
package collections.persistent

interface ImmutableCollection<E> : Collection<E>
