/*
 * Opens the Stations page and follows its state as playback broadcasts arrive. Each radio appears
 * as an audio station and a video station, and both are marked as playing when that radio is
 * current and playing. The taps are checked next. Tapping the playing radio's audio starts
 * nothing. Tapping another radio's audio starts the stream service with that radio's url and makes
 * it current. Tapping a video station opens the video page with its stream.
 */
package app.stations

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import app.attrs.AppContainer
import com.garbeno.abssstations.ui.component.Station
import com.garbeno.abssstations.ui.component.Station.Type.audio
import com.garbeno.abssstations.ui.component.Station.Type.video
import com.garbeno.abssstations.ui.video.MainVideoFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.MainScreenTest
import util.PipUtils

@RunWith(RobolectricTestRunner::class)
class StationsTest : MainScreenTest() {

    @Test
    fun listsTheRadiosStationsWithMarksAndTapsPlayOrOpenTheVideo() {
        launchMain()
        val page = openPage<StationsFragment>("Stations")
        val state = ViewModelProvider(page, PipUtils.viewModelFactory())[StationsViewModel::class.java].uiState
        val one = server.url + "video/one/index.m3u8"
        val rock = server.url + "offline/rock.m3u8"
        // Builds the expected list for the given playing flags: each radio gives an audio entry
        // and a video entry that carries its stream url.
        fun stations(onePlays: Boolean, rockPlays: Boolean) = listOf(
            Station(1, audio, "Radio Um", onePlays), Station(1, video, "Radio Um", onePlays, one),
            Station(2, audio, "Radio Rock", rockPlays), Station(2, video, "Radio Rock", rockPlays, rock),
        )
        // Before any broadcast, neither radio is marked as playing.
        until { state.value.stations == stations(false, false) }
        // StreamService's state broadcast: the current radio (1) plays.
        val playing = Intent("com.garbeno.abssstations.UPDATES_KISS_FM").putExtra("key_playback", 2)
        // This same intent is sent again later, and it then marks whichever radio is current.
        main.sendBroadcast(playing)
        until { state.value.stations == stations(true, false) }
        // Only the stations marked as playing show the ▶ mark in their rows.
        until { rows().size == 4 }
        assertEquals(
            listOf(listOf("Radio Um", "audio", "▶"), listOf("Radio Um", "video", "▶"), listOf("Radio Rock", "audio"), listOf("Radio Rock", "video")),
            rows(),
        )

        val services = shadowOf(main.application)
        // Radio Um is already current and playing, so tapping its audio starts no stream.
        tap("Radio Um", "audio")
        // settle lets pending work finish, so the empty list below means no service start rather
        // than a late one.
        settle()
        assertEquals(emptyList<String>(), services.allStartedServices.mapNotNull { it.getStringExtra("key_url") })
        tap("Radio Rock", "audio")
        until { services.allStartedServices.any { it.getStringExtra("key_url") != null } }
        // The service gets the radio's audio url, not the video url from the station list.
        assertEquals(listOf(server.url + "audio/rock-hq.wav"), services.allStartedServices.mapNotNull { it.getStringExtra("key_url") })
        // Tapping another radio makes it current in the playback tracker.
        assertEquals(2L, AppContainer.playbackTracker().currentRadioId)
        // The same broadcast now marks radio 2 as playing and radio 1 as not.
        main.sendBroadcast(playing)
        until { state.value.stations == stations(false, true) }

        // A video tap opens the video page instead of starting a service.
        tap("Radio Rock", "video")
        until { page() is MainVideoFragment }
        // The page receives Rock's video url under key_stream.
        assertEquals(rock, page()!!.requireArguments().getString("key_stream"))
    }
}
