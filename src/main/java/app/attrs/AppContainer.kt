/*
 * Keeps one set of app services in lateinit fields that setup fills, and hands them out through
 * accessors. Every accessor except castManager and viewModelRegistry throws until setup has run.
 * setup points the API client at a server, then builds the radio repository, playback tracker and
 * stream controller. It then wires screen and video tracking through one forwarder whose events
 * end up as lines in the Crashlytics log. Last, it initialises the view-model registry with the
 * video tracker.
 */
package app.attrs

import android.annotation.SuppressLint
import android.content.Context
import app.analytics.AnalyticsEventForwarder
import app.analytics.BreadcrumbAnalyticsListener
import app.analytics.ScreenTracker
import app.analytics.VideoTracker
import app.connector.AnalyticsBridge
import app.core.VideoController
import app.playback.PlaybackTracker
import app.playback.StreamController
import com.garbeno.abssstations.manager.CastManager
import com.garbeno.domain.data.DefaultRadiosRepository
import com.garbeno.domain.data.GeoblockingRepository
import com.garbeno.domain.data.RadiosRepository
import com.garbeno.domain.data.remote.APIUtils
import com.garbeno.domain.data.remote.RadiosApi
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import model.Radio
import pt.abss.RadioKissFM.R

/** The app's services, made once at launch by setup. */
@SuppressLint("StaticFieldLeak")
object AppContainer {

    private lateinit var repository: RadiosRepository
    private lateinit var playback: PlaybackTracker
    private lateinit var stream: StreamController
    private lateinit var screenTracker: ScreenTracker
    private lateinit var videoPlaybackTracker: VideoTracker
    private lateinit var video: VideoController
    /**
     * Built with the object rather than in setup, so it exists even before setup runs.
     */
    private val cast = CastManager()

    fun setup(context: Context, uniqueId: String, videoController: VideoController) {
        // The server's address is a setting; the system property points runs and tests elsewhere.
        APIUtils.baseUrl = System.getProperty("radio.server.url") ?: context.getString(R.string.server_url)
        // The app id is an integer resource, widened to Long for the repository.
        repository = DefaultRadiosRepository.createRepository(context.resources.getInteger(R.integer.app_id).toLong(), context)
        playback = PlaybackTracker()
        stream = StreamController(context)
        video = videoController

        // Analytics events go through the forwarder to the breadcrumb listener, which writes them
        // into the crash log. Firebase's init provider has usually set it up already; this returns
        // that app then.
        FirebaseApp.initializeApp(context)
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.setUserId(uniqueId)
        val listener = BreadcrumbAnalyticsListener()
        listener.setSink { crashlytics.log(it) }
        // The bridge drops the origin argument, so the listener gets only the event name and
        // params.
        val sink = AnalyticsEventForwarder(AnalyticsBridge { _, name, params -> listener.onEvent(name, params) })
        screenTracker = ScreenTracker(sink)
        videoPlaybackTracker = VideoTracker(sink)

        // Must follow the trackers' creation, since it is handed the video tracker; it also gets a
        // geoblocking repository over a new API client.
        ViewModelRegistry.init(context, videoPlaybackTracker, GeoblockingRepository(RadiosApi.create()))
    }

    fun radiosRepository(): RadiosRepository = repository

    fun tracker(): ScreenTracker = screenTracker

    fun videoTracker(): PlaybackCallback = videoPlaybackTracker

    fun playbackTracker(): PlaybackTracker = playback

    /** The radio that plays, for StreamService's notification. */
    val currentRadio: Radio? get() = playback.currentRadio

    fun streamController(): StreamController = stream

    /**
     * Reads the VideoController passed to setup, the same instance on every call.
     */
    val videoControllerFactory: VideoController get() = video

    fun viewModelRegistry(): ViewModelRegistry = ViewModelRegistry

    fun castManager(): CastManager = cast
}
