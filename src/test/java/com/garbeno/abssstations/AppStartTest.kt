package com.garbeno.abssstations

import android.app.Activity
import android.widget.TextView
import com.garbeno.abssstations.ui.main.MainSideMenuActivity
import navigation.SideNav
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pt.abss.RadioKissFM.R
import testing.StubServer
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherReachesTheMainScreenWithTheRadiosMenu() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splashClass = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val splash = Robolectric.buildActivity(splashClass, launch).setup().get()
        val next = waitFor { shadowOf(splash).nextStartedActivity }
        assertEquals(MainSideMenuActivity::class.java.name, next.component!!.className)

        val main = Robolectric.buildActivity(MainSideMenuActivity::class.java, next).setup().get()
        val menu = main.findViewById<SideNav>(R.id.sideNav)
        waitFor { menu.childCount.takeIf { it > 0 } }
        val entries = (0 until menu.childCount).map { (menu.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("Home", "Stations", "Info", "More", "Video", "Site", "Facebook"), entries)
        assertEquals("Live from the server", main.findViewById<TextView>(R.id.homeSubtitle).text.toString())
    }

    companion object {
        @ClassRule @JvmField
        val server = StubServer()
    }
}
