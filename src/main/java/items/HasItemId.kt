package items

/**
 * An object that is identifiable by a [Long] value.
 */
interface HasItemId {

    /**
     * A [Long] value that identifies the object.
     */
    fun itemId(): Long
}
