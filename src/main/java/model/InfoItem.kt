/*
 * Room row for one info item, keyed by radio id and item id; kind is compared with the companion
 * constants, as Radio.altUrl does with IMAGE.
 */
package model

import androidx.room.Entity
import com.garbeno.domain.model.ContactType

/** One row of the radio's info page: an image, a contact or a text, by kind. */
@Entity(tableName = "info_items", primaryKeys = ["radioId", "id"])
data class InfoItem(
    val radioId: Long,
    val id: Long,
    val kind: String,
    val contactType: ContactType,
    val value: String,
    val color: String?,
    val centered: Boolean,
) {
    companion object {
        const val IMAGE = "image"
        const val CONTACT = "contact"
        const val TEXT = "text"
    }
}
