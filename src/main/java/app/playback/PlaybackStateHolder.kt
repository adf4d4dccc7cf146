/*
 * One process-wide holder: observers collect stateFlow, while url is a plain field whose changes
 * notify nobody.
 */
package app.playback

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The video side's playback state and URL, shared by every video controller. */
object PlaybackStateHolder {

    /**
     * Null until the first setState; StateFlow skips a value equal to the current one, so
     * repeating a state emits nothing.
     */
    private val state = MutableStateFlow<PlaybackState?>(null)
    val stateFlow: StateFlow<PlaybackState?> get() = state

    var url: String? = null

    fun setState(newState: PlaybackState) {
        state.value = newState
    }
}
