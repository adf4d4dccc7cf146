/*
 * Checks the video page and VideoActivity against the StubServer. It covers which address the
 * player loads, the state and controls VideoPlayerView shows, the error dialogs and
 * picture-in-picture. The base class supplies launchMain, openPage, until, settle, tap, rows,
 * main, mainController and server. shows() puts the view's state first, then the ids of its
 * visible controls, so one assertion covers both. playingUri reads the current media item's
 * address from the controller the factory gives for a page, and is null when nothing is loaded.
 */
package com.garbeno.abssstations.ui.video

import android.view.View
import android.view.WindowManager
import android.widget.TextView
import app.attrs.AppContainer
import app.stations.StationsFragment
import app.playback.LocalizedStrings
import app.playback.PlaybackState
import app.playback.PlaybackStateHolder
import com.garbeno.abssstations.ui.video.widget.VideoPlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import pt.abss.RadioKissFM.R
import testing.MainScreenTest
import testing.PacedAudioTrack

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PacedAudioTrack::class])
class VideoTest : MainScreenTest() {

    /**
     * Error dialogs are compared with the Portuguese strings.
     */
    private val texts = LocalizedStrings.getInstance("pt")

    /** The player view's state and which of its controls show. */
    private fun VideoPlayerView.shows() = listOf(state) +
        listOf(R.id.play, R.id.stop, R.id.live_indicator, R.id.progressBar, R.id.thumbnail).filter { findViewById<View>(it).visibility == View.VISIBLE }

    private fun dialogMessage(): String? =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * A getter, so it is read from server.url each time it is used.
     */
    private val offline get() = server.url + "offline/rock.m3u8"

    /**
     * Each call asks the factory for the page's controller; the first test expects its player to
     * be the very one the view shows.
     */
    private fun playingUri(page: MainVideoFragment) =
        AppContainer.videoControllerFactory.create(page).player?.currentMediaItem?.localConfiguration?.uri?.toString()

    @Test
    fun videoPagePlaysTheRadiosLiveStreamAndLeavingTheAppEntersPip() {
        launchMain()
        val page = openPage<MainVideoFragment>("Video")
        val controller = AppContainer.videoControllerFactory.create(page)
        val view = page.requireView().findViewById<VideoPlayerView>(R.id.videoPlayer)
        // Polls until the view reports PLAYING; the checks below need the stream loaded.
        until { view.state == PlaybackState.PLAYING }
        val one = server.url + "video/one/index.m3u8"
        // The shared holder must agree with the view on both the state and the address.
        assertEquals(listOf(PlaybackState.PLAYING, one), listOf(PlaybackStateHolder.stateFlow.value, PlaybackStateHolder.url))
        assertEquals(one, playingUri(page))
        assertSame(controller.player, view.player)
        assertEquals(listOf(PlaybackState.PLAYING, R.id.stop, R.id.live_indicator, R.id.thumbnail), view.shows())
        // The window keeps the screen on while the video plays.
        assertTrue(main.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        // A tap on the thumbnail asks to play again; the same stream goes on playing.
        assertTrue(view.findViewById<View>(R.id.thumbnail).performClick())
        // Lets the tap's work run before the state is read again.
        settle()
        assertEquals(PlaybackState.PLAYING, view.state)

        // Simulates the user leaving the app, which must enter picture-in-picture.
        mainController.userLeaving()
        assertTrue(main.isInPictureInPictureMode)
    }

    @Test
    fun aFailingStreamIsRetriedOnceWithTheOtherWhichIsGeoblocked() {
        launchMain()
        openPage<StationsFragment>("Stations")
        until { rows().size == 4 }
        tap("Radio Rock", "audio")
        // Choosing the radio in the list sets the tracker's current radio, which the video page
        // then plays.
        until { AppContainer.playbackTracker().currentRadioId == 2L }
        val page = openPage<MainVideoFragment>("Video")
        val view = page.requireView().findViewById<VideoPlayerView>(R.id.videoPlayer)
        // The stand-in doesn't serve stream 23: the one retry takes stream 24, which is blocked.
        until { playingUri(page) == offline }
        // The dialog appears only after the one retry has failed.
        until { dialogMessage() != null }
        assertEquals(texts.countryUnavailableMessage, dialogMessage())
        // A geoblocked stream leaves only the play control visible.
        assertEquals(listOf(PlaybackState.GEO_BLOCKED, R.id.play), view.shows())
        assertNull(playingUri(page))

        page.requireView().findViewById<View>(R.id.pipButton).performClick()
        assertTrue(main.isInPictureInPictureMode)
    }

    @Test
    fun videoActivityPlaysTheExactStreamThenStopAndReplay() {
        launchMain()
        // Asks for radio 2 and stream 23 exactly; Robolectric only records the start.
        VideoActivity.start(main, 2, 23)
        // The activity is built from the recorded intent, since nothing launches it on its own.
        val video = Robolectric.buildActivity(VideoActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val page = video.supportFragmentManager.findFragmentById(R.id.content_frame) as MainVideoFragment
        val view = page.requireView().findViewById<VideoPlayerView>(R.id.videoPlayer)
        until { playingUri(page) == offline }
        // An exact stream gets no retry: its failure shows the error at once.
        until { dialogMessage() != null }
        assertEquals(texts.genericErrorMessage, dialogMessage())
        // A stream's failure ends in UNKNOWN with only the play control shown.
        assertEquals(listOf(PlaybackState.UNKNOWN, R.id.play), view.shows())
        assertNull(playingUri(page))

        // Play loads the same address again.
        view.findViewById<View>(R.id.play).performClick()
        until { view.state == PlaybackState.LOADING }
        assertEquals(offline, playingUri(page))
        // Stop unloads the media, so no address is playing afterwards.
        view.findViewById<View>(R.id.stop).performClick()
        until { view.state == PlaybackState.IDLE }
        assertEquals(listOf(PlaybackState.IDLE, R.id.play), view.shows())
        assertNull(playingUri(page))
    }
}
