/*
 * Hosts a video player for either a radio's stream or a bare URL. onCreate reads the target from
 * the fragment arguments or from saved state, and the radio itself is loaded through
 * MainVideoViewModel. Once the view exists, each radio emission calls startPlayback, which posts
 * doPlay onto a main-thread Handler; doPlay then picks a Stream or URL and hands it to the
 * playback controller. PlaybackStateListener handles failed states by retrying once with another
 * automatically chosen stream, or else by showing an error dialog. Player start and release follow
 * onStart/onStop on multi-window devices and onResume/onPause elsewhere, and are skipped while the
 * activity is recreated for a configuration change.
 */
package com.garbeno.abssstations.ui.video

import model.Radio
import model.Stream
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import app.attrs.AppContainer
import app.attrs.PipHost
import app.bindings.FragmentVideoMainBinding
import util.PipUtils
import app.playback.PlaybackState
import base.BaseFragment
import ui.home.PlaybackControls
import app.video.PlaybackListener
import listeners.PlayerControlListener
import util.DeviceUtils
import util.DialogHelper
import logging.Logger

class MainVideoFragment : BaseFragment(), PlaybackControls {

    companion object {

        /**
         * Targets a radio without a fixed stream, so doPlay lets the radio select one.
         */
        fun newInstance(radioId: Long): MainVideoFragment {
            val fragment = MainVideoFragment()
            val args = Bundle()
            args.putLong("key_radio_id", radioId)
            args.putBoolean("key_auto_play", true)
            fragment.arguments = args
            return fragment
        }

        /**
         * Targets one stream of a radio; doPlay plays it only if the loaded radio contains that
         * stream id.
         */
        fun newInstance(radioId: Long, streamId: Long): MainVideoFragment {
            val fragment = MainVideoFragment()
            val args = Bundle()
            args.putLong("key_radio_id", radioId)
            args.putLong("key_stream_id", streamId)
            args.putBoolean("key_auto_play", true)
            fragment.arguments = args
            return fragment
        }

        /**
         * Targets a raw URL; radioId and streamId then read back as 0 in onCreate, which
         * hasRadioId and hasStreamId treat as absent, so doPlay takes the URL branch.
         */
        fun newInstance(url: String): MainVideoFragment {
            val fragment = MainVideoFragment()
            val args = Bundle()
            args.putString("key_stream", url)
            args.putBoolean("key_auto_play", true)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var viewModel: MainVideoViewModel
    private var binding: FragmentVideoMainBinding? = null

    /**
     * Throws if used before onCreateView or after onDestroyView, which nulls binding.
     */
    private val requireBinding get() = binding!!
    private var radioId: Long? = null
    private var streamId: Long? = null
    private var streamUrl: String? = null

    private lateinit var handler: Handler
    /**
     * Created when the fragment is constructed and outlives its view, so onDestroyView detaches it
     * from the player view rather than always releasing it.
     */
    private val playbackController = AppContainer.videoControllerFactory.create(this)

    /**
     * Passed to play/playUrl; doStop sets it false, and only onReplayClicked or a new onCreate
     * sets it back to true.
     */
    private var autoPlay = true

    private val tracker = AppContainer.tracker()

    private fun loadViewModel(radioId: Long?) {
        viewModel = ViewModelProvider(this, MainVideoViewModel.Factory(radioId, AppContainer.radiosRepository()))
            .get(MainVideoViewModel::class.java)
    }

    /**
     * Zero counts as absent because Bundle.getLong returns 0 for a missing key.
     */
    private val hasRadioId: Boolean get() = radioId != null && radioId!! > 0

    private val hasStreamId: Boolean get() = streamId != null && streamId!! > 0

    override fun setControlsVisible(visible: Boolean) {
        if (visible) requireBinding.playerView.showControls() else requireBinding.playerView.hideControls()
    }

    override fun prepareForLandscape() {
        Logger.debug("MVFrag", "MVFrag prepareForLandscape")
    }

    override fun prepareForPortrait() {
        Logger.debug("MVFrag", "MVFrag prepareForPortrait")
    }

    override fun isPlaying(): Boolean = playbackController.isPlaying

    /**
     * Both ids present plays the matching stream, a radio id alone asks the radio to select a
     * stream, and otherwise the URL plays. If the radio has not loaded yet, toPlay is null and
     * nothing happens; the radioLiveData observer calls startPlayback again once a value arrives.
     */
    private fun doPlay() {
        try {
            val toPlay: Any?
            val isExact: Boolean
            when {
                hasStreamId && hasRadioId -> {
                    val r = viewModel.radioLiveData.value
                    // A stream id not found among the radio's streams leaves toPlay null, so
                    // nothing plays.
                    toPlay = r?.streams?.firstOrNull { it.id == streamId }
                    isExact = true
                }

                hasRadioId -> {
                    val r = viewModel.radioLiveData.value
                    // Passes true on the first attempt and false once PlaybackStateListener has
                    // set playbackStarted for its single retry.
                    toPlay =
                        r?.selectStream(
                            !viewModel.playbackStarted
                        )
                    isExact = false
                }

                else -> {
                    toPlay = streamUrl
                    isExact = true
                }
            }
            if (toPlay != null) {
                // A new listener is made for each attempt and records whether the target was
                // explicit, which decides whether a failure may retry.
                playbackController.listener =
                    PlaybackStateListener(isExact)
                if (toPlay is Stream) playbackController.play(toPlay, autoPlay)
                else if (toPlay is String) playbackController.playUrl(toPlay, autoPlay)

                requireBinding.playerView.player = playbackController.player
            }
        }catch (e:Exception){
            Logger.error("MainVideoFrag", "Error playing video", e)
        }
    }

    private fun doStop() {
        try {
            // Makes later play/playUrl calls receive false until a replay or recreation resets it.
            autoPlay = false
            playbackController.handleStop()
            requireBinding.playerView.state = PlaybackState.IDLE
        }catch (e:Exception) {
            Logger.error("MainVideoFrag", "Error stopping video", e)
        }
    }

    /**
     * Clearing every pending callback first collapses rapid calls into one doPlay and also drops a
     * queued doStop; the post defers doPlay to a later main-loop turn.
     */
    fun startPlayback() {
        handler.removeCallbacksAndMessages(null)
        handler.post {
            doPlay()
        }
    }

    /**
     * Shares the handler with startPlayback, so in onReplayClicked the queued doStop is removed by
     * the following startPlayback and only doPlay runs.
     */
    private fun stopPlayback() {
        handler.removeCallbacksAndMessages(null)
        handler.post {
            doStop()
        }
    }

    /**
     * Drops queued play/stop work before the controller is released, so none of it runs
     * afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        playbackController.releasePlayer()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // During a configuration change the player is kept for the recreated view; otherwise it is
        // released here.
        if (requireActivity().isChangingConfigurations) {

        } else {
            Logger.debug("FragLifecycle", "MainVideoFragment OnDestroyView not changingConfigurations")
            playbackController.releasePlayer()
        }
        // Cleared before binding is nulled because the state listener and control listener both
        // use requireBinding.
        playbackController.listener = null
        requireBinding.playerView.player = null
        binding?.setControlListener(null)
        binding = null
    }

    override fun onPause() {
        super.onPause()

        // Multi-window devices release in onStop instead, so only single-window devices release on
        // pause.
        if (DeviceUtils.supportsMultiWindow()) {

        } else {
            if (requireActivity().isChangingConfigurations) {

            } else {
                playbackController.releasePlayer()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The screen view is logged only when not in picture-in-picture.
        if (!PipUtils.isInPipMode(this))
            tracker.logScreen(
                "VideoFull",
                MainVideoFragment::class.java.simpleName,
            )

        // Single-window devices start on resume, pairing with the release in onPause; multi-window
        // devices started in onStart.
        if (DeviceUtils.supportsMultiWindow()) {

        } else {
            startPlayback()
        }

        requireBinding.playerView.showControls()
    }

    /**
     * Persists the target and autoPlay so onCreate can restore them, including autoPlay false
     * after a stop.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        radioId?.let { outState.putLong("key_radio_id", it) }
        streamId?.let { outState.putLong("key_stream_id", it) }
        streamUrl?.let {
            outState.putString("key_stream", it)
        }
        outState.putBoolean("key_auto_play", autoPlay)
    }

    override fun onStart() {
        super.onStart()
        // The screen stays on only while the fragment is started; onStop clears the flag.
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        if (DeviceUtils.supportsMultiWindow()) {
            startPlayback()
        }
    }

    override fun onStop() {
        super.onStop()
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Counterpart of the multi-window start in onStart.
        if (DeviceUtils.supportsMultiWindow()) {
            if (requireActivity().isChangingConfigurations) {

            } else {
                playbackController.releasePlayer()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            radioId = args.getLong("key_radio_id")
            streamId = args.getLong("key_stream_id")
            streamUrl = args.getString("key_stream")
            autoPlay = args.getBoolean("key_auto_play")
        }
        // Overrides whatever the arguments held; only the saved state below can make autoPlay
        // false.
        autoPlay = true
        handler = Handler(Looper.getMainLooper())
        if (savedInstanceState != null) {

            // Saved values replace the arguments; a field that was null was not saved, so getLong
            // reads 0 again.
            radioId = savedInstanceState.getLong("key_radio_id")
            streamId = savedInstanceState.getLong("key_stream_id")
            streamUrl = savedInstanceState.getString("key_stream")
            autoPlay = savedInstanceState.getBoolean("key_auto_play", autoPlay)
        }
        // ViewModelProvider returns the existing ViewModel across configuration changes, so the
        // loaded radio and playbackStarted survive and radioId only matters on first creation.
        loadViewModel(radioId)
    }

    /**
     * Example: with a radio-only target, the first stream fails with UNKNOWN while playbackStarted
     * is false and isExact is false. The listener stops playback, sets playbackStarted and calls
     * startPlayback, which calls selectStream(false); if that stream also fails, the error dialog
     * shows instead.
     */
    private inner class PlaybackStateListener(private val isExact: Boolean) : PlaybackListener {
        override fun onStateChanged(playWhenReady: Boolean, playbackState: PlaybackState) {
            // Every state change is mirrored to the view, including failures.
            requireBinding.playerView.state = playbackState
            if (
                playbackState == PlaybackState.GEO_BLOCKED ||
                playbackState == PlaybackState.UNKNOWN
            ) {
                // On the first failure of an automatically chosen stream, retry once with another one
                if (!viewModel.playbackStarted && !isExact) {
                    handler.removeCallbacksAndMessages(null)
                    playbackController.handleStop()
                    viewModel.playbackStarted = true
                    startPlayback()
                } else {
                    val msg = if (playbackState == PlaybackState.GEO_BLOCKED) {
                        messages.countryUnavailableMessage
                    } else {
                        messages.genericErrorMessage
                    }

                    DialogHelper.show(context, "", msg, getString(android.R.string.ok), true, null)
                    Logger.debug("MainVideoFrag", "SHOW ERROR DIALOG")
                    // Drops any queued play before stopping.
                    handler.removeCallbacksAndMessages(null)
                    playbackController.handleStop()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = FragmentVideoMainBinding.inflate(inflater, container, false)

        // Buttons route to the fragment's own play/stop paths; fullscreen changes are ignored.
        requireBinding.setControlListener(object : PlayerControlListener {
            override fun onBackClicked() {
                requireActivity().onBackPressed()
            }

            override fun onFullscreenChanged(fullscreen: Boolean) {

            }

            override fun onStopClicked() {
                stopPlayback()
            }

            // autoPlay is restored so the replay starts playing even after a stop cleared it.
            override fun onReplayClicked() {
                stopPlayback()
                autoPlay = true
                startPlayback()

            }

            override fun onPipClicked() {
                Logger.debug("PicInPic", "MainVideoFragment onPicInPicButtonClicked")
                val activity = activity
                // Only a PipHost activity can enter picture-in-picture; otherwise the button does
                // nothing.
                if (activity is PipHost) {

                    activity.enterPip()
                }
            }
        })
        requireBinding.playerView.player = playbackController.player
        // Bound to the view lifecycle, so it ends with onDestroyView; on a recreated view LiveData
        // redelivers its current value and playback restarts. A URL target always plays, while a
        // null radio for a radio target stops playback.
        viewModel.radioLiveData.observe(
            viewLifecycleOwner,
            { radio: Radio? ->
                if (streamUrl != null) {
                    startPlayback()
                } else {
                    if (radio != null) {
                        startPlayback()
                    } else {
                        stopPlayback()
                    }
                }
            }
        )

        prepareForLandscape()
        return requireBinding.root
    }
}
