package model

import androidx.room.Entity

/** One entry of the radio's "more" page and the address it opens. */
@Entity(tableName = "more_items", primaryKeys = ["radioId", "id"])
data class MoreItemModel(
    val radioId: Long,
    val id: Long,
    val title: String,
    val imageUrl: String?,
    val url: String?,
    val order: Int,
)
