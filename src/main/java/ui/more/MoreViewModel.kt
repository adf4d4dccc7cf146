/*
 * Wraps incoming item models in presenters with a shared placeholder image, sorts them by order,
 * and publishes the result as read-only observable state.
 */
package ui.more

import androidx.lifecycle.ViewModel

import com.garbeno.abssstations.ui.component.MoreItemPresenter

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import model.MoreItemModel

import pt.abss.RadioKissFM.R

class MoreViewModel: ViewModel() {

    val state: StateFlow<MoreViewState> get() = _state
    private val _state = MutableStateFlow(MoreViewState())

    /**
     * Each call replaces the whole list; sortedBy is stable, so items with equal order keep their
     * input order.
     */
    fun updateItems(items: List<MoreItemModel>) {
        _state.value = MoreViewState(
            moreItems = items.map {
                MoreItemPresenter(
                    it,
                    placeHolder = R.drawable.ic_more_item_placeholder
                )
            }.sortedBy { it.order }
        )
    }

}
