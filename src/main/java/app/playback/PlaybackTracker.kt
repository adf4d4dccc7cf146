/*
 * Observers read playbackState as LiveData, while currentRadio and the retried set decide which
 * audio URL currentStreamUrl picks. release clears the retry marks and resets the state to IDLE,
 * leaving currentRadio as it is.
 */
package app.playback

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import model.Radio
import model.Stream

/**
 * The audio side's playback state as StreamService broadcasts it, the radio that plays and, per
 * radio, whether the one automatic retry has been used.
 */
class PlaybackTracker {

    /**
     * Setting value on MutableLiveData must happen on the main thread, so setPlaybackState and
     * release belong there.
     */
    private val state = MutableLiveData(PlaybackState.IDLE)
    val playbackState: LiveData<PlaybackState> get() = state

    /**
     * Ids go in through setRetrying(true) and leave through setRetrying(false) or release; adding
     * one twice changes nothing.
     */
    private val retried = mutableSetOf<Long>()

    var currentRadio: Radio? = null

    val currentRadioId: Long? get() = currentRadio?.id

    fun setPlaybackState(playbackState: PlaybackState) {
        state.value = playbackState
    }

    fun isRetrying(radioId: Long): Boolean = radioId in retried

    fun setRetrying(radioId: Long, retrying: Boolean) {
        if (retrying) retried += radioId else retried -= radioId
    }

    /** The audio URL the main screen plays for the current radio: the other variant while retrying. */
    fun currentStreamUrl(): String? {
        val radio = currentRadio ?: return null
        // Passes true normally and false once the radio is marked retrying; null when no radio is
        // set or no audio stream matches.
        return radio.findStream(!isRetrying(radio.id), Stream.Type.audio)?.url
    }

    fun release() {
        retried.clear()
        state.value = PlaybackState.IDLE
    }
}
