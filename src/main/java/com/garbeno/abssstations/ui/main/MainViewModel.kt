/*
 * Holds the main screen's state: the selected radio with its menu, the list of all radios, a
 * pending play request, page events and the playback source. Construction starts loading all
 * radios and the given radio on viewModelScope; selectRadio later replaces the current radio and
 * menu and points PlaybackTracker at the same radio. homeContent emits only once a radio is set,
 * and defaults reads the radio count and name as they stand. Factory lets the framework pass the
 * starting radio id and the AppContainer.
 */
package com.garbeno.abssstations.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.attrs.AppContainer
import com.garbeno.domain.model.Destination
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import model.HomeContent
import model.MenuEntry
import model.Radio
import playback.PlaybackSource

/**
 * The main screen's radio (the one the top bar, the pages and playback use), its menu, the app's
 * radios, and the requests to start playback.
 */
class MainViewModel(radioId: Long, container: AppContainer) : ViewModel() {

    private val repository = container.radiosRepository()
    private val playbackTracker = container.playbackTracker()

    /**
     * Empty until the first lookup succeeds, so observers of currentRadio get nothing before then.
     */
    private val radioData = MutableLiveData<Radio>()
    private val menu = MutableStateFlow<List<MenuEntry>>(emptyList())
    private val allRadios = MutableStateFlow<List<Radio>>(emptyList())
    private val playRequested = MutableLiveData(false)
    private val pages = MutableLiveData<Destination>()
    private val source = MutableLiveData(PlaybackSource.LOCAL)

    val radios: StateFlow<List<Radio>> get() = allRadios
    val currentRadio: LiveData<Radio> get() = radioData

    init {
        viewModelScope.launch {
            // A failed lookup leaves the list empty; neither load waits for the other, so either
            // may finish first.
            repository.findAll(false).getOrNull()?.let { allRadios.value = it }
        }
        selectRadio(radioId)
    }

    fun menuItems(): StateFlow<List<MenuEntry>> = menu

    /** Pages asked for by something other than the menu; nothing here asks yet. */
    fun pageEvents(): LiveData<Destination> = pages

    /** True while a start of playback is asked for and not yet handled. */
    fun playRequests(): LiveData<Boolean> = playRequested

    fun playbackSource(): MutableLiveData<PlaybackSource> = source

    // Again when the radio list arrives: the home header counts the radios (defaults()).
    fun homeContent(): LiveData<HomeContent> = radioData.asFlow().combine(allRadios) { radio, _ -> radio.home }.asLiveData()

    /**
     * Reads the current values once, e.g. 0 and "" before anything has loaded.
     */
    fun defaults(): Defaults = Defaults(allRadios.value.size, radioData.value?.name.orEmpty())

    fun selectRadio(radioId: Long) {
        viewModelScope.launch {
            // The tracker is set before radioData, so observers woken by the new radio already
            // find it in the tracker; a failed lookup keeps the previous radio and menu.
            repository.findById(radioId, false).getOrNull()?.let { radio ->
                playbackTracker.currentRadio = radio
                radioData.value = radio
                menu.value = radio.menu
            }
        }
    }

    fun startPlayback() {
        // Stays true until onPlaybackStarted resets it, so an observer that attaches later still
        // sees the request.
        playRequested.value = true
    }

    fun onPlaybackStarted() {
        playRequested.value = false
    }

    /** What the home page shows before, or instead of, the radio's own texts. */
    class Defaults(private val itemCount: Int, private val title: String) {
        fun itemCount(): Int = itemCount
        fun title(): String = title
        fun subtitle(): String = ""
    }

    class Factory(private val radioId: Long, private val container: AppContainer) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // isAssignableFrom also accepts supertypes such as ViewModel itself; any other class
            // reaches the throw.
            if (modelClass.isAssignableFrom(MainViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return MainViewModel(radioId, container) as T
            }
            throw IllegalArgumentException("Unable to construct Main view model")
        }
    }
}
