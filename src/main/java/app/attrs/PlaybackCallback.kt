/*
 * Receives a stream's id and addresses as well as its prepare, idle, loading and playing states.
 */
package app.attrs

/** What a video controller reports while it prepares and plays a stream. */
interface PlaybackCallback {
    fun setStreamId(streamId: String)
    fun setPlaybackUrl(url: String?)
    fun setMediaUrl(url: String?)
    fun onPrepare()
    fun onIdle()
    fun onLoading()
    fun onPlaying()
}
