/*
 * Checks the three top bar views against the playback broadcasts StreamService sends: the labels
 * bar, TopBarView built from XML attributes, and the landscape bar with a menu button.
 * followsStates sends the loading, playing and idle codes through send and checks the play
 * button's image and its loading spin each time. It also checks a lockout that keeps the button
 * disabled for a while after each change, then that a click starts the radio. Frames are paused,
 * so idle moves the main looper's clock by exact amounts and the lockout can be timed.
 */
package com.garbeno.abssstations.view

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.Chronometer
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.attrs.AppContainer
import app.playback.PlaybackState
import com.garbeno.abssstations.ui.main.MainActivity
import com.garbeno.abssstations.ui.main.MainSideMenuActivity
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import pt.abss.RadioKissFM.R
import testing.StubServer
import testing.splashIntent
import testing.waitFor
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TopBarViewsTest {

    @Test
    fun labelsBarFollowsTheStatesAndItsClickReachesTheHost() {
        val main = Robolectric.buildActivity(MainSideMenuActivity::class.java, splashIntent()).setup().get()
        assertTrue(main.findViewById<View>(R.id.topBarLabels) is TopBarLabelsView)
        // Waits for the first radio's title before the states are sent.
        waitFor { main.findViewById<TextView>(R.id.mTitle).text.takeIf { it == "Radio Um" } }
        followsStates(main, main.findViewById(R.id.btnPlay), spins = true)
    }

    @Test
    fun topBarReadsItsAttributesAndFollowsTheStates() {
        splashIntent()
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).setup().get()
        val bar = main.findViewById<TopBarView>(R.id.topBar)
        // app:barMode="end" puts the button last (top_bar_right_view); app:showTime shows the chronometer.
        val row = bar.getChildAt(0) as ViewGroup
        // With barMode "end" the button is the row's last child.
        assertEquals(R.id.btnPlay, row.getChildAt(row.childCount - 1).id)
        val time = bar.findViewById<Chronometer>(R.id.tvTime)
        // showTime shows the chronometer and hides the subtitle.
        assertEquals(View.VISIBLE to View.GONE, time.visibility to bar.findViewById<View>(R.id.tvSubtitle).visibility)
        followsStates(main, bar.findViewById(R.id.btnPlay), spins = true)
        // Playing starts the chronometer from zero and shows the VU.
        val before = SystemClock.elapsedRealtime()
        send(main, 2)
        // Playing sets the chronometer's base to the moment of the broadcast.
        assertTrue(time.base in before..SystemClock.elapsedRealtime())
        assertEquals(View.VISIBLE, bar.findViewById<View>(R.id.vuView).visibility)

        // Built from an attribute set with barMode "start" and no showTime.
        val start = TopBarView(main, Robolectric.buildAttributeSet().addAttribute(R.attr.barMode, "start").build())
        assertEquals(R.id.btnPlay, (start.getChildAt(0) as ViewGroup).getChildAt(0).id)
        val noTime = start.findViewById<Chronometer>(R.id.tvTime)
        assertEquals(View.GONE to View.VISIBLE, noTime.visibility to start.findViewById<View>(R.id.tvSubtitle).visibility)
        val base = noTime.base
        // A second passes, so a reset base would differ from the saved one.
        idle(1000)
        start.setPlaybackState(PlaybackState.PLAYING)
        // Without showTime, playing leaves the chronometer's base alone.
        assertEquals(base, noTime.base)
    }

    @Test
    @Config(qualifiers = "land")
    fun menuBarFollowsTheStatesAndItsMenuOpensTheDrawer() {
        val main = Robolectric.buildActivity(MainSideMenuActivity::class.java, splashIntent()).setup().get()
        val bar = main.findViewById<View>(R.id.topBarLabels) as TopBarWithMenuView
        // The menu bar's button does not spin while loading.
        followsStates(main, bar.findViewById(R.id.playButton), spins = false)
        // The drawer is the side menu's parent.
        val drawer = main.findViewById<View>(R.id.sideNav).parent as DrawerLayout
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        bar.findViewById<View>(R.id.menuButton).performClick()
        // Nothing draws here: computeScroll moves the drawer as a frame's draw would.
        idle(1000)
        drawer.computeScroll()
        idle(20)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
    }

    /** Loading, playing and idle as StreamService broadcasts them; then a click on idle starts the radio. */
    private fun followsStates(main: Activity, button: ImageButton, spins: Boolean) {
        // Waits for the current radio so the final click has something to start.
        waitFor { AppContainer.playbackTracker().currentRadio }
        // Frames (the loading spin) must not move the clock on their own; the start's own lockout ends.
        ShadowChoreographer.setPaused(true)
        idle(650)
        // Pairs each broadcast code with the image the button must show.
        for ((code, image) in listOf(1 to R.drawable.selector_loadingbutton, 2 to R.drawable.selector_stopbutton, 0 to R.drawable.selector_playbutton)) {
            send(main, code)
            assertEquals(image, shadowOf(button.drawable).createdFromResId)
            if (code == 1) {
                if (spins) assertEquals(Animation.INFINITE, button.animation.repeatCount) else assertNull(button.animation)
            }
            // send already idled 40 ms, so the button is still disabled at 40 ms and at 580 ms
            // after the broadcast and enabled by 650 ms.
            assertFalse(button.isEnabled)
            idle(540)
            assertFalse(button.isEnabled)
            idle(70)
            assertTrue(button.isEnabled)
        }
        // Drains the services recorded so far so the next one read is the click's start.
        generateSequence { shadowOf(main).nextStartedService }.count()
        button.performClick()
        assertEquals("CMD_START", shadowOf(main).nextStartedService.getStringExtra("CMD_NAME"))
    }

    /**
     * idleFor advances the main looper's clock and runs what falls due in that time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Delivered within a frame or two. */
    private fun send(main: Activity, code: Int) {
        main.sendBroadcast(Intent("com.garbeno.abssstations.UPDATES_KISS_FM").putExtra("key_playback", code))
        // 40 ms covers the frame or two the delivery takes.
        idle(40)
    }

    companion object {
        @ClassRule @JvmField
        val server = StubServer()
    }
}
