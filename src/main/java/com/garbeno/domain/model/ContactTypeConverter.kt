package com.garbeno.domain.model

import androidx.annotation.Keep

@Keep
class ContactTypeConverter {
    fun fromType(type: ContactType): String = type.code

    /**
     * Unknown strings read back as UNKNOWN, so they don't round-trip.
     */
    fun toType(type: String): ContactType = ContactType.fromCode(type)
}
