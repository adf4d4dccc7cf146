/*
 * Hosts the side-menu screen and ties navigation, the view model and stream playback together. A
 * broadcast receiver turns integer codes into PlaybackState values on the shared tracker. The
 * activity observes that state to update the top bar, and drives one retry with the flag set
 * before it shows an error dialog. The view model supplies menu entries, page destinations, the
 * current radio and play requests. Delayed starts and retries are queued on one main-thread
 * handler.
 */
package com.garbeno.abssstations.ui.main

import model.MenuEntry
import com.garbeno.domain.model.Destination
import model.Stream
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.attrs.AppContainer
import app.playback.PlaybackNotifier
import app.playback.PlaybackState
import com.garbeno.abssstations.service.StreamService
import com.garbeno.abssstations.view.HomeHost
import app.bindings.ActivitySideMenuBinding
import navigation.SideMenuHost
import navigation.NavItem
import navigation.SideNav
import kotlinx.coroutines.launch
import ui.home.HomeFragment
import base.BaseNavActivity
import pt.abss.RadioKissFM.R
import util.AppDefaults
import util.DialogHelper
import util.NetworkUtils
import logging.Logger
import com.garbeno.abssstations.view.TopBarLabelsPresenter

/**
 * Entry point that hosts the home fragment, navigation drawer and the topbar.
 * Owns playback state retry coordination.
 */
class MainActivity : BaseNavActivity(), HomeHost, SideMenuHost {

    companion object

    private lateinit var binding: ActivitySideMenuBinding
    private lateinit var viewModel: MainViewModel
    private val playback = AppContainer.playbackTracker()
    /**
     * Codes 0 to 3 map to states. Any other value is ignored, including the -1 default used when
     * the extra is absent.
     */
    private val playbackReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.getIntExtra("key_playback", -1)) {
                0 -> playback.setPlaybackState(PlaybackState.IDLE)
                1 -> playback.setPlaybackState(PlaybackState.LOADING)
                2 -> playback.setPlaybackState(PlaybackState.PLAYING)
                3 -> playback.setPlaybackState(PlaybackState.UNKNOWN)
                else -> { }
            }
        }
    }

    /**
     * Starts at the default, then is replaced by the saved value in onCreate and by each
     * currentRadio emission.
     */
    private var currentRadioId: Long = AppDefaults.defaultRadioId()
    // Every delayed retry and restart goes through this handler, so onDestroy can drop them.
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, layoutResource())
        binding.setLifecycleOwner(this)
        PlaybackNotifier.createNotificationChannel(applicationContext)
        // Paired with unregisterReceiver in onDestroy, so each created activity registers exactly
        // once.
        registerReceiver(playbackReceiver, IntentFilter("com.garbeno.abssstations.UPDATES_KISS_FM"))
        initNavigation()
        // initNavigation must run first so the navigator is bound to the drawer before it restores
        // or shows a page.
        navigator().attach(this)
        if (savedInstanceState != null) {
            currentRadioId = savedInstanceState.getLong("current_radio_id", AppDefaults.defaultRadioId())
            val index = savedInstanceState.getInt("current_frag_index", 0)
            navigator().restoreIndex(index)
        } else {
            navigator().showDefault()
        }
        // Created after the radio id is restored so the factory receives it. On recreation
        // ViewModelProvider hands back the existing instance instead.
        initViewModel(currentRadioId)
        binding.viewModel = viewModel
        binding.host = this
        // The current value is applied at once so the drawer has items before the collector below
        // delivers, which happens only while STARTED.
        val snapshot = viewModel.menuItems().value
        navigator().setItems(snapshot)
        populateNavItems(snapshot)
        lifecycleScope.launch {
            // Collection stops when the activity drops below STARTED and starts again on return,
            // so the drawer is not updated in the background.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.menuItems().collect {
                    navigator().setItems(it)
                    populateNavItems(it)
                }
            }
        }
        viewModel.pageEvents().observe(this) { openPage(it) }
        viewModel.currentRadio.observe(this) { radio ->
            StreamService.stopStream(this)
            // The retry flag and the saved state name the radio that plays.
            currentRadioId = radio.id
            binding.topBar?.setPresenter(TopBarLabelsPresenter(radio))
        }
        // Only true requests schedule work: after 400 ms playback is toggled with restart, then
        // the view model is told it started.
        viewModel.playRequests().observe(this) { requested ->
            if (requested) handler.postDelayed({
                updatePlayback(true)
                viewModel.onPlaybackStarted()
            }, 400L)
        }
        playback.playbackState.observe(this) { updatePlaybackState(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.debug("MainActivity - onDestroy")
        unregisterReceiver(playbackReceiver)
        // Pending retries and restarts are dropped here so none runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null)
        StreamService.stopStream(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result for request code 234 sends the navigator back to position 0.
        if (requestCode == 234) navigator().usePosition(0, true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("current_radio_id", currentRadioId)
        // Read back in onCreate through restoreIndex.
        outState.putInt("current_frag_index", navigator().currentIndex())
    }

    override fun onStreamUrl(url: String) {
        StreamService.stopStream(this)
    }

    override fun initNavigation() {
        super.initNavigation()
        navigator().bind(navigationView())
        binding.navigationView.setListener(navigator())
    }

    override fun onNavigationReady() {}

    fun navigationView(): SideNav? = binding.navigationView

    /**
     * Acts as a toggle. Idle-like states start playback, active states stop it, and restart queues
     * a fresh start 300 ms later. Any other state does nothing.
     */
    override fun updatePlayback(restart: Boolean) {
        val state = playback.playbackState.value ?: PlaybackState.IDLE
        when (state) {
            PlaybackState.UNKNOWN, PlaybackState.GEO_BLOCKED, PlaybackState.IDLE -> startPlayback()
            // With restart false this only stops the stream and does not restart it.
            PlaybackState.PLAYING, PlaybackState.LOADING -> {
                StreamService.stopStream(this)
                if (restart) handler.postDelayed({ startPlayback() }, 300L)
            }
            else -> {}
        }
    }

    private fun initViewModel(radioId: Long) {
        val factory = MainViewModel.Factory(radioId, AppContainer)
        viewModel = ViewModelProvider(this, factory).get(MainViewModel::class.java)
    }

    private fun openPage(destination: Destination) {
        navigator().open(destination)
    }

    override fun onFragmentChanged(fragment: Fragment) {
        // Only the home fragment may follow the sensor; every other fragment is locked to
        // portrait.
        val orientation = if (fragment is HomeFragment) ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        requestedOrientation = orientation
    }

    override fun onIntentReceived(intent: Intent) {
    }

    /**
     * Example for radio 5: the first UNKNOWN finds no retry flag. After 350 ms it sets the flag
     * and calls updatePlayback(false). Because the state is still UNKNOWN, that starts playback
     * with findStream given false. A second UNKNOWN finds the flag, clears it and shows the error
     * dialog, so at most one retry happens per failure.
     */
    private fun updatePlaybackState(state: PlaybackState) {
        binding.topBar?.setPlaybackState(state)
        when (state) {
            PlaybackState.UNKNOWN -> {
                if (!playback.isRetrying(currentRadioId)) {
                    handler.postDelayed({ playback.setRetrying(currentRadioId, true); updatePlayback(false) }, 350L)
                } else {
                    playback.setRetrying(currentRadioId, false)
                    DialogHelper.show(
                        this,
                        "",
                        getString(R.string.something_went_wrong_string),
                        getString(android.R.string.ok),
                        true,
                        null
                    )
                }
            }
            else -> {}
        }
    }

    private fun populateNavItems(items: List<MenuEntry>?) {
        // A null list yields an empty drawer. The current index is then reselected so the
        // highlight survives a refresh.
        val navItems = ArrayList<NavItem>()
        items?.forEach { category ->
            navItems.add(NavItem(category.title, category.icon()))
        }
        navigationView()?.setNavItems(navItems)
        navigationView()?.select(navigator().currentIndex(), false)
    }

    private fun startPlayback() {
        // Offline, only a dialog is shown and the stream service is not touched.
        if (!NetworkUtils.isOnline(applicationContext)) {
            DialogHelper.show(
                this,
                "",
                texts().noInternetMessage,
                getString(android.R.string.ok),
                true,
                null
            )
            return
        }
        val radio = playback.currentRadio
        val useLowerQuality = radio != null && playback.isRetrying(radio.id)
        // Returns silently when there is no current radio or no audio stream matches, so nothing
        // starts.
        val stream = radio?.findStream(!useLowerQuality, Stream.Type.audio)?.url ?: return
        StreamService.startStream(this, stream)
    }
}
