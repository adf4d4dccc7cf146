/*
 * How pages and the top bar reach the main screen: hand it a stream URL, or ask it to update
 * playback.
 */
package com.garbeno.abssstations.view

import app.attrs.AppContainer
import app.playback.PlaybackState

/** The main screen as its pages and top bar see it. */
interface HomeHost {
    fun onStreamUrl(url: String)

    fun updatePlayback(restart: Boolean)

    /** A radio link on the home page starts the radio, unless it already plays or loads. */
    fun showRadio(show: Boolean) {
        // Any state other than PLAYING or LOADING, null included, leads to updatePlayback(false);
        // with show false nothing starts.
        val state = AppContainer.playbackTracker().playbackState.value
        if (show && state != PlaybackState.PLAYING && state != PlaybackState.LOADING) {
            updatePlayback(false)
        }
    }
}
