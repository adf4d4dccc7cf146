/*
 * Turns controller state callbacks into video_start and video_stop events, each carrying the
 * latest stream id and address. An event is logged only when playback actually changes between
 * stopped and playing.
 */
package app.analytics

import androidx.core.os.bundleOf
import app.attrs.PlaybackCallback

/** Reports the start and end of each video playback, with the stream and its address. */
class VideoTracker(private val sink: AnalyticsEventSink) : PlaybackCallback {

    private var streamId: String? = null
    private var url: String? = null
    /**
     * True between a logged start and the next idle, so repeated onPlaying calls log one start and
     * repeated onIdle calls log one stop.
     */
    private var playing = false

    override fun setStreamId(streamId: String) {
        this.streamId = streamId
    }

    override fun setPlaybackUrl(url: String?) {
        this.url = url
    }

    override fun setMediaUrl(url: String?) {
        // Shares url with setPlaybackUrl, so whichever of the two was called last goes into the
        // next event.
        this.url = url
    }

    override fun onPrepare() {
        playing = false
    }

    override fun onIdle() {
        if (playing) log("video_stop")
        playing = false
    }

    override fun onLoading() {}

    override fun onPlaying() {
        if (!playing) log("video_start")
        playing = true
    }

    private fun log(name: String) {
        sink.logEvent(name, bundleOf("stream_id" to streamId, "url" to url))
    }
}
