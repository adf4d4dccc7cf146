/*
 * Keeps the minimum SDK for video and passes controller creation and release on to
 * ViewModelRegistry.
 */
package app.core

import android.content.Context
import android.os.Build
import androidx.fragment.app.Fragment
import app.attrs.ViewModelRegistry
import app.video.VideoPlaybackController

/**
 * The app-wide video side: hands each video screen its controller (one per screen class, kept by
 * ViewModelRegistry) and releases them all when the app ends.
 */
object VideoController {

    /**
     * Stays 0 until initialize runs, so until then isSupported is true on every device.
     */
    private var minSdk = 0

    /** Video decoding needs MediaCodec, so video is offered from [minSdk] up. */
    fun initialize(context: Context, minSdk: Int) {
        this.minSdk = minSdk
    }

    val isSupported: Boolean get() = Build.VERSION.SDK_INT >= minSdk

    fun create(fragment: Fragment): VideoPlaybackController = ViewModelRegistry.forFragment(fragment)

    fun release() {
        // Drops the controllers of all screens at once, not just one.
        ViewModelRegistry.clearAll()
    }
}
