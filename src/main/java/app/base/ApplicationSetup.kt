/*
 * Installs MultiDex, so classes outside the primary dex file can be loaded on older runtimes.
 */
package app.base

import android.app.Application
import androidx.multidex.MultiDex

object ApplicationSetup {
    /** Runs in attachBaseContext, before any class of the secondary dex files is needed. */
    fun attach(application: Application) {
        MultiDex.install(application)
    }
}
