/*
 * Room row for one menu entry, keyed by radio id and list position.
 */
package model

import androidx.room.Entity
import com.garbeno.domain.model.Destination
import pt.abss.RadioKissFM.R

/** One entry of the radio's side menu: what it shows and the page it opens. */
@Entity(tableName = "menu_entries", primaryKeys = ["radioId", "position"])
data class MenuEntry(
    val radioId: Long,
    val position: Int,
    val title: String,
    val destination: Destination,
    val url: String?,
) {
    /**
     * Every entry gets the same icon, whatever its destination.
     */
    fun icon(): Int = R.drawable.ic_menu_item
}
