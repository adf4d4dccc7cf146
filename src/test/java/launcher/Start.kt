package launcher

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import navigation.SideNav
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import pt.abss.RadioKissFM.R
import com.garbeno.abssstations.ui.video.widget.VideoPlayerView
import testing.PacedAudioTrack
import testing.StubServer
import testing.step
import java.io.File

/**
 * The start command (see README): the host's part of starting the app as a phone does. The
 * application comes from the manifest, the launcher activity from a launcher intent, and each
 * activity the app then starts is started in turn. Prints what the last screen shows and saves it
 * as target/main-screen.png; with -Dpage=<menu entry>, then the page that entry opens, as
 * target/page.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The device's audio output plays at the clock's pace, as a phone's does.
@Config(shadows = [PacedAudioTrack::class])
class Start {

    @Test
    fun start() {
        run {
            val app = RuntimeEnvironment.getApplication()
            var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
            var activity: Activity? = null
            while (intent != null) {
                val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
                activity = Robolectric.buildActivity(cls, intent).setup().get()
                println("started ${cls.simpleName}")
                intent = waitForNextActivity(activity)
            }
            settle()
            show(activity!!, "main-screen")
            // -Dpage=<menu entry>: then taps that entry of the side menu, as a user opens a page.
            System.getProperty("page")?.let { title ->
                val menu = activity.findViewById<SideNav>(R.id.sideNav)
                (0 until menu.childCount).map { menu.getChildAt(it) as TextView }.first { it.text == title }.performClick()
                // Ten seconds on the app's clock for the page to load and its player to start.
                repeat(200) { step() }
                show(activity, "page")
            }
        }
    }

    private fun show(activity: Activity, name: String) {
        val screen = activity.window.decorView
        println("screen: ${activity.title}")
        texts(screen).forEach { println("  $it") }
        activity.findViewById<SideNav>(R.id.sideNav)?.let { menu ->
            println("menu:")
            (0 until menu.childCount).forEach { println("  " + (menu.getChildAt(it) as TextView).text) }
        }
        activity.findViewById<VideoPlayerView>(R.id.videoPlayer)?.let { println("video: ${it.state}") }
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/$name.png")
    }

    companion object {
        // Before the application starts, so that it asks this server.
        @ClassRule @JvmField
        val server = StubServer()
    }

    private fun waitForNextActivity(activity: Activity): Intent? {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    private fun settle() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }

    private fun texts(view: View): List<String> = when {
        !view.isVisible -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
