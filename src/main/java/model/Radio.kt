/*
 * Splits a radio into its own table row and the child lists Room loads through @Relation on
 * radioId, and picks streams for playback. Radio itself is not an entity: RadiosDao reads it in a
 * transaction and writes its parts one table at a time. The accessors forward to the record so
 * callers need not reach into it.
 */
package model

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.Relation

/** The radio's own row; its lists live in their own tables (see Radio). */
@Entity(tableName = "radios")
data class RadioRecord(
    @PrimaryKey val id: Long,
    val name: String,
    val language: String,
    val imageUrl: String?,
    val color: String?,
    @Embedded(prefix = "home_") val home: HomeContent,
)

/**
 * A radio with its streams, menu, info and more items, as Room reads it and as every screen uses
 * it.
 */
data class Radio(
    @Embedded val record: RadioRecord,
    @Relation(parentColumn = "id", entityColumn = "radioId") val streams: List<Stream>,
    @Relation(parentColumn = "id", entityColumn = "radioId") val menu: List<MenuEntry>,
    @Relation(parentColumn = "id", entityColumn = "radioId") val info: List<InfoItem>,
    @Relation(parentColumn = "id", entityColumn = "radioId") val more: List<MoreItemModel>,
) {
    val id: Long get() = record.id
    val name: String get() = record.name
    val language: String get() = record.language
    val imageUrl: String? get() = record.imageUrl
    val home: HomeContent get() = record.home

    /** Second artwork: the radio's first info image. */
    fun altUrl(): String? = info.firstOrNull { it.kind == InfoItem.IMAGE }?.value

    /**
     * The preferred stream of a type, or with preferred false the other variant; either falls
     * back to any stream of the type.
     */
    fun findStream(preferred: Boolean, type: Stream.Type): Stream? {
        // Example: video streams A, preferred, and B, not; true gives A and false gives B, and if
        // only A exists false still gives A. No stream of the type gives null.
        val ofType = streams.filter { it.type == type }
        return ofType.firstOrNull { it.preferred == preferred } ?: ofType.firstOrNull()
    }

    /** The video stream to play: the preferred one first, the other on a retry. */
    fun selectStream(preferred: Boolean): Stream? = findStream(preferred, Stream.Type.video_station)
}

/**
 * Stored inside the radios row with the home_ prefix, so its columns are home_title,
 * home_subtitle, home_header and home_pageUrl.
 */
data class HomeContent(
    val title: String?,
    val subtitle: String?,
    val header: String?,
    val pageUrl: String?,
)
