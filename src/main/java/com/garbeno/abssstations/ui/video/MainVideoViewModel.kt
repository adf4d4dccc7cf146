/*
 * Loads one radio by id from the repository when the ViewModel is created and exposes it as
 * read-only LiveData. The Factory supplies the id and repository because the constructor needs
 * them. playbackStarted is stored here for the fragment so it survives configuration changes.
 */
package com.garbeno.abssstations.ui.video

import model.Radio
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garbeno.domain.data.RadiosRepository
import kotlinx.coroutines.launch

class MainVideoViewModel(
    private val radioId: Long?,
    private val repository: RadiosRepository
) : ViewModel() {

    class Factory(
        private val radioId: Long?,
        private val radiosRepository: RadiosRepository
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Only MainVideoViewModel or one of its supertypes can be built; any other class
            // throws.
            if (modelClass.isAssignableFrom(MainVideoViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return MainVideoViewModel(radioId, radiosRepository) as T
            }
            throw IllegalArgumentException("Unable to construct Main view model")
        }
    }

    private val liveData = MutableLiveData<Radio?>()

    val radioLiveData: LiveData<Radio?> get() = liveData

    /**
     * Set by the fragment after its one retry and used to choose the selectStream argument.
     */
    var playbackStarted = false

    init {
        loadRadio()
    }

    private fun loadRadio() {
        // A null id leaves the LiveData without any value, so its observers are never called.
        if (radioId == null) {
            return
        }

        viewModelScope.launch {
            val radioResult = repository.findById(radioId, false)
            // A failed lookup becomes null, which the fragment treats as a stop for a radio
            // target.
            liveData.value = radioResult.getOrNull()
        }
    }
}
