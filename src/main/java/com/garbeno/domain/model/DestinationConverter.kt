package com.garbeno.domain.model

import androidx.annotation.Keep

@Keep
class DestinationConverter {
    fun fromDestination(dest: Destination): String = dest.code

    /**
     * Unrecognised strings become WEB, so writing back yields "web", not the input.
     */
    fun toDestination(dest: String): Destination = Destination.fromCode(dest)
}
