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

    private val state = MutableLiveData(PlaybackState.IDLE)
    val playbackState: LiveData<PlaybackState> get() = state

    private val retried = mutableSetOf<Long>()

    var currentRadio: Radio? = null

    val currentRadioId: Long? get() = currentRadio?.id

    fun playbackState(): LiveData<PlaybackState> = state

    fun state(): LiveData<PlaybackState> = state

    fun setPlaybackState(playbackState: PlaybackState) {
        state.value = playbackState
    }

    fun setState(playbackState: PlaybackState) = setPlaybackState(playbackState)

    fun isDialogShown(radioId: Long): Boolean = radioId in retried

    fun setDialogShown(radioId: Long, shown: Boolean) {
        if (shown) retried += radioId else retried -= radioId
    }

    fun isRetrying(radioId: Long): Boolean = isDialogShown(radioId)

    fun setRetrying(radioId: Long, retrying: Boolean) = setDialogShown(radioId, retrying)

    fun currentRadio(): Radio? = currentRadio

    /** The audio URL the main screen plays for the current radio: the other variant while retrying. */
    fun currentStreamUrl(): String? {
        val radio = currentRadio ?: return null
        return radio.findStream(!isDialogShown(radio.id), Stream.Type.audio)?.url
    }

    fun release() {
        retried.clear()
        state.value = PlaybackState.IDLE
    }
}
