/*
 * Callbacks for the back, fullscreen toggle, stop, replay and picture-in-picture buttons.
 */
package listeners

/** The buttons of the video player. */
interface PlayerControlListener {
    fun onBackClicked()
    fun onFullscreenChanged(fullscreen: Boolean)
    fun onStopClicked()
    fun onReplayClicked()
    fun onPipClicked()
}
