/*
 * Keeps the menu entries, the index of the shown one and whether a page is on screen, and turns a
 * chosen position into either an address opened outside the app or a page in the content frame.
 * The host is attached and the side menu bound so taps reach usePosition; setItems then opens the
 * current index unless a page already shows. restoreIndex marks a page as shown, so after
 * recreation the page the fragment manager restored is not replaced.
 */
package navigation

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.attrs.AppContainer
import app.core.VideoController
import app.info.InfoFragment
import app.stations.StationsFragment
import com.garbeno.abssstations.ui.video.MainVideoFragment
import com.garbeno.domain.model.Destination
import model.MenuEntry
import pt.abss.RadioKissFM.R
import ui.home.HomeFragment
import ui.more.MoreFragment
import util.IntentUtils

/**
 * Opens the pages of the radio's menu in the activity's content frame, or their address outside
 * the app, and remembers which entry shows.
 */
class Navigator(private val activity: FragmentActivity) {

    private var host: SideMenuHost? = null
    private var navigationView: SideNav? = null
    private var items: List<MenuEntry> = emptyList()
    /**
     * Changes only when a page opens in the app; external links and play leave it on the previous
     * entry.
     */
    private var index = 0
    // False until a page shows: a fresh start opens the current index once the items arrive.
    private var pageShown = false

    fun attach(host: SideMenuHost) {
        this.host = host
        // Called synchronously after the host is stored, so the callback can already rely on it.
        host.onNavigationReady()
    }

    fun bind(navigationView: SideNav?) {
        this.navigationView = navigationView
        navigationView?.setListener(this)
    }

    /** After recreation the fragment manager has put the page back already. */
    fun restoreIndex(index: Int) {
        this.index = index
        pageShown = true
    }

    fun showDefault() {
        index = 0
        pageShown = false
        // With no items yet this does nothing, and pageShown false lets setItems open the first
        // entry once they arrive.
        items.getOrNull(index)?.let { usePosition(index, false) }
    }

    fun setItems(items: List<MenuEntry>?) {
        this.items = items.orEmpty()
        // Example: showDefault ran before the items arrived, so pageShown is false and index 0 is
        // below the size; the first entry opens. Once a page shows, new items only replace the
        // list. A null list counts as empty.
        if (!pageShown && index < this.items.size) usePosition(index, false)
    }

    fun currentIndex(): Int = index

    fun usePosition(position: Int, byUser: Boolean) {
        // A position outside the list does nothing.
        val entry = items.getOrNull(position) ?: return
        // Destinations with no page, such as VIDEO without a current radio or video support,
        // change nothing.
        when (entry.destination) {
            // These open the address outside the app and leave index, page and selection as they
            // were; an entry with no url does nothing.
            Destination.FACEBOOK, Destination.TWITTER, Destination.YOUTUBE, Destination.EXTERNAL_WEB ->
                entry.url?.let { IntentUtils.openUrl(activity, it) }
            else -> pageFor(entry)?.let { page ->
                index = position
                show(page)
                // byUser false keeps SideNav.select from calling usePosition again, which would
                // loop.
                navigationView?.select(position, false)
            }
        }
    }

    fun open(destination: Destination) {
        // The first entry with that destination is used; none found does nothing.
        val position = items.indexOfFirst { it.destination == destination }
        if (position >= 0) usePosition(position, false)
    }

    /** The video page for an address (the stations' video entries). */
    fun play(url: String) {
        // Shows the page without changing index or the menu selection.
        show(MainVideoFragment.newInstance(url))
    }

    private fun pageFor(entry: MenuEntry): Fragment? = when (entry.destination) {
        Destination.HOME -> HomeFragment.newInstance()
        Destination.WEB -> HomeFragment.newInstance().apply { arguments = bundleOf(HomeFragment.KEY_PAGE_URL to entry.url) }
        Destination.STATIONS -> StationsFragment.create()
        Destination.INFO -> InfoFragment()
        Destination.MORE -> MoreFragment()
        // Null when no radio is current or video is unsupported, and the entry is then ignored.
        Destination.VIDEO -> AppContainer.playbackTracker().currentRadioId
            ?.takeIf { VideoController.isSupported }
            ?.let { MainVideoFragment.newInstance(it) }
        else -> null
    }

    private fun show(page: Fragment) {
        // Set before the commit, so later setItems calls won't open another page over this one.
        pageShown = true
        // replace drops the previous page with no back stack entry, and commit runs later, so the
        // page is not yet attached when onFragmentChanged is called.
        activity.supportFragmentManager.beginTransaction().replace(R.id.content_frame, page).commit()
        host?.onFragmentChanged(page)
    }
}
