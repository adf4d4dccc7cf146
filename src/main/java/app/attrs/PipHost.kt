/*
 * Lets video code switch, enter and end picture-in-picture through its hosting activity.
 */
package app.attrs

/** An activity that can show its video in picture-in-picture. */
interface PipHost {
    fun setPipEnabled(enabled: Boolean)
    fun onPipStopped()
    fun enterPip()
}
