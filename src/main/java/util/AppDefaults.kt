/*
 * Supplies the radio id the main screen starts on, always the constant 1.
 */
package util

object AppDefaults {
    /** The radio the main screen shows until another is chosen: the first of the app's list. */
    fun defaultRadioId(): Long = 1L
}
