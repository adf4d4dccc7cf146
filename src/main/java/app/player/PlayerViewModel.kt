package app.player

import androidx.lifecycle.ViewModel
import app.attrs.PlaybackCallback
import com.garbeno.domain.data.RadiosRepository

/** The player screen's view model; ViewModelFactory makes it with the container's services. */
class PlayerViewModel(
    val repository: RadiosRepository,
    val videoTracker: PlaybackCallback,
) : ViewModel()
