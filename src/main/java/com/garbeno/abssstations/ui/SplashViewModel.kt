package com.garbeno.abssstations.ui

import android.content.SharedPreferences
import android.content.res.AssetManager
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import model.Radio
import com.garbeno.domain.data.RadiosRepository
import kotlinx.coroutines.launch

/**
 * Imports bundled assets on first run, optionally refreshes, then signals loaded.
 */
class SplashViewModel(private val repository: RadiosRepository, private val prefs: SharedPreferences) : ViewModel() {

    private val alreadyOpenedKey = "already_opened"
    private val loaded: MutableLiveData<Boolean> = MutableLiveData()
    private var radios: List<Radio>? = null
    private var started = false

    fun setRadios(radios: List<Radio>?) {
        this.radios = radios
    }

    fun getLoaded(): LiveData<Boolean> {
        return loaded
    }

    fun updateData(assets: AssetManager, refreshFromServer: Boolean) {
        // A recreated screen (rotation) finds the load already running or done and starts none.
        if (started) return
        started = true
        viewModelScope.launch {
            try {
                // The flag is written only after a successful insert, so failed or null asset data
                // is retried on a later launch.
                val alreadyOpened = prefs.getBoolean(alreadyOpenedKey, false)
                if(!alreadyOpened) {
                    val data = repository.loadFromAssets(assets)
                    if(data.isSuccess) {
                        data.getOrNull()?.let { repository.insert(*it.toTypedArray())
                            prefs.edit().putBoolean(alreadyOpenedKey, true).apply()
                        }
                    }
                }
            } catch (error: Exception) {
                Log.e("SplashViewModel", "UpdateData Failed. Error loading data from assets file")
            }
            // Separate try, so an asset failure does not prevent the refresh.
            try {
                if(refreshFromServer) {
                    val data = repository.refreshAll()
                    if(data.isSuccess) {
                        // On failure the previous radios value is kept.
                        setRadios(data.getOrNull())
                    }
                }
            } catch (error: Exception) {
                Log.e("SplashViewModel", "UpdateData Failed. Error fetching data from webserver and storing it locally")
            }
            // Set after both steps whether or not they failed, so the observer can move on.
            // viewModelScope runs on the main thread, so assigning value is allowed.
            loaded.value = true
        }
    }

    class SplashViewModelFactory(private val repository: RadiosRepository, private val prefs: SharedPreferences) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(SplashViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return SplashViewModel(repository, prefs) as T
            }
            throw IllegalArgumentException("Unable to construct splash view model")
        }
    }
}
