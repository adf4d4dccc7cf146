package com.garbeno.abssstations.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The way to the main screen as the app takes it: the launcher's splash, which imports the radios. */
object MainScreenStart {

    /** Runs the splash and returns the intent it opens the main screen with. */
    fun splashIntent(): Intent {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splashClass = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val splash = Robolectric.buildActivity(splashClass, launch).setup().get()
        return waitFor { shadowOf(splash).nextStartedActivity }
    }

    /** Room and Retrofit work on real threads: idle the main looper until [value] gives something. */
    fun <T> waitFor(value: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }
}
