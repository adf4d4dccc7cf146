/*
 * Turns top bar clicks into host calls: play hands its start flag on as updatePlayback's restart,
 * and menu opens the drawer's start side, or does nothing when no drawer was given.
 */
package com.garbeno.abssstations.view

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

/** Top bar clicks as the main screens' bindings hand them on: play to the host, menu to the drawer. */
class HostTopBarListener(private val host: HomeHost, private val drawer: DrawerLayout?) : TopBarLabelsListener {

    override fun onPlayClicked(start: Boolean) {
        host.updatePlayback(start)
    }

    override fun onMenuClicked() {
        drawer?.openDrawer(GravityCompat.START)
    }
}
