/*
 * Classifies links by their host and first path segment, and reads numeric channel and stream ids
 * from their query.
 */
package util

import android.net.Uri
import com.garbeno.domain.data.remote.APIUtils

/**
 * Links of the radio's own site (the server's host): /video?channel=C&stream=S opens a video,
 * /radio starts the radio.
 */
object UrlUtils {
    /**
     * Only hosts are compared, so scheme and port don't matter; a uri with no host, such as
     * mailto:, is never internal.
     */
    fun isInternal(uri: Uri): Boolean = uri.host != null && uri.host == Uri.parse(APIUtils.baseUrl).host

    /**
     * Only the first segment counts: /video/x matches, but /a/video does not.
     */
    fun isVideo(uri: Uri): Boolean = uri.pathSegments.firstOrNull() == "video"

    fun isRadio(uri: Uri): Boolean = uri.pathSegments.firstOrNull() == "radio"

    /**
     * A missing or non-numeric value such as channel=abc gives null.
     */
    fun parseChannelId(uri: Uri): Long? = uri.getQueryParameter("channel")?.toLongOrNull()

    fun parseStreamId(uri: Uri): Long? = uri.getQueryParameter("stream")?.toLongOrNull()
}
