/*
 * Holds header text and a radio count and joins them into one display label.
 */
package util

/** The home page's header line: the radio's header text and how many radios the app has. */
data class HomeHeader(val text: String?, val itemCount: Int) {

    /**
     * Null parts are dropped and a count of 0 or less is dropped too, so ("Live", 3) gives "Live ·
     * 3" and (null, 0) gives "".
     */
    val label: String get() = listOfNotNull(text, itemCount.takeIf { it > 0 }?.toString()).joinToString(" · ")

    companion object {
        /** Blank header values show no text. */
        fun format(value: String): String? = value.trim().ifEmpty { null }
    }
}
