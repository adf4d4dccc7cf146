/*
 * Read-only map; builder() gives a mutable map whose build() returns an ImmutableMap.
 */
package collections.persistent

interface ImmutableMap<K, V> : Map<K, V> {

    interface Builder<K, V> : MutableMap<K, V> {
        fun build(): ImmutableMap<K, V>
    }

    fun builder(): Builder<K, V>
}
