/*
 * Hosts the MORE page in Compose. The activity-wide MainViewModel's current radio feeds its more
 * items into this page's MoreViewModel, whose state MoreScreen draws; a tap opens the item's
 * address outside the app.
 */
package ui.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import base.BaseFragment
import com.garbeno.abssstations.ui.main.MainViewModel
import util.IntentUtils

/** The MORE page: the current radio's more items; a tap opens the item's address. */
class MoreFragment : BaseFragment() {

    private val viewModel: MoreViewModel by viewModels()
    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Tied to the view's lifecycle, so the observer goes with the view and each new view
        // registers again; an already set radio is delivered at once.
        mainViewModel.currentRadio.observe(viewLifecycleOwner) { viewModel.updateItems(it.more) }
        return ComposeView(requireContext()).apply {
            setContent {
                // An item with no address does nothing when tapped.
                MoreScreen(viewModel) { item -> item.model.url?.let { IntentUtils.openUrl(requireActivity(), it) } }
            }
        }
    }
}
