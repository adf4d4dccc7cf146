/*
 * Defines the Room database that holds radios and their streams, menu entries, info items and more
 * items in one file, with converters for contact types and destinations; create opens it and
 * radiosDao gives the only access.
 */
package com.garbeno.domain.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.garbeno.domain.model.ContactTypeConverter
import com.garbeno.domain.model.DestinationConverter
import model.InfoItem
import model.MenuEntry
import model.MoreItemModel
import model.RadioRecord
import model.Stream

/**
 * With version 1 and no migrations, changing any entity without raising the version makes Room
 * refuse the database when it opens.
 */
@Database(
    entities = [RadioRecord::class, Stream::class, MenuEntry::class, InfoItem::class, MoreItemModel::class],
    version = 1,
    exportSchema = false,
)
@TypeConverters(ContactTypeConverter::class, DestinationConverter::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun radiosDao(): RadiosDao

    companion object {
        /**
         * Each call builds a new instance over radios.db; the application context keeps an
         * activity from being held by it.
         */
        fun create(context: Context): AppDatabase =
            Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "radios.db").build()
    }
}
