/*
 * Drives the main screen's play button under Robolectric against a StubServer shared by the whole
 * class. It checks the intents sent to StreamService, the states and images the top bar shows, the
 * notification, the dialogs and audio-focus handling. Robolectric only records started services,
 * so each test builds the service itself from the recorded intent through serve, which keeps the
 * controller for destruction afterwards. openMain records every playback state paired with the
 * button's drawable. awaitShown moves the shared clock with runUntil until a wanted state appears
 * past a given index of that record.
 */
package com.garbeno.abssstations

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.media.AudioManager
import android.media.AudioManager.STREAM_MUSIC
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import app.attrs.AppContainer
import app.playback.LocalizedStrings
import app.playback.PlaybackState
import app.playback.PlaybackState.IDLE
import app.playback.PlaybackState.LOADING
import app.playback.PlaybackState.PLAYING
import app.playback.PlaybackState.UNKNOWN
import com.garbeno.abssstations.service.StreamService
import com.garbeno.abssstations.ui.main.MainSideMenuActivity
import com.garbeno.abssstations.ui.main.MainViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import pt.abss.RadioKissFM.R
import testing.MainScreen
import testing.PacedAudioTrack
import testing.MainScreen.lastStartedService
import testing.MainScreen.runUntil
import testing.MainScreen.tapPlay
import testing.StubServer
import testing.splashIntent
import testing.step
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PacedAudioTrack::class])
class PlaybackTest {
    /**
     * A getter, so each test reads the application Robolectric created for that test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Each controller built by serve is kept so that endServices destroys every one of them after
     * its test.
     */
    private val services = mutableListOf<ServiceController<StreamService>>()
    /** Every state the top bar was given, with its play button's image right then. */
    private val shown = mutableListOf<Pair<PlaybackState, Int>>()

    @Before
    fun pauseFrames() {
        // The top bar's animations would push the shared clock on frame by frame; paused, frames
        // wait for the clock, which runUntil moves.
        ShadowChoreographer.setPaused(true)
    }

    /**
     * JUnit runs this after failing tests too, so every service built in a test still goes through
     * its destroy step.
     */
    @After
    fun endServices() = services.forEach { it.destroy() }

    /**
     * observeForever has no lifecycle owner, so it receives every value from registration on,
     * including the current one, for the rest of the test.
     */
    private fun openMain() = MainScreen.open().also { main ->
        val button = main.findViewById<ImageButton>(R.id.btnPlay)
        // createdFromResId tells which drawable resource the button's image came from, so each
        // pair records what the button looked like when that state arrived.
        AppContainer.playbackTracker().playbackState.observeForever { shown += it to shadowOf(button.drawable).createdFromResId }
    }

    /**
     * The first command uses start id 1; later commands to the same controller use 2 and 3, as in
     * the stop steps below.
     */
    private fun serve(intent: Intent) =
        Robolectric.buildService(StreamService::class.java, intent).create().startCommand(0, 1).also { services += it }

    /** Waits until the top bar shows [state] after its first [from] states; gives how many it has shown. */
    private fun awaitShown(state: PlaybackState, from: Int = 0) =
        runUntil { shown.size.takeIf { shown.drop(from).any { it.first == state } } }

    /**
     * The !! makes the test fail outright if the latest dialog has no message view.
     */
    private fun dialogText() =
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun topBarPlaySendsTheRadiosStreamToTheServiceAndShowsItsStates() {
        val main = openMain()
        val start = tapPlay(main)!!
        assertEquals("com.garbeno.abssstations.KISS_FM", start.action)
        assertEquals("CMD_START", start.getStringExtra("CMD_NAME"))
        // The start carries the first radio's high-quality audio address on the stub server.
        assertEquals(server.url + "audio/one-hq.wav", start.getStringExtra("key_url"))
        serve(start)
        val playing = awaitShown(PLAYING)
        // distinct drops repeated emissions of the same pair, so only the order of the distinct
        // states is checked.
        assertEquals(
            listOf(IDLE to R.drawable.selector_playbutton, LOADING to R.drawable.selector_loadingbutton,
                PLAYING to R.drawable.selector_stopbutton),
            shown.distinct(),
        )
        // Tapped while playing, it stops.
        val stop = tapPlay(main)!!
        assertEquals("CMD_STOP", stop.getStringExtra("CMD_NAME"))
        // The stop goes to the same service instance as a second command instead of building a new
        // service.
        services[0].withIntent(stop).startCommand(0, 2)
        awaitShown(IDLE, playing)
        assertEquals(IDLE to R.drawable.selector_playbutton, shown.last())
    }

    @Test
    fun notificationWhilePlayingAndItsStopEndsPlayback() {
        val service = serve(tapPlay(openMain())!!)
        val playing = awaitShown(PLAYING)
        val manager = app.getSystemService(NotificationManager::class.java)
        // The notification is looked up by the id the service posted it under.
        val notification = shadowOf(manager).getNotification(412)
        assertEquals("playing_channel", notification.channelId)
        assertEquals("playing_channel", manager.getNotificationChannel("playing_channel").id)
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(LocalizedStrings("pt").openAppMessage, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(MainSideMenuActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        val stop = notification.actions.single()
        assertEquals(app.getString(R.string.label_stop), stop.title)

        // Sending the action's intent records a service start; the next line hands that intent to
        // the running service.
        stop.actionIntent.send()
        service.withIntent(lastStartedService()).startCommand(0, 2)
        awaitShown(IDLE, playing)
        // isStoppedBySelf holds once the service has called stopSelf.
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertNull(shadowOf(manager).getNotification(412))
    }

    @Test
    fun offlinePlayShowsTheNoConnectionDialogAndStartsNothing() {
        val main = openMain()
        // With no active network the screen treats the phone as offline, so tapPlay returns null
        // because nothing was started.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertNull(tapPlay(main))
        assertEquals(LocalizedStrings("pt").noInternetMessage, dialogText())
    }

    @Test
    fun aFailureRetriesOnceWithTheOtherVariantThenShowsTheError() {
        // The phone's audio output fails, so no stream gets ready within the service's 6 s.
        ShadowAudioTrack.enableIllegalStateOnPlay(true)
        val main = openMain()
        // The radio chosen in the stations list, not the one the screen opened with, plays.
        ViewModelProvider(main)[MainViewModel::class.java].selectRadio(2)
        // waitFor polls until the selection reaches AppContainer; tapping earlier would start the
        // previous radio.
        waitFor { AppContainer.currentRadio?.takeIf { it.id == 2L } }
        serve(tapPlay(main)!!)
        // The retry start appears only after the service reports the failure, so runUntil has to
        // move the clock past the service's wait.
        val retry = runUntil { lastStartedService() }
        // The failure reaches the top bar as UNKNOWN before the retry.
        assertTrue(shown.any { it.first == UNKNOWN })
        // The retry switches from the high-quality to the low-quality variant of radio 2.
        assertEquals(server.url + "audio/rock-lq.wav", retry.getStringExtra("key_url"))

        // The retried variant fails as well, which ends in the error dialog.
        serve(retry)
        runUntil { ShadowDialog.getLatestDialog() }
        // The text is compared with the "es" strings here, while the other tests use "pt".
        assertEquals(LocalizedStrings("es").genericErrorMessage, dialogText())
        // After the error the next start asks for the first variant again.
        assertEquals(server.url + "audio/rock-hq.wav", tapPlay(main)!!.getStringExtra("key_url"))
    }

    @Test
    fun closingTheScreenWhileARetryWaitsStartsNothing() {
        ShadowAudioTrack.enableIllegalStateOnPlay(true)
        // A controller is kept, not just the activity, so the screen can be paused, stopped and
        // destroyed below.
        val screen = Robolectric.buildActivity(MainSideMenuActivity::class.java, splashIntent()).setup()
        waitFor { AppContainer.currentRadio }
        serve(tapPlay(screen.get())!!)
        // UNKNOWN here means the failure was reported and the retry is waiting.
        runUntil { AppContainer.playbackTracker().playbackState.value?.takeIf { it == UNKNOWN } }
        screen.pause().stop().destroy()
        // Destroying the screen sends a stop to the service.
        assertEquals("CMD_STOP", lastStartedService()!!.getStringExtra("CMD_NAME"))
        // Forty steps give a pending retry time to fire; no start may follow.
        repeat(40) { step() }
        assertNull(lastStartedService())
    }

    @Test
    fun focusLossStopsDuckLowersGainRestoresAndResumesOnce() {
        val service = serve(tapPlay(openMain())!!)
        awaitShown(PLAYING)
        val audio = app.getSystemService(AudioManager::class.java)
        // Sets the user's volume to 7 so that ducking and restoring can be told apart.
        audio.setStreamVolume(STREAM_MUSIC, 7, 0)
        val focus = shadowOf(audio).lastAudioFocusRequest.listener

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
        // Ducking lowers the music stream from 7 to 3.
        assertEquals(3, audio.getStreamVolume(STREAM_MUSIC))
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        // Passing shown.size means only an IDLE arriving after this loss counts.
        val stopped = awaitShown(IDLE, shown.size)
        // The service stays to resume; the user's volume, not the loudest, comes back.
        assertFalse(shadowOf(service.get()).isStoppedBySelf)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertEquals(7, audio.getStreamVolume(STREAM_MUSIC))
        val resumed = awaitShown(PLAYING, stopped)

        // Unplugged headphones stop it; a later gain does not start it again.
        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        // The noisy broadcast makes the app start a command, which is delivered to the service
        // with start id 3.
        service.withIntent(runUntil { lastStartedService() }).startCommand(0, 3)
        awaitShown(IDLE, resumed)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        // Idling the main looper runs anything the gain posted, so a resume would show up in shown
        // before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(IDLE, shown.last().first)
    }

    companion object {
        /**
         * As a class rule the server is started once before the class's tests and stopped after
         * them.
         */
        @ClassRule @JvmField
        val server = StubServer()
    }
}
