/*
 * Hosts the info page in a ComposeView and reloads its items each time the activity's current
 * radio changes. Taps on contact rows become system intents built from the contact's type and
 * value. The page's own view model lives with this fragment, while the radio comes from the
 * activity-wide MainViewModel.
 */
package app.info

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import base.BaseFragment
import com.garbeno.abssstations.ui.component.InfoContactPresenter
import com.garbeno.abssstations.ui.component.OnInfoClickListener
import com.garbeno.abssstations.ui.main.MainViewModel
import com.garbeno.domain.model.ContactType
import util.PipUtils

/** The INFO page: the current radio's info items; a contact tap opens it as its type says. */
class InfoFragment : BaseFragment(), OnInfoClickListener {

    private val viewModel: InfoViewModel by viewModels { PipUtils.viewModelFactory() }
    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Tied to viewLifecycleOwner, so the observer ends with the view; each new radio reloads
        // the items by its id.
        mainViewModel.currentRadio.observe(viewLifecycleOwner) { viewModel.load(it.id) }
        return ComposeView(requireContext()).apply {
            setContent { InfoScreen(viewModel, rememberLazyListState(), this@InfoFragment) }
        }
    }

    override fun onContactClick(presenter: InfoContactPresenter) {
        val value = presenter.value
        val intent = when (presenter.type) {
            ContactType.PHONE -> Intent(Intent.ACTION_DIAL, Uri.parse("tel:$value"))
            // Only digits are kept, so +351 91 000 becomes wa.me/35191000.
            ContactType.WHATSAPP -> Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + value.filter { it.isDigit() }))
            ContactType.EMAIL -> Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$value"))
            ContactType.WEB, ContactType.INFO_WEB -> Intent(Intent.ACTION_VIEW, Uri.parse(value))
            // geo:0,0 with a query asks a map app to search for the encoded text rather than show
            // a fixed point.
            ContactType.ADDRESS, ContactType.LOCATION -> Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(value)))
            // Unknown contacts return before startActivity, so a tap on one opens nothing.
            ContactType.UNKNOWN -> return
        }
        startActivity(intent)
    }
}
