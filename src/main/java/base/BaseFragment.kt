/*
 * Gives every page a messages property that always asks LocalizedStrings for the DEFAULT_LANGUAGE
 * instance.
 */
package base

import androidx.fragment.app.Fragment
import app.playback.LocalizedStrings

/** A page of the main screen. */
open class BaseFragment : Fragment() {
    /** The app's texts, in the current radio's language. */
    val messages: LocalizedStrings get() = LocalizedStrings.getInstance(DEFAULT_LANGUAGE)

    companion object {
        const val DEFAULT_LANGUAGE = "pt"
    }
}
