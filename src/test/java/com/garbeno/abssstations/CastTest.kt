/*
 * Checks the cast side of the main screen against a stub server shared by the whole class.
 * buildMediaInfo turns the current radio and a stream url into a live MediaInfo with a title, a
 * subtitle and two images. It gives null when the url is empty. Without Play Services, the cast
 * menu item stays hidden, playback remains local, and castCurrentStation starts no activity.
 */
package com.garbeno.abssstations

import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import androidx.lifecycle.ViewModelProvider
import androidx.mediarouter.app.MediaRouteActionProvider
import app.attrs.AppContainer
import com.garbeno.abssstations.ui.main.MainViewModel
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import playback.PlaybackSource
import pt.abss.RadioKissFM.R
import testing.MainScreen
import testing.StubServer

@RunWith(RobolectricTestRunner::class)
class CastTest {

    @Test
    fun mediaInfoOfTheCurrentRadio() {
        // After MainScreen.open, AppContainer holds a current radio for the lookups below.
        MainScreen.open()
        val radio = AppContainer.currentRadio!!
        val cast = AppContainer.castManager()
        // The url passed in becomes the contentId checked next.
        val info = cast.buildMediaInfo(radio, AppContainer.playbackTracker().currentStreamUrl())!!
        // Radio 1's audio url, served by the stub server.
        assertEquals(server.url + "audio/one-hq.wav", info.contentId)
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, info.streamType)
        val metadata = info.metadata!!
        assertEquals("Radio Um", metadata.getString(MediaMetadata.KEY_TITLE))
        assertEquals("LIVE", metadata.getString(MediaMetadata.KEY_SUBTITLE))
        // Two images in order: the radio's picture, then its logo.
        assertEquals(listOf(server.url + "images/one.png", server.url + "images/one-logo.png"), metadata.images.map { it.url.toString() })
        // An empty url gives no media info at all.
        assertNull(cast.buildMediaInfo(radio, ""))
    }

    @Test
    fun withoutPlayServicesTheMenuHasNoCastButtonAndPlaybackStaysLocal() {
        val main = MainScreen.open()
        val item = main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.media_route_menu_item)
        // The cast button would have the cast route selector; unset, the item stays hidden.
        assertTrue((MenuItemCompat.getActionProvider(item) as MediaRouteActionProvider).routeSelector.isEmpty)
        assertFalse(item.isVisible)
        assertFalse(main.isCastConnected())
        // The MainViewModel from the activity's store reports LOCAL playback.
        assertEquals(PlaybackSource.LOCAL, ViewModelProvider(main)[MainViewModel::class.java].playbackSource().value)
        main.castCurrentStation(true)
        // With no cast connection, the request opens no activity, so the started-activity queue
        // stays empty.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    companion object {
        @ClassRule @JvmField
        val server = StubServer()
    }
}
