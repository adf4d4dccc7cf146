/*
 * Wraps an ExoPlayer StyledPlayerView in a FrameLayout, together with play, stop, fullscreen,
 * back, live-indicator, progress and thumbnail views inflated from one layout, and turns their
 * taps into PlayerControlListener calls. Callers drive it by assigning state, whose setter
 * reapplies the visibility table in updateControls, and by assigning player, which goes straight
 * to the inner player view. Click handlers are attached only once listener is assigned, so until
 * then taps do nothing.
 */
package com.garbeno.abssstations.ui.video.widget

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import extensions.fadeVisibility
import util.NetworkUtils
import listeners.PlayerControlListener
import app.playback.PlaybackState
import pt.abss.RadioKissFM.R

class VideoPlayerView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * Any assignment, even null, re-attaches every click handler; the handlers read listener at
     * click time.
     */
    var listener: PlayerControlListener? = null
        set(value) {
            field = value
            bindListeners()
        }


    /**
     * The initializer does not run the setter, so the first visibilities come from the inflated
     * layout until state is first assigned.
     */
    var state: PlaybackState = PlaybackState.IDLE
        set(value) {
            field = value
            updateControls()
        }

    /**
     * Has no backing field: reads and writes go through playerView, so if playerView is null,
     * reads return null and writes are dropped.
     */
    var player: Player?
        get() = playerView?.player
        set(player) {
            playerView?.setPlayer(player)
        }

    private var playerView: StyledPlayerView? = null
    private var landscapeBackButton: ImageView? = null
    private var fullscreenButton: ImageButton? = null
    private var liveIndicator: TextView? = null
    private var playButton: ImageButton? = null
    private var stopButton: ImageButton? = null
    private var progressBar: ProgressBar? = null
    private var thumbnailView: ImageView? = null


    init {
        initView(attrs, 0)
    }


    private fun initView(attrs: AttributeSet, defStyle: Int) {
        // attachToRoot is true, so the children become direct descendants of this view, which the
        // findViewById calls in bindViews rely on.
        LayoutInflater.from(context).inflate(R.layout.video_player_view, this, true)
        bindViews()

        // The back button is shown only if the device is online when the view is built; it is not
        // rechecked later.
        landscapeBackButton?.let {
            it.isVisible = NetworkUtils.isOnline(context)
        }
    }

    private fun bindViews() {
        playerView = findViewById(R.id.playerView)
        // The controller hides after 3000 ms without interaction and does not appear on its own,
        // so updateControls and the public methods show or hide it explicitly.
        playerView?.setControllerShowTimeoutMs(3000)
        playerView?.setControllerAutoShow(false)
        landscapeBackButton = findViewById(R.id.landscapeBackButton)
        fullscreenButton = findViewById(R.id.fullscreen)
        liveIndicator = findViewById(R.id.live_indicator)
        playButton = findViewById(R.id.play)
        stopButton = findViewById(R.id.stop)
        progressBar = findViewById(R.id.progressBar)
        thumbnailView = findViewById(R.id.thumbnail)
        // Checked once at bind time: in landscape the fullscreen button starts selected, matching
        // the toggle in onFullscreenClicked.
        updateFullscreenState()
    }

    private fun bindListeners() {
        // Play and the thumbnail both end in onReplayClicked.
        playButton?.setOnClickListener { view -> onPlayClicked(this, view) }
        stopButton?.setOnClickListener { view -> onStopClicked(this, view) }
        fullscreenButton?.setOnClickListener { view -> onFullscreenClicked(this, view) }
        landscapeBackButton?.setOnClickListener { view -> onBackClicked(this, view) }
        thumbnailView?.setOnClickListener { view -> onRetryClicked(this, view) }
    }

    private fun onPlayClicked(owner: VideoPlayerView, view: View) {
        owner.listener?.onReplayClicked()
    }

    private fun onStopClicked(owner: VideoPlayerView, view: View) {
        owner.listener?.onStopClicked()
    }

    private fun onFullscreenClicked(owner: VideoPlayerView, view: View) {
        // Flips the selected flag first and then reports the new value, e.g. unselected becomes
        // selected and the listener gets true.
        view.isSelected = !view.isSelected
        owner.listener?.onFullscreenChanged(view.isSelected)
    }

    private fun onBackClicked(owner: VideoPlayerView, view: View) {
        owner.listener?.onBackClicked()
    }

    private fun onRetryClicked(owner: VideoPlayerView, view: View) {
        owner.listener?.onReplayClicked()
    }

    private fun updateFullscreenState() {
        val currentOrientation = context.resources.configuration.orientation
        fullscreenButton?.isSelected = currentOrientation == Configuration.ORIENTATION_LANDSCAPE
    }


    private fun updateControls() {
        // IDLE, UNKNOWN and GEO_BLOCKED leave only the play button shown, and IDLE also shows the
        // controller; LOADING shows only the progress bar; PLAYING shows the stop button, live
        // indicator and thumbnail.
        when (state) {
            PlaybackState.IDLE -> {
                playerView?.showController()
                progressBar?.isVisible = false
                liveIndicator?.isGone = true
                stopButton?.isGone = true
                thumbnailView?.isGone = true
                playButton?.fadeVisibility()
            }
            PlaybackState.PLAYING -> {
                progressBar?.isVisible = false
                playButton?.isGone = true
                stopButton?.fadeVisibility()
                liveIndicator?.fadeVisibility()
                thumbnailView?.fadeVisibility()
            }
            PlaybackState.LOADING -> {
                progressBar?.fadeVisibility()
                liveIndicator?.isGone = true
                stopButton?.isGone = true
                thumbnailView?.isGone = true
                playButton?.isGone = true
            }
            PlaybackState.UNKNOWN, PlaybackState.GEO_BLOCKED -> {
                progressBar?.isVisible = false
                liveIndicator?.isGone = true
                stopButton?.isGone = true
                thumbnailView?.isGone = true
                playButton?.fadeVisibility()
            }
        }
    }

    fun reset() {
        playerView?.hideController()

        // The hides below run after updateControls and override it, so in PLAYING the stop button,
        // live indicator and thumbnail are set hidden again.
        updateControls()
        progressBar?.isVisible = false
        liveIndicator?.isGone = true
        stopButton?.isGone = true
        thumbnailView?.isGone = true
    }

    fun showControls() {
        playerView?.showController()
    }

    fun hideControls() {
        playerView?.hideController()
    }

    fun release() {
        // Shows the controller and reapplies the current state without changing it.
        playerView?.showController()
        updateControls()
    }
}
