package testing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the launcher activity (the splash, which imports the radios); gives the intent it opens next. */
fun splashIntent(): Intent {
    val app = RuntimeEnvironment.getApplication()
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val splashClass = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
    val splash = Robolectric.buildActivity(splashClass, launch).setup().get()
    return waitFor { shadowOf(splash).nextStartedActivity }
}

/** Room and Retrofit work on real threads: idles the main looper until [value] gives something. */
fun <T> waitFor(value: () -> T?): T {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        Thread.sleep(25)
    }
    throw AssertionError("timed out")
}

/** Runs the main looper and 50 ms of its clock while real IO threads (Room, Retrofit, ExoPlayer) work. */
fun step() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    Thread.sleep(10)
}
