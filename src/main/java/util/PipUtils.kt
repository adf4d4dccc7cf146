/*
 * Gives fragments the app's shared ViewModel factory and their host activity, and tells whether
 * that activity is in picture-in-picture.
 */
package util

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.attrs.AppContainer
import app.attrs.ViewModelFactory
import base.BaseNavActivity

object PipUtils {
    /**
     * Each call builds a new factory, and every one of them is backed by the same AppContainer
     * object.
     */
    fun viewModelFactory(): ViewModelProvider.Factory = ViewModelFactory(AppContainer)

    /**
     * A fragment with no activity counts as not in picture-in-picture.
     */
    fun isInPipMode(fragment: Fragment): Boolean = fragment.activity?.isInPictureInPictureMode == true

    /** The main screen that hosts the fragment. */
    fun mainActivity(fragment: Fragment): BaseNavActivity = fragment.requireActivity() as BaseNavActivity
}
