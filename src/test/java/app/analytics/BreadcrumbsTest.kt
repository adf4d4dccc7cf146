/*
 * Checks that screen views logged through the app's tracker end up as breadcrumb lines in the
 * Crashlytics user log, and that a page opened in picture-in-picture logs no Stations view. The
 * log tests poll that one shared file, up to 100 times at 50 ms apart (about five seconds),
 * because the writes land later on another thread. The remaining tests call
 * BreadcrumbAnalyticsListener directly. They show that it drops events until it is given a sink
 * and then formats each event as a JSON crumb. They also show that AnalyticsEventForwarder hands
 * the origin, name and bundle to its callback.
 */
package app.analytics

import android.app.PictureInPictureParams
import android.os.Bundle
import androidx.core.os.bundleOf
import app.attrs.AppContainer
import app.stations.StationsFragment
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import testing.MainScreenTest

/**
 * Whether the crash log comes to hold [text]. Crashlytics writes its log (the "userlog" file of the
 * open session) on its own thread, in order, under the files of the app it was made for (the first
 * one in this JVM).
 */
private fun crashLogShows(text: String): Boolean = (1..100).any {
    (text in crashLog()).also { found -> if (!found) Thread.sleep(50) }
}

/**
 * Reads every userlog file under the .crashlytics.v3 folder, so crumbs of all sessions count
 * together; joinToString puts ", " between the files.
 */
private fun crashLog(): String = FirebaseApp.getInstance().applicationContext.filesDir.resolve(".crashlytics.v3")
    .walk().filter { it.name == "userlog" }.joinToString { it.readText() }

@RunWith(RobolectricTestRunner::class)
class ScreenLogInPictureInPictureTest : MainScreenTest() {

    @Test
    fun aPageShownInPictureInPictureLogsNoScreen() {
        // The log is the JVM's: other tests' Stations views may be in it already, so count them.
        fun stationsViews() = crashLog().split("\"screen_name\":\"Stations\"").size
        launchMain()
        // Once this marker shows in the log, every earlier write, including any Stations view from
        // the launch, is already in the log too.
        AppContainer.tracker().logScreen("Marker", "BeforePip")
        assertTrue(crashLogShows("BeforePip"))
        // split gives one more piece than there are matches, so this holds the Stations view count
        // plus one; only the later difference matters.
        val before = stationsViews()
        // Picture-in-picture is entered first, so the Stations page is opened and resumed while in
        // that mode.
        main.enterPictureInPictureMode(PictureInPictureParams.Builder().build())
        openPage<StationsFragment>("Stations")
        // Written in order after the page's resume: once it shows, a Stations view would too.
        AppContainer.tracker().logScreen("Marker", "AfterPip")
        assertTrue(crashLogShows("AfterPip"))
        // An unchanged count shows the page wrote no Stations screen view while in
        // picture-in-picture.
        assertEquals(before, stationsViews())
    }
}

@RunWith(RobolectricTestRunner::class)
class BreadcrumbsTest {

    @Test
    fun aScreenViewReachesTheCrashLog() {
        // No screen of the app logs this one, so it can only come from this call.
        AppContainer.tracker().logScreen("Contacts", "ContactsFragment")
        // The crumb is the $A$: prefix followed by the event JSON; ${'$'} writes a literal dollar
        // sign inside the raw string.
        val crumb = """${'$'}A${'$'}:{"name":"screen_view","parameters":{"screen_class":"ContactsFragment","screen_name":"Contacts"}}"""
        assertTrue(crashLogShows(crumb))
    }

    @Test
    fun theListenerDropsEventsUntilItHasASinkAndThenWritesTheirJson() {
        val crumbs = mutableListOf<String>()
        val listener = BreadcrumbAnalyticsListener()
        // No sink is set yet, so this event is dropped, not kept for later.
        listener.onEvent("screen_view", bundleOf("screen_name" to "Stations"))
        listener.setSink { crumbs += it }
        // The Int parameter comes out as a JSON number, after screen_name in the bundle's
        // insertion order.
        listener.onEvent("screen_view", bundleOf("screen_name" to "Stations", "count" to 2))
        // JSON has no NaN: the event is left out, with a warning.
        listener.onEvent("level", bundleOf("value" to Double.NaN))
        // Only the second event reaches the sink: the first came before the sink and the NaN one
        // could not be serialized.
        assertEquals(listOf("\$A\$:{\"name\":\"screen_view\",\"parameters\":{\"screen_name\":\"Stations\",\"count\":2}}"), crumbs)
        // The serialization warning is the last entry logged under the Analytics tag.
        assertEquals(
            "Unable to serialize Firebase Analytics event to breadcrumb.",
            ShadowLog.getLogsForTag("Analytics").last().msg,
        )
    }

    @Test
    fun theForwarderPassesOriginNameAndParametersOn() {
        val params = bundleOf("screen_name" to "VideoFull")
        var received: Triple<String, String, Bundle>? = null
        AnalyticsEventForwarder { origin, name, bundle -> received = Triple(origin, name, bundle) }
            .logEvent("screen_view", params)
        // The forwarder fills in the origin "clx" itself, since logEvent takes only the name and
        // the parameters.
        assertEquals("clx", received!!.first)
        assertEquals("screen_view", received!!.second)
        // assertSame shows the bundle reaches the callback as the same object, not a copy.
        assertSame(params, received!!.third)
    }
}
