/*
 * Shows a Compose list of stations and acts on taps, either opening a video URL or selecting and
 * playing a radio. The activity-scoped MainViewModel's radios are copied into the fragment's own
 * StationsViewModel while the view is at least STARTED. Each playback-state change makes that view
 * model recompute its playing flags, so the list follows playback without new radio data. Screen
 * views are logged on resume, except in picture-in-picture mode.
 */
package app.stations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.attrs.AppContainer
import base.BaseFragment
import com.garbeno.abssstations.ui.component.Station
import com.garbeno.abssstations.ui.main.MainViewModel
import kotlinx.coroutines.launch
import androidx.compose.foundation.lazy.rememberLazyListState
import util.PipUtils

class StationsFragment : BaseFragment() {

    private val stationsViewModel: StationsViewModel by viewModels { PipUtils.viewModelFactory() }
    private val mainViewModel: MainViewModel by activityViewModels()
    private val tracker = AppContainer.tracker()

    override fun onResume() {
        super.onResume()
        // In picture-in-picture mode the screen view is not logged.
        if (!PipUtils.isInPipMode(this)) {
            tracker.logScreen("Stations", StationsFragment::class.java.simpleName)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts when it reaches
            // STARTED again, so the list is not updated in the background.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                mainViewModel.radios.collect { list ->
                    stationsViewModel.setRadios(list)
                }
            }
        }

        // Refresh the playing flags whenever the playback state changes
        AppContainer.playbackTracker().playbackState.observe(viewLifecycleOwner) {
            // The observed value is ignored; each change just triggers a recompute against the
            // tracker's current state.
            stationsViewModel.refreshPlayingState()
        }

        return ComposeView(requireContext()).apply {
            // The composition is disposed together with the fragment's view lifecycle, so it does
            // not outlive a destroyed view while the fragment is kept.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val listState = rememberLazyListState()
                StationsScreen(
                    stationsViewModel,
                    { station -> onStationClick(station) },
                    listState
                )
            }
        }
    }

    private fun onStationClick(station: Station) {
        // A video station with a null videoUrl does nothing. Any other station is always selected,
        // and playback starts only if that station is not already the one playing.
        if (station.type == Station.Type.video) {
            station.videoUrl?.let { PipUtils.mainActivity(this).navigator().play(it) }
        } else {
            mainViewModel.selectRadio(station.radioId)
            if (isNotCurrentStation(station)) {
                mainViewModel.startPlayback()
            }
        }
    }

    private fun isNotCurrentStation(station: Station): Boolean {
        // Returns false only when the station is flagged playing and matches the current radio.
        // For example, station 7 playing with current radio 7 gives false, so nothing restarts;
        // with current radio 3 or null it gives true.
        return if (station.isPlaying) {
            val currentRadio = mainViewModel.currentRadio.value
            currentRadio == null || station.radioId != currentRadio.id
        } else {
            true
        }
    }

    companion object {
        fun create(): StationsFragment = StationsFragment()
    }
}
