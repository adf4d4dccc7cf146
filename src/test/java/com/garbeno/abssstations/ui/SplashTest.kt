/*
 * Runs the splash screen from the launcher intent and checks which radios end up stored. With a
 * StubServer it stores the server's list, and an offline second run keeps that list and the device
 * id. With a server port nothing listens on, it stores the radios bundled in the assets. runSplash
 * waits until the splash has started the next activity and is finishing. storedSubtitle reads a
 * radio back through the app's repository, and prefs reads the flags the splash writes.
 */
package com.garbeno.abssstations.ui

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import app.attrs.AppContainer
import com.garbeno.abssstations.ui.main.MainSideMenuActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.StubServer
import testing.waitFor
import java.net.ServerSocket

/** Runs the splash from the launcher intent until it opens the next screen; returns that intent. */
private fun runSplash(): Intent {
    val app = RuntimeEnvironment.getApplication()
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, launch).setup().get()
    // Polls until the splash has started an activity; the recorded intent is what the tests check.
    val next = waitFor { shadowOf(splash).nextStartedActivity }
    assertTrue(splash.isFinishing)
    return next
}

private fun storedSubtitle(id: Long) =
    runBlocking { AppContainer.radiosRepository().findById(id, true) }.getOrThrow().home.subtitle

/**
 * The "abss" preferences file holds the first-run flag and the device id the splash writes.
 */
private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("abss", Context.MODE_PRIVATE)

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    @Test
    fun firstRunStoresTheServersRadiosAndASecondRunImportsNothing() {
        assertEquals(MainSideMenuActivity::class.java.name, runSplash().component!!.className)
        assertEquals("Live from the server", storedSubtitle(1))
        assertTrue(prefs().getBoolean("already_opened", false))
        // The id from the first run is compared after the relaunch.
        val id = prefs().getString("unique_id", null)!!

        // Relaunch offline: the id is kept, and the asset (other subtitles) is not imported again.
        val app = RuntimeEnvironment.getApplication()
        // Runs the application's startup again on the same storage, as a relaunch would.
        app.onCreate()
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(MainSideMenuActivity::class.java.name, runSplash().component!!.className)
        assertEquals("Live from the server", storedSubtitle(1))
        assertEquals(id, prefs().getString("unique_id", null))
    }

    companion object {
        @ClassRule @JvmField
        val server = StubServer()
    }
}

@RunWith(RobolectricTestRunner::class)
class SplashOfflineServerTest {

    @Test
    fun withTheServerDownTheAssetsRadiosAreStored() {
        assertEquals(MainSideMenuActivity::class.java.name, runSplash().component!!.className)
        assertEquals("Bundled radio list", storedSubtitle(1))
        assertEquals("Bundled rock", storedSubtitle(2))
        assertTrue(prefs().getBoolean("already_opened", false))
    }

    companion object {
        @BeforeClass @JvmStatic
        fun pointAtAClosedPort() {
            // Binding port 0 takes a free port, and use closes the socket again, so connections to
            // that port are refused.
            val port = ServerSocket(0).use { it.localPort }
            // Set before any test of the class runs, so the app is pointed at the closed port from
            // its first request.
            System.setProperty("radio.server.url", "http://localhost:$port/")
        }
    }
}
