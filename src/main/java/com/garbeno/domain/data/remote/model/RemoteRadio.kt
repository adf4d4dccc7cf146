/*
 * Describes the server's radio JSON and turns it into the stored domain model. asDomainModel gives
 * every absent field a default, empty text, empty list, false or zero, so the Room entities hold
 * no nulls where their columns are non-null. Every child row carries the radio's id as radioId,
 * which is how Radio's relations and RadiosDao's deletes find it again.
 */
package com.garbeno.domain.data.remote.model

import com.garbeno.domain.model.ContactType
import com.garbeno.domain.model.Destination
import model.HomeContent
import model.InfoItem
import model.MenuEntry
import model.MoreItemModel
import model.Radio
import model.RadioRecord
import model.Stream

// The server's JSON (snake_case, see APIUtils.gson). Gson leaves absent fields null.
data class RemoteRadio(
    val id: Long,
    val name: String?,
    val language: String?,
    val imageUrl: String?,
    val color: String?,
    val home: RemoteHome?,
    val streams: List<RemoteStream>?,
    val menu: List<RemoteMenuEntry>?,
    val info: List<RemoteInfoItem>?,
    val more: List<RemoteMoreItem>?,
)

data class RemoteHome(val title: String?, val subtitle: String?, val header: String?, val pageUrl: String?)

data class RemoteStream(val id: Long, val url: String?, val type: String?, val format: String?, val preferred: Boolean?)

data class RemoteMenuEntry(val title: String?, val destination: String?, val url: String?)

data class RemoteInfoItem(
    val id: Long,
    val kind: String?,
    val contactType: String?,
    val value: String?,
    val color: String?,
    val centered: Boolean?,
)

data class RemoteMoreItem(val id: Long, val title: String?, val imageUrl: String?, val url: String?, val order: Int?)

/**
 * Menu entries take their list index as position, which with radioId is their key, so the server's
 * order is kept: the third entry becomes position 2.
 */
fun RemoteRadio.asDomainModel(): Radio = Radio(
    record = RadioRecord(
        id = id,
        name = name.orEmpty(),
        language = language.orEmpty(),
        imageUrl = imageUrl,
        color = color,
        home = HomeContent(home?.title, home?.subtitle, home?.header, home?.pageUrl),
    ),
    // Streams of an unknown type can't be played, so they are left out.
    streams = streams.orEmpty().mapNotNull { stream ->
        val type = Stream.Type.values().firstOrNull { it.name == stream.type } ?: return@mapNotNull null
        /**
         * Type and format match enum names exactly and case-sensitively, so "video_station"
         * matches and "VIDEO_STATION" does not; an unmatched format becomes unknown and the stream
         * stays, unlike an unmatched type.
         */
        val format = Stream.Format.values().firstOrNull { it.name == stream.format } ?: Stream.Format.unknown
        /**
         * A missing url becomes an empty string and a missing preferred flag becomes false.
         */
        Stream(stream.id, id, stream.url.orEmpty(), type, format, stream.preferred ?: false)
    },
    menu = menu.orEmpty().mapIndexed { position, entry ->
        MenuEntry(id, position, entry.title.orEmpty(), Destination.fromCode(entry.destination.orEmpty()), entry.url)
    },
    info = info.orEmpty().map { item ->
        InfoItem(
            id, item.id, item.kind.orEmpty(), ContactType.fromCode(item.contactType.orEmpty()),
            item.value.orEmpty(), item.color, item.centered ?: false,
        )
    },
    more = more.orEmpty().map { item ->
        MoreItemModel(id, item.id, item.title.orEmpty(), item.imageUrl, item.url, item.order ?: 0)
    },
)
