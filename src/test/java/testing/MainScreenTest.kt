package testing

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.core.view.children
import androidx.fragment.app.Fragment
import com.garbeno.abssstations.ui.main.MainSideMenuActivity
import org.junit.Assert.fail
import org.junit.ClassRule
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import pt.abss.RadioKissFM.R

/** The app from its launcher to the main screen, with the server stand-in; its pages' Compose rows. */
abstract class MainScreenTest {
    lateinit var main: MainSideMenuActivity
    lateinit var mainController: ActivityController<MainSideMenuActivity>

    /** Runs the main looper and its clock while real IO threads (Room, Retrofit, ExoPlayer) work. */
    fun until(done: () -> Boolean) {
        repeat(1500) {
            if (done()) return
            step()
        }
        fail("timed out")
    }

    /** Lets what is due within 1.5 s run. */
    fun settle() = repeat(30) { step() }

    fun launchMain() {
        mainController = Robolectric.buildActivity(MainSideMenuActivity::class.java, splashIntent()).setup()
        main = mainController.get()
        until { main.sideNavView!!.childCount > 0 }
    }

    /** Taps the side menu's entry, as the user opens a page. */
    inline fun <reified T : Fragment> openPage(title: String): T {
        main.sideNavView!!.children.first { (it as TextView).text == title }.performClick()
        until { (page() as? T)?.view != null }
        return page() as T
    }

    fun page() = main.supportFragmentManager.findFragmentById(R.id.content_frame)

    private fun View.composeRoots(): List<ViewRootForTest> =
        if (this is ViewRootForTest) listOf(this)
        else (this as? ViewGroup)?.children?.flatMap { it.composeRoots() }?.toList().orEmpty()

    /** The texts of each row the Compose pages show (merged as a user's tap sees them). */
    fun rows(): List<List<String>> = nodes().map { it.texts() }.filter { it.isNotEmpty() }

    // A device lays Compose out again when it draws; Robolectric doesn't draw, so the test does it.
    @OptIn(ExperimentalComposeUiApi::class)
    private fun nodes(): List<SemanticsNode> = main.window.decorView.composeRoots().flatMap {
        it.measureAndLayoutForTest()
        it.semanticsOwner.getAllSemanticsNodes(true)
    }

    private fun SemanticsNode.texts() = config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text }

    /** Taps the row whose texts start with [texts]. */
    fun tap(vararg texts: String) {
        nodes().first { it.texts().take(texts.size) == texts.toList() }.config[SemanticsActions.OnClick].action!!()
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        @ClassRule @JvmField
        val server = StubServer()
    }
}
