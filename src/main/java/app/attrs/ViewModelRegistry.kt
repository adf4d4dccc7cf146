package app.attrs

import android.annotation.SuppressLint
import android.content.Context
import androidx.fragment.app.Fragment
import app.video.VideoPlaybackController
import com.garbeno.domain.data.GeoblockingRepository

/**
 * init stores the application context rather than the passed context, so this static field never
 * holds an Activity.
 */
@SuppressLint("StaticFieldLeak")
object ViewModelRegistry {

    private lateinit var appContext: Context
    private lateinit var videoTracker: PlaybackCallback
    private lateinit var geoblockingRepository: GeoblockingRepository

    // One controller per fragment class, created on first request
    private val viewModels = LinkedHashMap<String, VideoPlaybackController>()

    @JvmStatic
    fun init(
        context: Context,
        videoTracker: PlaybackCallback,
        geoblockingRepo: GeoblockingRepository
    ) {
        appContext = context.applicationContext
        this.videoTracker = videoTracker
        geoblockingRepository = geoblockingRepo
    }

    fun forFragment(fragment: Fragment): VideoPlaybackController {
        // All instances of one fragment class share one controller until clearAll.
        val key = fragment::class.java.name  // stable key for the fragment class
        return obtain(key)
    }

    /**
     * Calling this before init throws, because the lateinit fields are still unset.
     */
    private fun obtain(key: String): VideoPlaybackController {
        val existing = viewModels[key]
        if (existing != null) return existing

        val vm = VideoPlaybackController(
            context = appContext,
            callback = videoTracker,
            geoblockingRepository = geoblockingRepository
        )

        viewModels[key] = vm
        return vm
    }

    fun clearAll() {
        // Players are released before the map is emptied; the next request then builds a fresh
        // controller.
        viewModels.values.forEach { it.releasePlayer() }
        viewModels.clear()
    }
}
