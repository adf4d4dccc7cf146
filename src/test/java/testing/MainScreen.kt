package testing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import app.attrs.AppContainer
import com.garbeno.abssstations.ui.main.MainSideMenuActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pt.abss.RadioKissFM.R
import java.time.Duration

/** The main screen as the launcher opens it, its play button, and the service intents the app sends. */
object MainScreen {

    /** Splash, then the main screen once its radio is there; the service intents sent so far are dropped. */
    fun open(): MainSideMenuActivity {
        val main = Robolectric.buildActivity(MainSideMenuActivity::class.java, splashIntent()).setup().get()
        waitFor { AppContainer.currentRadio }
        lastStartedService()
        return main
    }

    /** Like waitFor, but moves the clock on, 10 ms a step: ExoPlayer's thread and the app's timers run by it. */
    fun <T> runUntil(value: () -> T?): T {
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            value()?.let { return it }
            Thread.sleep(5)
        }
        throw AssertionError("timed out")
    }

    /** Taps the top bar's play button once it takes taps; gives the last service intent the app sent. */
    fun tapPlay(main: Activity): Intent? {
        val button = main.findViewById<View>(R.id.btnPlay)
        runUntil { button.takeIf { it.isEnabled } }.performClick()
        return lastStartedService()
    }

    fun lastStartedService(): Intent? {
        var last: Intent? = null
        while (true) last = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService ?: return last
    }
}
