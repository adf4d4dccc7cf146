/*
 * Room type converter that maps a Destination to its code string and back, so unknown codes become
 * WEB.
 */
package com.garbeno.domain.model

import androidx.annotation.Keep
import androidx.room.TypeConverter

@Keep
class DestinationConverter {
    @TypeConverter
    fun fromDestination(dest: Destination): String = dest.code

    @TypeConverter
    fun toDestination(dest: String): Destination = Destination.fromCode(dest)
}
