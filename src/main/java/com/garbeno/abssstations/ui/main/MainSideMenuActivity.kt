/*
 * Runs the main screen: side-menu navigation, local radio playback through StreamService, casting
 * to a remote receiver, and picture-in-picture. Playback state flows one way. StreamService
 * broadcasts an integer, playbackReceiver maps it onto the shared playbackManager, and the
 * observer set up in subscribeUI passes each new state to updatePlaybackState. On a failure,
 * updatePlaybackState retries once through updatePlayback and startPlayback, which choose a stream
 * variant from the per-radio retry flag. In onCreate the saved radio id must be restored before
 * the view model factory is built, and onDestroy clears pending handler callbacks before it drops
 * the binding and stops the stream.
 */
package com.garbeno.abssstations.ui.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import base.BaseNavActivity
import app.bindings.ActivityMainBinding
import com.garbeno.abssstations.manager.CastManager
import com.garbeno.abssstations.service.StreamService
import com.garbeno.abssstations.view.HomeHost
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import app.attrs.AppContainer
import core.PipController
import app.attrs.PipHost
import app.attrs.ViewModelRegistry
import helpers.FragmentLocator
import kotlinx.coroutines.launch
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.crashlytics.FirebaseCrashlytics
import logging.Logger
import com.garbeno.domain.model.Destination
import model.MenuEntry
import model.Stream
import navigation.NavItem
import navigation.SideMenuHost
import navigation.SideNav
import app.playback.PlaybackNotifier
import playback.PlaybackSource
import app.playback.PlaybackState
import com.garbeno.abssstations.ui.video.MainVideoFragment
import ui.home.PlaybackControls
import pt.abss.RadioKissFM.R
import com.google.android.gms.cast.framework.CastButtonFactory
import util.AppDefaults
import util.DialogHelper
import util.NetworkUtils

class MainSideMenuActivity : BaseNavActivity(), HomeHost, SideMenuHost, PipHost {

    /**
     * Set in onCreate and nulled in onDestroy; the binding getter below throws if it is read
     * outside that window, for example by a delayed runnable, which is why onDestroy clears
     * mainHandler first.
     */
    private var _binding: ActivityMainBinding? = null
    private val binding get() = _binding!!

    private lateinit var viewModel: MainViewModel
    private var castManager: CastManager? = null
    /**
     * When a cast session starts, the current station is loaded on the receiver with autoplay on.
     */
    private val castListener = object : CastManager.CastListener {
        override fun onCastStarted() = castCurrentStation(true)
    }
    private var mediaRouteMenuItem: MenuItem? = null

    /**
     * Used both as the delay before the automatic retry and as the gap between stopping and
     * restarting a stream.
     */
    private val retryDelayMs = 300L
    /**
     * Key for the per-radio retry flag on playbackManager. It is overwritten by saved state in
     * onCreate and by every currentRadio emission.
     */
    private var currentRadioId: Long = AppDefaults.defaultRadioId()

    private val appContainer = AppContainer
    private val playbackManager = appContainer.playbackTracker()

    private val streamController = appContainer.streamController()

    private val pipController = PipController(this)

    private val playbackReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra yields -1, which matches no branch, so values outside 0..3 leave the
            // current state untouched.
            val stateValue = intent.getIntExtra("key_playback", -1)
            // Map the service's playback state to the UI state.
            when (stateValue) {
                2 -> {
                    playbackManager.setPlaybackState(PlaybackState.PLAYING)
                }
                1 -> {
                    playbackManager.setPlaybackState(PlaybackState.LOADING)
                }
                3 -> {
                    playbackManager.setPlaybackState(PlaybackState.UNKNOWN)
                }
                0 -> {
                    playbackManager.setPlaybackState(PlaybackState.IDLE)
                }
            }
        }
    }

    /**
     * toolbar and bottomBar are nullable bindings, so a layout without them just skips that step;
     * every attached fragment implementing PlaybackControls hides its controls too, and showChrome
     * below mirrors this.
     */
    override fun hideChrome() {
        super.hideChrome()
        binding.toolbar?.visibility = View.GONE
        binding.bottomBar?.visibility = View.GONE
        supportFragmentManager.fragments.forEach { fragment ->
            if (fragment is PlaybackControls) {
                fragment.setControlsVisible(false)
            }
        }
    }

    override fun showChrome() {
        super.showChrome()
        binding.toolbar?.visibility = View.VISIBLE
        binding.bottomBar?.visibility = View.VISIBLE
        supportFragmentManager.fragments.forEach { fragment ->
            if (fragment is PlaybackControls) {
                fragment.setControlsVisible(true)
            }
        }
    }


    override fun setPipEnabled(enabled: Boolean) {
        pipController.setEnabled(enabled)
    }

    /**
     * Binds the navigator to the side nav view; onCreate calls this before navigator().attach.
     */
    override fun onAttached() {
        super.onAttached()
        navigator().bind(getNavigationView())
    }

    override fun onStreamUrl(url: String) {
    }

    private fun openPage(destination: Destination) {
        navigator().open(destination)
    }

    /**
     * Main-thread handler for the delayed retry, restart and play-request runnables; all of them
     * are dropped in onDestroy.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Only the failure states act; the other branches just leave the top bar labels showing the
     * new state. Example for radio 7: the first UNKNOWN sees no retry flag, so 300 ms later the
     * flag is set and updatePlayback(false) runs. The state is still UNKNOWN, so startPlayback
     * loads the alternate stream. A second UNKNOWN then finds the flag set and shows the dialog.
     */
    private fun updatePlaybackState(playbackState: PlaybackState) {
        binding.topBarLabels?.setPlaybackState(playbackState)

        when (playbackState) {
            PlaybackState.IDLE -> {

            }
            PlaybackState.LOADING -> {

            }
            PlaybackState.PLAYING -> {

            }
            PlaybackState.UNKNOWN, PlaybackState.GEO_BLOCKED -> {
                // First failure may be transient: retry once automatically;
                // if the failure persists, show the error dialog.
                if (!playbackManager.isRetrying(currentRadioId)) {
                    // The retry flag: the first failure sets it
                    // and retries after retryDelayMs, so startPlayback asks for the other stream
                    // variant. A second failure then takes the else branch.
                    mainHandler.postDelayed({
                        playbackManager.setRetrying(currentRadioId, true)
                        updatePlayback(false)
                    }, retryDelayMs)
                } else {
                    // GEO_BLOCKED gets the country message; UNKNOWN gets the generic one.
                    val errorString = if (playbackState == PlaybackState.GEO_BLOCKED) {
                        texts().countryUnavailableMessage
                    } else {
                        texts().genericErrorMessage
                    }
                    // Clearing the flag means the next failure of this radio starts again with one
                    // automatic retry instead of an immediate dialog.
                    playbackManager.setRetrying(currentRadioId, false)
                    DialogHelper.show(
                        this,
                        "",
                        errorString,
                        getString(android.R.string.ok),
                        true,
                        null
                    )
                }
            }
        }
    }

    /**
     * Title display is switched off, so the toolbar shows only its own views and menu.
     */
    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayShowTitleEnabled(false)
    }

    /**
     * A null list gives an empty menu. After the items are replaced, the navigator's current index
     * is reselected so the highlight matches the page shown.
     */
    private fun updateNavItems(new: List<MenuEntry>?) {
        val items = ArrayList<NavItem>()
        new?.forEach { item -> items.add(NavItem(item.title, item.icon())) }
        getNavigationView()?.setNavItems(items)
        getNavigationView()?.select(navigator().currentIndex(), false)
    }

    private fun subscribeUI() {
        // navigation items
        lifecycleScope.launch {
            // Collection runs only while the activity is at least STARTED and starts over on each
            // start, so menu updates made while stopped arrive on return.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.menuItems().collect { new ->
                    run {
                        navigator().setItems(new)
                        updateNavItems(new)
                    }
                }
            }
        }

        // open selected page
        viewModel.pageEvents().observe(this) { page ->
            openPage(page)
        }

        // Every emission stops the running stream, including the first one delivered after
        // creation or rotation.
        viewModel.currentRadio.observe(this) { radio ->
            // Stop current stream when switching
            StreamService.stopStream(this)
            // The retry flag and the saved state name the radio that plays.
            currentRadioId = radio.id

            // UI texts follow the language of the selected radio.
            texts().setLanguage(radio.language)
        }

        // Only true requests act. After 400 ms updatePlayback(true) runs; if a stream is already
        // LOADING or PLAYING, it is stopped and restarted another retryDelayMs later, about 700 ms
        // in all.
        viewModel.playRequests().observe(this) { requested ->
            if (requested) {
                mainHandler.postDelayed({
                    updatePlayback(true)
                    viewModel.onPlaybackStarted()
                }, 400L)
            }
        }

        // subscribe to playback state
        playbackManager.playbackState.observe(this) { ps ->
            updatePlaybackState(ps)
        }
    }

    // Starts playback (helper used by updatePlayback)
    private fun startPlayback() {
        // When offline, a dialog is shown and no playback state changes.
        if (!NetworkUtils.isOnline(applicationContext)) {
            DialogHelper.show(this, "", texts().noInternetMessage, getString(android.R.string.ok), true, null)
            return
        }
        // With no current radio, nothing is started and no message is shown.
        val radio = playbackManager.currentRadio ?: return
        // The retry flag picks the variant: findStream(true) on a normal start, findStream(false)
        // during the single automatic retry.
        val audioStream = if (playbackManager.isRetrying(radio.id)) {
            radio.findStream(false, Stream.Type.audio)
        } else radio.findStream(true, Stream.Type.audio)


        // If no audio stream or no URL is found, nothing starts and the state stays as it was.
        audioStream?.url?.let { url -> StreamService.startStream(this, url) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so that inflated views use it.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)

        Logger.debug("FragLifecycle", "MainActivity onCreate savedInstanceState != null? ${savedInstanceState != null}")
        _binding = DataBindingUtil.setContentView(this, layoutId())
        binding.lifecycleOwner = this

        PlaybackNotifier.createNotificationChannel(this.applicationContext)

        // Registered before any stream can start so that no state broadcast is missed; it is
        // unregistered in onDestroy.
        val filter = IntentFilter("com.garbeno.abssstations.UPDATES_KISS_FM")
        registerReceiver(playbackReceiver, filter)

        onAttached()
        navigator().attach(this)

        // Restoring runs before the factory is built, so a new view model starts with the restored
        // radio id. On a configuration change ViewModelProvider returns the existing view model
        // and the factory is not used.
        if (savedInstanceState != null) {
            currentRadioId = savedInstanceState.getLong("current_radio_id", AppDefaults.defaultRadioId())
            val fragIndex = savedInstanceState.getInt("current_frag_index", 0)
            navigator().restoreIndex(fragIndex)
        } else {
            navigator().showDefault()
        }
        val factory = MainViewModel.Factory(currentRadioId, appContainer)

        viewModel = ViewModelProvider(this, factory)[MainViewModel::class.java]
        binding.setViewModel(viewModel)
        binding.setHost(this)
        // The cast manager follows the activity lifecycle as an observer; onDestroy removes it
        // again.
        castManager = appContainer.castManager().also {
            it.setListener(castListener)
            lifecycle.addObserver(it)
        }
        // The current menu value is applied at once, so the side nav is filled before the first
        // flow collection in subscribeUI.
        val initial = viewModel.menuItems().value
        navigator().setItems(initial)
        updateNavItems(initial)
        setupToolbar()
        subscribeUI()

    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.main_menu, menu)
        // The cast button is set up only when Google Play services report SUCCESS. Any throwable
        // from the setup is recorded in Crashlytics, and the menu is still shown.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(applicationContext) == ConnectionResult.SUCCESS) {
            try {
                mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(applicationContext, menu, R.id.media_route_menu_item)
            } catch (e: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.debug("FragLifecycle", "MainActivity onDestroy")
        // Removed here to match the addObserver call in onCreate.
        castManager?.let { lifecycle.removeObserver(it) }

        // Only release global facilities when the Activity is not being recreated (rotation).
        if (!isChangingConfigurations) {
            playbackManager.release()

            ViewModelRegistry.clearAll()

            streamController.clear()
        }

        // Clean handler callbacks: a pending retry or restart must not start the stream stopped below.
        mainHandler.removeCallbacksAndMessages(null)

        // Null out binding references
        _binding?.setHost(null)
        // Setting the host to null first unhooks the layout's host variable from this activity
        // before the binding reference goes away.
        _binding = null

        // Unregister receiver
        unregisterReceiver(playbackReceiver)

        // Stop the stream service
        try { StreamService.stopStream(this) } catch (e: Exception) { /* ignore */ }

        mediaRouteMenuItem = null
        castManager = null
    }

    override fun onPause() {
        super.onPause()
        Logger.debug("FragLifecycle", "MainActivity onPause")
    }

    /**
     * The playback source is recomputed on every resume, so a cast session that started or ended
     * while the activity was in the background is picked up.
     */
    override fun onResume() {
        super.onResume()
        Logger.debug("FragLifecycle", "MainActivity onResume")
        if (isCastConnected()) {
            // A cast session is already active
            viewModel.playbackSource().value = PlaybackSource.REMOTE
        } else {
            viewModel.playbackSource().value = PlaybackSource.LOCAL
        }
    }

    /**
     * The keys and values match what onCreate reads back: the radio id and the navigator's page
     * index.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("current_radio_id", currentRadioId)
        outState.putInt("current_frag_index", navigator().currentIndex())
    }

    override fun onStart() {
        super.onStart()
        Logger.debug("FragLifecycle", "MainActivity onStart")
    }

    override fun onStop() {
        super.onStop()
        Logger.debug("FragLifecycle", "MainActivity onStop")
    }

    /**
     * Picture-in-picture starts only when FragmentLocator finds a player and that player is
     * playing.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        val player = FragmentLocator.locate(this)
        if (player != null && player.isPlaying()) {
            pipController.enter()
        }
    }

    override fun getNavigationView(): SideNav? = sideNavView

    /**
     * Acts as a toggle. From IDLE or a failure state it starts a stream; from LOADING or PLAYING
     * it stops it. The automatic retry relies on the failure branch, because it calls this with
     * restart false while the state is still UNKNOWN or GEO_BLOCKED.
     */
    override fun updatePlayback(restart: Boolean) {
        // decide what to do based on current state, then optionally delegate start to startPlayback()
        val ps = playbackManager.playbackState.value ?: PlaybackState.IDLE
        when (ps) {
            PlaybackState.IDLE, PlaybackState.UNKNOWN, PlaybackState.GEO_BLOCKED -> {
                startPlayback()
            }
            PlaybackState.LOADING, PlaybackState.PLAYING -> {
                // Stop the current stream
                StreamService.stopStream(this)
                // With restart false this works as a stop. With true it restarts after retryDelayMs.
                if (restart) {
                    // restart after a short delay
                    mainHandler.postDelayed({ startPlayback() }, retryDelayMs)
                }
            }
        }
    }

    override fun onIntentReceived(intent: Intent) {}

    override fun onPipStopped() {
    }

    override fun enterPip() {
        pipController.enter()
    }

    /**
     * Returns false when there is no manager, that is before onCreate assigns one and after
     * onDestroy clears it.
     */
    fun isCastConnected(): Boolean {
        val manager = castManager
        return manager != null && manager.isCastConnected()
    }

    /**
     * Returns without effect when there is no stream URL, no cast session or no remote client. The
     * callback is registered before load. On the first status update it opens the expanded
     * controls, unregisters itself and notifies streamController.
     */
    fun castCurrentStation(autoPlay: Boolean) {
        val mediaUrl = appContainer.playbackTracker().currentStreamUrl() ?: return
        val castSession = castManager?.getCastSession() ?: return

        val remoteMediaClient = castSession.remoteMediaClient ?: return

        remoteMediaClient
            .registerCallback(object : RemoteMediaClient.Callback() {
                override fun onStatusUpdated() {
                    startActivity(Intent(this@MainSideMenuActivity, ExpandedControlsActivity::class.java))
                    // Unregister this callback so it runs only once
                    remoteMediaClient.unregisterCallback(this)
                    streamController.onCastStarted()
                }
            })

        // Media info is built from the current radio and the tracker's stream URL; if
        // buildMediaInfo yields null, nothing is loaded.
        val current = viewModel.currentRadio.value ?: return
        mediaUrl.let {
            castManager?.buildMediaInfo(current, it)?.let { mediaInfo ->
                val playOptions = MediaLoadRequestData.Builder()
                    .setMediaInfo(mediaInfo)
                    .setAutoplay(autoPlay)
                    .build()

                remoteMediaClient.load(playOptions)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On return from the request with code 234, the navigator moves back to position 0.
        if (requestCode == 234) {
            navigator().usePosition(0, true)
        }
    }

    override fun onFragmentChanged(fragment: Fragment) {
        // Free rotation for the fullscreen fragment, portrait for everything else
        requestedOrientation = if (fragment is MainVideoFragment) {
            ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
}
