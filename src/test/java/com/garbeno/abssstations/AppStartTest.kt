package com.garbeno.abssstations

import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.garbeno.abssstations.ui.SplashScreenActivity
import com.garbeno.abssstations.ui.main.MainSideMenuActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.StubServer

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherOpensTheMainScreen() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, launch).setup().get()
        var next: Intent? = null
        repeat(200) {
            if (next == null) {
                shadowOf(Looper.getMainLooper()).idle()
                next = shadowOf(splash).nextStartedActivity
                if (next == null) Thread.sleep(50)
            }
        }
        assertEquals(MainSideMenuActivity::class.java.name, next!!.component!!.className)
        val main = Robolectric.buildActivity(MainSideMenuActivity::class.java, next).setup().get()
        repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        println("TITLE " + main.title)
    }

    companion object {
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StubServer()
            System.setProperty("radio.server.url", server.url)
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.close()
        }
    }
}
