package com.garbeno.abssstations

import android.content.Context
import android.text.TextUtils
import app.attrs.AppContainer
import app.base.ApplicationSetup
import app.base.BaseApplication
import logging.Logger
import app.core.VideoController
import java.util.UUID

class ARApplication : BaseApplication() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        ApplicationSetup.attach(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Set first so getInstance works for anything started below.
        instance = this

        // Generate and store an unique id for the app instance.
        val sharedPreferences = getSharedPreferences("abss", MODE_PRIVATE)
        var uniqueUI = sharedPreferences.getString("unique_id", null)

        // isEmpty also treats null as empty, so a new id is made on first launch or when the
        // stored value is empty.
        if (TextUtils.isEmpty(uniqueUI)) {
            uniqueUI = UUID.randomUUID().toString()
            sharedPreferences.edit().putString("unique_id", uniqueUI).apply()
        }
        Logger.debug("VideoController", "ARApplication onCreate with uniqueUI: $uniqueUI")
        // Must run before setup, which receives VideoController.
        VideoController.initialize(applicationContext, 16)
        // uniqueUI is non-null here because the empty case was just filled.
        AppContainer.setup(
            context = applicationContext,
            uniqueId = uniqueUI!!,
            videoController = VideoController
        )
    }

    override fun onTerminate() {
        super.onTerminate()
        Logger.debug("VideoController", "ARApplication onTerminate")
        AppContainer.viewModelRegistry().clearAll()
        AppContainer.videoControllerFactory.release()
        AppContainer.castManager().stop()
    }

    companion object {
        private var instance: ARApplication? = null
        /**
         * Throws if called before onCreate has run.
         */
        fun getInstance(): ARApplication {
            return instance!!
        }
    }
}
