/*
 * Callback that receives each playback state change together with its play-when-ready flag.
 */
package app.video

import app.playback.PlaybackState

interface PlaybackListener {
    fun onStateChanged(playWhenReady: Boolean, state: PlaybackState)
}
