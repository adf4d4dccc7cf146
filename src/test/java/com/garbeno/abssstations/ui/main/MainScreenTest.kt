/*
 * Opens the main screens and checks side-menu navigation, the orientation each page asks for,
 * picture-in-picture, restoring after recreation, and the older MainActivity's reaction to a
 * playback broadcast. Each test first calls splashIntent, which prepares what the main screen
 * needs, then uses waitFor until the menu has loaded its entries for the current radio from the
 * StubServer. page reads whichever fragment fills content_frame, null when none does.
 */
package com.garbeno.abssstations.ui.main

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.attrs.AppContainer
import app.info.InfoFragment
import app.stations.StationsFragment
import com.garbeno.abssstations.ui.video.MainVideoFragment
import com.garbeno.domain.model.Destination
import com.google.android.exoplayer2.ui.StyledPlayerView
import model.MenuEntry
import navigation.SideNav
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pt.abss.RadioKissFM.R
import testing.StubServer
import testing.splashIntent
import testing.step
import testing.waitFor
import ui.home.HomeFragment
import ui.more.MoreFragment

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Test
    fun eachKindOfMenuEntryOpensItsPageOrAddress() {
        // setup runs the activity through create, start and resume.
        val main = Robolectric.buildActivity(MainSideMenuActivity::class.java, splashIntent()).setup().get()
        val menu = main.findViewById<SideNav>(R.id.sideNav)
        // The first radio's menu has seven entries once loaded; reading rows earlier would find an
        // empty menu.
        waitFor { menu.childCount.takeIf { it == 7 } }
        assertTrue(page(main) is HomeFragment)

        // waitFor { true } lets the clicked row's pending work run once before the page is read.
        fun choose(row: Int): Fragment? {
            (menu.getChildAt(row) as TextView).performClick()
            waitFor { true }
            return page(main)
        }
        assertTrue(choose(1) is StationsFragment)
        // The stations page locks the screen to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.requestedOrientation)
        assertTrue(choose(2) is InfoFragment)
        assertTrue(choose(3) is MoreFragment)
        // The highlighted row and the navigator's index must agree.
        assertTrue(menu.getChildAt(3).isSelected && main.navigator().currentIndex() == 3)
        val video = choose(4) as MainVideoFragment
        // The video page lets the sensor pick any orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, main.requestedOrientation)

        // Picture-in-picture hides the toolbar, the bottom bar and the player's controls.
        val controls = video.requireView().findViewById<StyledPlayerView>(R.id.playerView)
        // The callback is called directly with an empty Configuration, as the system would on
        // entering picture-in-picture.
        main.onPictureInPictureModeChanged(true, Configuration())
        waitFor { true }
        assertEquals(View.GONE, main.findViewById<View>(R.id.toolbar).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.bottomBar).visibility)
        assertFalse(controls.isControllerFullyVisible)
        main.onPictureInPictureModeChanged(false, Configuration())
        waitFor { true }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.bottomBar).visibility)
        assertTrue(controls.isControllerFullyVisible)

        val web = choose(5) as HomeFragment
        // Polls until the web view has loaded an address ending in /pages/site.html.
        waitFor { shadowOf(web.requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl?.takeIf { it.endsWith("/pages/site.html") } }
        // Row 6 opens an outside address, so the page must stay the web page.
        choose(6)
        assertEquals("https://www.facebook.com/example", shadowOf(main).nextStartedActivity.dataString)
        assertEquals(web, page(main))

        // Entries this radio has no example of: outside addresses, and a destination with no page.
        val outside = listOf(Destination.TWITTER, Destination.YOUTUBE, Destination.EXTERNAL_WEB, Destination.MESSAGE)
        // Replaces the menu with one entry per destination, each pointing at an example address
        // built from its code.
        main.navigator().setItems(outside.mapIndexed { i, d -> MenuEntry(1, i, d.code, d, "https://example.com/${d.code}") })
        outside.forEachIndexed { i, d ->
            main.navigator().usePosition(i, true)
            val opened = shadowOf(main).nextStartedActivity
            // A message destination starts no activity; the others start ACTION_VIEW with their
            // address.
            if (d == Destination.MESSAGE) assertNull(opened)
            else assertEquals(Intent.ACTION_VIEW to "https://example.com/${d.code}", opened.action to opened.dataString)
        }
        waitFor { true }
        assertEquals(web, page(main))
    }

    @Test
    fun recreationKeepsThePageAndTheRadio() {
        val intent = splashIntent()
        val first = Robolectric.buildActivity(MainSideMenuActivity::class.java, intent).setup()
        val menu = first.get().findViewById<SideNav>(R.id.sideNav)
        waitFor { menu.childCount.takeIf { it == 7 } }
        ViewModelProvider(first.get())[MainViewModel::class.java].selectRadio(2)
        // Radio 2's menu has four entries, so the count shows the selection took effect.
        waitFor { menu.childCount.takeIf { it == 4 } }
        (menu.getChildAt(2) as TextView).performClick()
        waitFor { page(first.get()) as? InfoFragment }

        val state = Bundle()
        // The state is saved before tear-down so the bundle holds what the new activity restores.
        first.saveInstanceState(state).pause().stop().destroy()
        // setup(state) hands the bundle to the new activity, which must bring back the page and
        // the menu position.
        val again = Robolectric.buildActivity(MainSideMenuActivity::class.java, intent).setup(state).get()
        assertEquals(2, again.navigator().currentIndex())
        assertTrue(page(again) is InfoFragment)
        // The new activity's view model has to come back to radio 2 as well.
        waitFor { ViewModelProvider(again)[MainViewModel::class.java].currentRadio.value?.takeIf { it.id == 2L } }
    }

    @Test
    fun mainActivityOpensWithItsMenuAndPages() {
        // Called only for what it prepares; the returned intent is not used.
        splashIntent()
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).setup().get()
        val menu = main.findViewById<SideNav>(R.id.navigationView)
        waitFor { menu.childCount.takeIf { it == 7 } }
        assertTrue(page(main) is HomeFragment)
        // MainActivity's home page lets the sensor pick the orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, main.requestedOrientation)
        waitFor { main.findViewById<TextView>(R.id.tvTitle).text.takeIf { it == "Radio Um" } }
        (menu.getChildAt(1) as TextView).performClick()
        waitFor { page(main) as? StationsFragment }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.requestedOrientation)
        // The radio chosen next is the one whose failure sets the retry flag.
        ViewModelProvider(main)[MainViewModel::class.java].selectRadio(2)
        waitFor { main.findViewById<TextView>(R.id.tvTitle).text.takeIf { it == "Radio Rock" } }
        // Sends playback code 3 for the selected radio through the same broadcast StreamService
        // uses.
        main.sendBroadcast(Intent("com.garbeno.abssstations.UPDATES_KISS_FM").putExtra("key_playback", 3))
        repeat(10) { step() }
        // After ten steps the tracker must mark radio 2 as retrying.
        assertTrue(AppContainer.playbackTracker().isRetrying(2))
    }

    private fun page(activity: FragmentActivity) = activity.supportFragmentManager.findFragmentById(R.id.content_frame)

    companion object {
        @ClassRule @JvmField
        val server = StubServer()
    }
}
