/*
 * Room type converter that stores a ContactType as its code string and reads it back through
 * fromCode.
 */
package com.garbeno.domain.model

import androidx.annotation.Keep
import androidx.room.TypeConverter

@Keep
class ContactTypeConverter {
    @TypeConverter
    fun fromType(type: ContactType): String = type.code

    @TypeConverter
    fun toType(type: String): ContactType = ContactType.fromCode(type)
}
