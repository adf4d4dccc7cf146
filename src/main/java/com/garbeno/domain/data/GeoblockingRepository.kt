/*
 * Passes a stream id and an optional country straight to the geoblocking call and returns the
 * parsed JSON map.
 */
package com.garbeno.domain.data

import com.garbeno.domain.data.remote.RadiosApi

/** Asks the server whether a stream may be played here; the answer's "block" is "true" or "false". */
class GeoblockingRepository(private val api: RadiosApi) {

    suspend fun isStreamGeoBlocked(streamId: Long, country: String?): Map<String, Any> =
        api.geoblocking(streamId, country)
}
