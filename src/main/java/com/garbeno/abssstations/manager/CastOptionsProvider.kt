/*
 * Supplies the Cast framework's options: casting targets the default media receiver, and the
 * framework's expanded controller is ExpandedControlsActivity, passed by class name.
 */
package com.garbeno.abssstations.manager

import android.content.Context
import com.garbeno.abssstations.ui.main.ExpandedControlsActivity
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions

/** Cast options named in the manifest: the default media receiver and our expanded controller. */
class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {
        val mediaOptions = CastMediaOptions.Builder()
            .setExpandedControllerActivityClassName(ExpandedControlsActivity::class.java.name)
            .build()
        return CastOptions.Builder()
            .setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
            .setCastMediaOptions(mediaOptions)
            .build()
    }

    /**
     * Null adds no session types beyond the framework's own Cast sessions.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? = null
}
