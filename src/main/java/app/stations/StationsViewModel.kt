/*
 * Turns radios into display stations and exposes them as a UI state sorted by radio id. setRadios
 * rebuilds the whole list, and refreshPlayingState only recomputes the playing flags from
 * PlaybackTracker. Both write the same _stations flow, which uiState maps and shares while
 * subscribed. Sharing stops 5 s after the last subscriber leaves.
 */
package app.stations

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garbeno.abssstations.ui.component.Station
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import model.Radio
import model.Stream
import app.playback.PlaybackState
import app.playback.PlaybackTracker

class StationsViewModel(
    private val playbackTracker: PlaybackTracker,
) : ViewModel() {

    private val _stations = MutableStateFlow<List<Station>>(emptyList())

    val uiState: StateFlow<StationsUiState> = _stations
        .transformLatest { stations ->
            emit(StationsUiState(stations.sortedWith(compareBy { it.radioId })))
        }
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000),
            StationsUiState(emptyList())
        )

    /**
     * A radio yields zero, one or two stations: an audio entry if it has an audio stream, and a
     * video entry carrying the stream URL if it has a video_station stream.
     */
    private fun buildStations(radio: Radio): List<Station> {
        val list = mutableListOf<Station>()
        radio.findStream(true, Stream.Type.audio)?.let {
            list.add(Station(radio.id, Station.Type.audio, radio.name, isStationPlaying(radio.id)))
        }
        radio.findStream(true, Stream.Type.video_station)?.let {
            list.add(Station(radio.id, Station.Type.video, radio.name, isStationPlaying(radio.id), it.url))
        }
        return list
    }

    /**
     * A station counts as playing only if it is the tracker's current radio and the state is
     * PLAYING, so a paused current radio shows false.
     */
    private fun isStationPlaying(radioId: Long): Boolean {
        return playbackTracker.currentRadioId == radioId &&
               playbackTracker.playbackState.value == PlaybackState.PLAYING
    }

    fun setRadios(radios: List<Radio>) {
        val list = mutableListOf<Station>()
        for (radio in radios) {
            list += buildStations(radio)
        }
        _stations.value = list
    }

    fun refreshPlayingState() {
        // Type, name, URL and order are kept; only the playing flag is recomputed for each
        // station.
        _stations.value = _stations.value.map { station ->
            Station(
                station.radioId,
                station.type,
                station.name,
                isStationPlaying(station.radioId),
                station.videoUrl
            )
        }
    }
}
