/*
 * Entry points returning empty persistent maps and sets, backed by PersistentMapImpl and
 * PersistentSetImpl.
 */
package collections.persistent

import persistentmap.PersistentMapImpl
import persistentset.PersistentSetImpl

fun <K, V> emptyPersistentMap(): ImmutableMap<K, V> = PersistentMapImpl.empty()

fun <E> emptyPersistentSet(): PersistentSet<E> = PersistentSetImpl.empty()
