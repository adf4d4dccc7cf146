/*
 * Lets the main screen show or hide a page's controls, adapt it to orientation and ask whether it
 * plays.
 */
package ui.home

/** A page with a player whose controls the main screen shows and hides. */
interface PlaybackControls {
    fun setControlsVisible(visible: Boolean)
    fun prepareForLandscape()
    fun prepareForPortrait()
    fun isPlaying(): Boolean
}
