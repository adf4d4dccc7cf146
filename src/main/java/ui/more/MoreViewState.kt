/*
 * Holds one immutable snapshot of the item list, which starts empty.
 */
package ui.more

import com.garbeno.abssstations.ui.component.MoreItemPresenter

data class MoreViewState(
    val moreItems: List<MoreItemPresenter> = emptyList()
)
