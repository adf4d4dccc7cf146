/*
 * Hides the vuView inside the given top bar; if the bar has no such view, running it does nothing.
 */
package com.garbeno.abssstations.view

import android.view.View
import pt.abss.RadioKissFM.R

/** Hides the VU of a top bar; TopBarView posts it when the VU is shown. */
class HideVuRunnable(private val topBar: TopBarView) : Runnable {
    override fun run() {
        topBar.findViewById<View>(R.id.vuView)?.visibility = View.GONE
    }
}
