/*
 * Declares two callbacks: play carries a start flag, menu carries nothing.
 */
package com.garbeno.abssstations.view

/** What the top bar's buttons ask for. */
interface TopBarLabelsListener {
    fun onPlayClicked(start: Boolean)
    fun onMenuClicked()
}
