/*
 * Launches the app to the main screen and checks the side menu's entries and that the home
 * subtitle comes from the server.
 */
package com.garbeno.abssstations

import android.widget.TextView
import androidx.core.view.children
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.abss.RadioKissFM.R
import testing.MainScreenTest

@RunWith(RobolectricTestRunner::class)
class AppStartTest : MainScreenTest() {

    @Test
    fun launcherReachesTheMainScreenWithTheRadiosMenu() {
        launchMain()
        // Reads every child of the side menu as a TextView, in display order.
        val entries = main.sideNavView!!.children.map { (it as TextView).text.toString() }.toList()
        assertEquals(listOf("Home", "Stations", "Info", "More", "Video", "Site", "Facebook"), entries)
        // The subtitle arrives asynchronously, so the test waits until it shows.
        until { main.findViewById<TextView>(R.id.homeSubtitle)?.text?.toString() == "Live from the server" }
    }
}
