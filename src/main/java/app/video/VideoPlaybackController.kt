/*
 * Drives an ExoPlayer for HLS streams and reports each playback state to PlaybackStateHolder, an
 * optional listener and an optional PlaybackCallback. play and playUrl create the player lazily,
 * then load the URL through loadAndPlay. When a stream's format is unknown, play first runs a
 * geoblocking lookup in a main-thread coroutine. ExoPlayer's state callbacks come back through
 * onPlaybackStateChanged, which maps them to PlaybackState values. releasePlayer cancels any
 * pending lookup, tears the player down and resets the state to IDLE; after that, play or playUrl
 * builds a new player.
 */
package app.video

import android.content.Context
import android.net.Uri
import app.attrs.PlaybackCallback
import logging.Logger
import app.playback.PlaybackState
import app.playback.PlaybackStateHolder
import model.Stream
import com.garbeno.domain.data.GeoblockingRepository
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class VideoPlaybackController(
    private val context: Context,
    private val callback: PlaybackCallback?,
    private val geoblockingRepository: GeoblockingRepository,
) : Player.Listener, MediaSourceEventListener {

    /**
     * Null until initPlayer runs and again after releasePlayer. Calls on it go through safe calls,
     * so they do nothing while it is null.
     */
    var player: ExoPlayer? = null
        private set
    /**
     * Cleared by releasePlayer, so it must be set again after each release to keep receiving state
     * changes.
     */
    var listener: PlaybackListener? = null
    var currentUrl: String? = null
        private set

    private var loadJob: Job? = null
    /**
     * The Main dispatcher keeps the lookup coroutine's player calls on the main thread. The
     * SupervisorJob keeps a failed child from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val stateHolder = PlaybackStateHolder

    /**
     * Falls back to IDLE while the holder's flow holds no value.
     */
    val state: PlaybackState
        get() = stateHolder.stateFlow.value ?: PlaybackState.IDLE

    val isPlaying: Boolean
        get() = player?.isPlaying == true

    private fun setCurrentUrl(url: String) {
        currentUrl = url
        stateHolder.url = url
    }

    private fun notifyState(playWhenReady: Boolean, newState: PlaybackState) {
        stateHolder.setState(newState)
        listener?.onStateChanged(playWhenReady, newState)
    }

    private fun createMediaSource(uri: Uri): MediaSource {
        val dataSourceFactory = DefaultHttpDataSource.Factory()
        return HlsMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri(uri))
    }

    /**
     * Does nothing if a player already exists. The true argument lets ExoPlayer handle audio
     * focus. Registering this object as listener routes state changes into onPlaybackStateChanged.
     */
    private fun initPlayer() {
        Logger.debug("VideoController", "Init Player called. player == null? ${player == null}")
        if (player != null) return

        val exoPlayer = ExoPlayer.Builder(context).build().also { this.player = it }

        val audioAttributes = AudioAttributes.Builder()
            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
            .build()
        exoPlayer.setAudioAttributes(audioAttributes, true)

        stateHolder.setState(PlaybackState.LOADING)
        exoPlayer.addListener(this)
    }

    private fun loadAndPlay(stream: Stream?, url: String, playWhenReady: Boolean) {
        if (stream != null) {
            // Ids and URLs are reported to the callback on every call, even when the current URL
            // is kept.
            callback?.setStreamId(stream.id.toString())
        }
        callback?.setPlaybackUrl(url)
        callback?.setMediaUrl(url)
        callback?.onPrepare()

        player?.playWhenReady = playWhenReady

        // The same URL counts as already playing only if the player is playing or absent. For
        // example, repeating the current URL while it is paused or buffering builds a new media
        // source and prepares again.
        val isAlreadyPlayingSameUrl = currentUrl != null &&
            currentUrl == url &&
            (player == null || player?.isPlaying == true)

        if (!isAlreadyPlayingSameUrl) {
            setCurrentUrl(url)
            val mediaSource = createMediaSource(Uri.parse(url))
            player?.setMediaSource(mediaSource)
            player?.prepare()
        }

        // A running player may report no state change for this call, so READY is forwarded
        // directly to make the callback and listener see PLAYING.
        if (player?.isPlaying == true) {
            onPlaybackStateChanged(Player.STATE_READY)
        }
    }

    fun handleStop() {
        // onIdle is sent only when the player was playing. The release itself then sets the holder
        // to IDLE.
        if (player?.isPlaying == true) {
            callback?.onIdle()
        }
        releasePlayer()
    }

    fun play(stream: Stream, playWhenReady: Boolean) {
        initPlayer()
        // Only streams of unknown format are checked for geoblocking; all others load at once.
        if (stream.format == Stream.Format.unknown) {
            Logger.debug("VideoController", "stream.format == unknown. id: ${stream.id} Url: ${stream.url}")
            // Cancelling the previous lookup keeps an older request from starting playback after a
            // newer one.
            loadJob?.cancel()
            loadJob = null
            loadJob = scope.launch {
                Logger.debug("VideoController", "Checking geoblocking...")
                try {
                    val currentPlayer = player
                    // LOADING is shown only when nothing is playing, so a running stream is not
                    // marked as loading during the lookup.
                    if (currentPlayer != null && !currentPlayer.isPlaying) {
                        notifyState(playWhenReady, PlaybackState.LOADING)
                    }
                    val response = geoblockingRepository.isStreamGeoBlocked(stream.id, null)
                    // Playback starts only when the block entry is a string other than "true" in
                    // any letter case. For example, "false" plays, while "true", a missing entry,
                    // a non-string value or any thrown exception falls through to GEO_BLOCKED.
                    val blocked = response["block"] as String?
                    if (blocked != null && !blocked.toBoolean()) {
                        loadAndPlay(stream, stream.url, playWhenReady)
                        Logger.debug("VideoController", "Done checking geoblocking... NOT BLOCKED")
                        return@launch
                    }
                } catch (e: CancellationException) {
                    // On cancellation the coroutine returns without setting a state, so a
                    // superseded or released lookup leaves the current state alone.
                    Logger.error("VideoController", "VideoControlller play CancellationException", e)
                    return@launch
                } catch (e: Exception) {
                    Logger.error("VideoController", "VideoControlller play Exception", e)
                }
                Logger.debug("VideoController", "Done checking geoblocking... BLOCKED")
                notifyState(playWhenReady, PlaybackState.GEO_BLOCKED)
            }
        } else {
            Logger.debug("VideoController", "Don't check geoblocking. Id: ${stream.id}, url: ${stream.url}")
            loadAndPlay(stream, stream.url, playWhenReady)
        }
    }

    fun playUrl(url: String, playWhenReady: Boolean) {
        initPlayer()
        loadAndPlay(null, url, playWhenReady)
    }

    fun releasePlayer() {
        // With no player, only the job cancel, the listener clearing and the IDLE state take
        // effect.
        loadJob?.cancel()
        loadJob = null

        player?.stop()
        player?.removeListener(this)
        player?.release()
        player = null
        listener = null
        stateHolder.setState(PlaybackState.IDLE)
    }

    // ==================== ExoPlayer Listeners ====================

    override fun onPlaybackStateChanged(playbackState: Int) {
        val newState = when (playbackState) {
            Player.STATE_IDLE -> {
                // IDLE with a player error maps to UNKNOWN and skips onIdle. Without an error it
                // is an ordinary IDLE.
                if (player?.playerError == null) {
                    callback?.onIdle()
                    PlaybackState.IDLE
                } else {
                    PlaybackState.UNKNOWN
                }
            }
            Player.STATE_BUFFERING -> {
                callback?.onLoading()
                PlaybackState.LOADING
            }
            Player.STATE_READY -> {
                // READY maps to PLAYING only while the player is actually playing. READY but
                // paused reports IDLE to the callback and the holder.
                if (player?.isPlaying == true) {
                    callback?.setPlaybackUrl(currentUrl)
                    callback?.setMediaUrl(currentUrl)
                    callback?.onPlaying()
                    PlaybackState.PLAYING
                } else {
                    callback?.onIdle()
                    PlaybackState.IDLE
                }
            }
            Player.STATE_ENDED -> {
                callback?.onIdle()
                PlaybackState.IDLE
            }
            else -> {
                callback?.onIdle()
                PlaybackState.UNKNOWN
            }
        }
        // playWhenReady is passed as true here whatever the player's own setting is.
        notifyState(true, newState)
        Logger.debug("VideoPlayback", "changed state to $newState playWhenReady: true")
    }
}
