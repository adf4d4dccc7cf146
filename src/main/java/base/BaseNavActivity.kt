/*
 * Base for activities with a side menu: it hands out a lazily built Navigator, fixed layout ids
 * and the side navigation view, and reacts to picture-in-picture changes and new intents.
 * Subclasses override the empty hooks to hide or show their chrome; an activity that also
 * implements PipHost or SideMenuHost receives the matching callbacks.
 */
package base

import android.content.Intent
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatActivity
import app.attrs.PipHost
import app.playback.LocalizedStrings
import navigation.Navigator
import navigation.SideMenuHost
import navigation.SideNav
import pt.abss.RadioKissFM.R

/** A main screen: a side menu whose entries the Navigator opens, and the app's texts. */
abstract class BaseNavActivity : AppCompatActivity() {

    /**
     * Built on first use, once the activity already exists, then reused for the activity's
     * lifetime.
     */
    private val navigator by lazy { Navigator(this) }

    fun navigator(): Navigator = navigator

    /** The app's texts, in the current radio's language. */
    fun texts(): LocalizedStrings = LocalizedStrings.getInstance(BaseFragment.DEFAULT_LANGUAGE)

    fun layoutId(): Int = R.layout.activity_main

    fun layoutResource(): Int = R.layout.activity_side_menu

    /**
     * Null before the layout is set or when it holds no sideNav view.
     */
    val sideNavView: SideNav? get() = findViewById(R.id.sideNav)

    open fun onAttached() {}

    open fun initNavigation() {}

    open fun hideChrome() {}

    open fun showChrome() {}

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Leaving picture-in-picture calls showChrome first and then onPipStopped, the latter only
        // when the activity is a PipHost.
        if (isInPictureInPictureMode) {
            hideChrome()
        } else {
            showChrome()
            (this as? PipHost)?.onPipStopped()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        (this as? SideMenuHost)?.onIntentReceived(intent)
    }
}
