/*
 * Adapts a kotlinx persistent map to the app's ImmutableMap: reads go straight to the wrapped map,
 * and changes go through builder, whose build wraps the result in a new instance. The private
 * constructor means instances come only from empty and from build.
 */
package persistentmap

import collections.persistent.ImmutableMap
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.persistentMapOf

/**
 * ImmutableMap over a kotlinx PersistentMap, so each build shares structure with the map it came
 * from instead of copying it.
 */
class PersistentMapImpl<K, V> private constructor(
    private val map: PersistentMap<K, V>,
) : ImmutableMap<K, V>, Map<K, V> by map {

    /**
     * Each call starts a fresh builder from this map; edits to it never change this instance.
     */
    override fun builder(): ImmutableMap.Builder<K, V> = Builder(map.builder())

    // Delegation does not cover Any's members; forward them so the Map contract holds.
    override fun equals(other: Any?): Boolean = map == other
    override fun hashCode(): Int = map.hashCode()
    override fun toString(): String = map.toString()

    // Changes are staged in kotlinx's builder, which leaves the source map untouched.
    private class Builder<K, V>(
        private val staging: PersistentMap.Builder<K, V>,
    ) : ImmutableMap.Builder<K, V>, MutableMap<K, V> by staging {
        override fun build(): ImmutableMap<K, V> = PersistentMapImpl(staging.build())
    }

    companion object {
        fun <K, V> empty(): ImmutableMap<K, V> = PersistentMapImpl(persistentMapOf())
    }
}
