/*
 * Presenters for the info page's list items, each keyed by its info item's id so the list can tell
 * items apart; InfoViewModel builds them, and OnInfoClickListener receives taps on contacts.
 */
package com.garbeno.abssstations.ui.component

import com.garbeno.domain.model.ContactType
import items.HasItemId
import model.IconModel
import pt.abss.RadioKissFM.R

class InfoImagePresenter(private val id: Long, val color: Int, val image: IconModel) : HasItemId {
    override fun itemId(): Long = id
}

class InfoContactPresenter(private val id: Long, val type: ContactType, val value: String) : HasItemId {
    override fun itemId(): Long = id

    /**
     * PHONE and WHATSAPP share the phone icon, EMAIL has its own, and every other type falls back
     * to the web icon.
     */
    val imageResource: Int
        get() = when (type) {
            ContactType.PHONE, ContactType.WHATSAPP -> R.drawable.ic_contact_phone
            ContactType.EMAIL -> R.drawable.ic_contact_email
            else -> R.drawable.ic_contact_web
        }
}

class InfoTextViewPresenter(private val id: Long, val text: CharSequence, val centered: Boolean) : HasItemId {
    override fun itemId(): Long = id
}

interface OnInfoClickListener {
    fun onContactClick(presenter: InfoContactPresenter)
}
