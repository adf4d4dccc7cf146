package app.attrs

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.info.InfoViewModel
import app.player.PlayerViewModel
import app.stations.StationsViewModel

class ViewModelFactory(private val serviceLocator: AppContainer) : ViewModelProvider.NewInstanceFactory() {

    /**
     * Branches are tried in order. A supertype such as ViewModel itself matches the first branch
     * and yields an InfoViewModel.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val vm = when {
            modelClass.isAssignableFrom(InfoViewModel::class.java) -> {
                InfoViewModel(
                    repository = serviceLocator.radiosRepository(),
                    videoTracker = serviceLocator.videoTracker()
                )
            }

            modelClass.isAssignableFrom(StationsViewModel::class.java) -> {
                StationsViewModel(
                    playbackTracker = serviceLocator.playbackTracker()
                )
            }

            modelClass.isAssignableFrom(PlayerViewModel::class.java) -> {
                PlayerViewModel(
                    repository = serviceLocator.radiosRepository(),
                    videoTracker = serviceLocator.videoTracker()
                )
            }
            else ->
                throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }

        // Each branch builds a class that modelClass is assignable from, so vm is a T.
        @Suppress("UNCHECKED_CAST")
        return vm as T
    }
}
