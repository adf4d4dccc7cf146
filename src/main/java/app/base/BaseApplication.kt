package app.base

import android.app.Application

/** The app's Application base; ARApplication overrides its lifecycle. */
open class BaseApplication : Application()
