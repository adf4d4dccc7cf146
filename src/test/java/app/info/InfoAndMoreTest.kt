/*
 * Drives the main screen's Info and More pages against the stub server's data. The Info test reads
 * InfoViewModel's state for its colours, item ids and presenter kinds. It then checks the rendered
 * contact rows and the intent each tap starts, and repeats this after the main screen switches to
 * radio 2. The More test checks the listed items, their icons and the link a tap opens. Each tap's
 * intent is read from the activity's started-activity queue as action plus data, so taps and
 * expected intents pair up in order.
 */
package app.info

import androidx.lifecycle.ViewModelProvider
import com.garbeno.abssstations.ui.component.InfoContactPresenter
import com.garbeno.abssstations.ui.component.InfoImagePresenter
import com.garbeno.abssstations.ui.component.InfoTextViewPresenter
import com.garbeno.abssstations.ui.main.MainViewModel
import com.garbeno.domain.model.ContactType
import model.IconModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pt.abss.RadioKissFM.R
import testing.MainScreenTest
import ui.more.MoreFragment
import ui.more.MoreViewModel
import util.PipUtils

@RunWith(RobolectricTestRunner::class)
class InfoAndMoreTest : MainScreenTest() {

    private fun tapOpens(vararg texts: String) = texts.map {
        tap(it)
        // nextStartedActivity takes the intent off the shadow's queue, so each tap yields its own
        // intent.
        shadowOf(main).nextStartedActivity.let { intent -> "${intent.action} ${intent.data}" }
    }

    @Test
    fun infoPageShowsTheRadiosItemsAndContactsOpenTheirIntents() {
        launchMain()
        val page = openPage<InfoFragment>("Info")
        // With the page as owner, the provider returns the ViewModel the page already holds; the
        // factory is used only if none exists yet.
        val state = ViewModelProvider(page, PipUtils.viewModelFactory())[InfoViewModel::class.java].state
        // The state fills asynchronously from the server, so this waits until the list has items.
        until { state.value.list.isNotEmpty() }
        val info = state.value
        // 0xFF14141E is a Long literal in Kotlin; toInt gives the signed Int colour.
        assertEquals(0xFF14141E.toInt(), info.contentColor)
        // Six items in order: the image first, four contacts, and the text last at index 5.
        assertEquals((1L..6L).toList(), info.list.map { it.itemId() })
        val image = info.list[0] as InfoImagePresenter
        // The image url is resolved against the stub server's base url.
        assertEquals(listOf(0xFF000000.toInt(), server.url + "images/one-logo.png"), listOf(image.color, image.image.drawable))
        val contacts = info.list.filterIsInstance<InfoContactPresenter>()
        assertEquals(
            listOf(ContactType.PHONE, ContactType.EMAIL, ContactType.WEB, ContactType.ADDRESS),
            contacts.map { it.type },
        )
        val text = info.list[5] as InfoTextViewPresenter
        assertEquals(listOf("Radio Um plays the hits. See https://www.example.com", true), listOf(text.text, text.centered))

        // The rows render after the state, so this waits for the four contact rows before
        // comparing.
        until { rows().size >= 4 }
        // Each row shows only the contact's value, one row per contact, in the state's order.
        assertEquals(contacts.map { listOf(it.value) }, rows())
        // Each contact type starts its own action: DIAL for the phone, SENDTO for the email, VIEW
        // for the web, and a percent-encoded geo query for the address.
        assertEquals(
            listOf(
                "android.intent.action.DIAL tel:+351 210 000 000",
                "android.intent.action.SENDTO mailto:geral@example.com",
                "android.intent.action.VIEW https://www.example.com",
                "android.intent.action.VIEW geo:0,0?q=Rua%20Exemplo%201%2C%20Lisboa",
            ),
            tapOpens(*contacts.map { it.value }.toTypedArray()),
        )

        // The page follows the main screen's radio: radio 2 has a WhatsApp number.
        ViewModelProvider(main)[MainViewModel::class.java].selectRadio(2)
        // Radio 2 lists a single contact row, its WhatsApp number.
        until { rows() == listOf(listOf("+34 600 000 000")) }
        // The wa.me link drops the plus and the spaces: +34 600 000 000 becomes 34600000000.
        assertEquals(listOf("android.intent.action.VIEW https://wa.me/34600000000"), tapOpens("+34 600 000 000"))
    }

    @Test
    fun morePageListsTheRadiosItemsInOrderAndOpensThem() {
        launchMain()
        val page = openPage<MoreFragment>("More")
        // The More page shows exactly two items.
        until { rows().size == 2 }
        assertEquals(listOf(listOf("Top 40"), listOf("Podcasts")), rows())
        // No factory is passed here; the provider returns the instance the page already created.
        val items = ViewModelProvider(page)[MoreViewModel::class.java].state.value.moreItems
        // Each icon pairs the server's image url with the local placeholder drawable.
        assertEquals(
            listOf("top40", "podcasts").map { IconModel(server.url + "images/$it.png", R.drawable.ic_more_item_placeholder) },
            items.map { it.image },
        )
        // Tapping Podcasts opens its link outside the app with VIEW.
        assertEquals(listOf("android.intent.action.VIEW https://www.example.com/podcasts"), tapOpens("Podcasts"))
    }
}
