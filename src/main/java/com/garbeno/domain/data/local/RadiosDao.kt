/*
 * Writes and reads radios spread over five tables: the radios row, and the streams, menu, info and
 * more tables that point back through radioId. insert and delete run all their steps in one
 * transaction, so a failure part way leaves the old radio in place rather than half of it. The
 * reads are transactions too, because Room loads the radio rows first and then one query per
 * relation, and these must see the same data.
 */
package com.garbeno.domain.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import model.InfoItem
import model.MenuEntry
import model.MoreItemModel
import model.Radio
import model.RadioRecord
import model.Stream

@Dao
abstract class RadiosDao {

    /**
     * REPLACE makes a row with an existing primary key overwrite the old one instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun insertRecord(record: RadioRecord)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun insertStreams(streams: List<Stream>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun insertMenu(menu: List<MenuEntry>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun insertInfo(info: List<InfoItem>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun insertMore(more: List<MoreItemModel>)

    /** A radio is stored whole: its old lists go first, so entries it no longer has don't linger. */
    @Transaction
    open suspend fun insert(radios: List<Radio>) {
        for (radio in radios) {
            // Example: the stored radio had menu positions 0 to 4 and the new one has 0 to 2; the
            // delete removes all five and the inserts write three. If the list holds one id twice,
            // the later copy is what remains.
            delete(radio.id)
            insertRecord(radio.record)
            insertStreams(radio.streams)
            insertMenu(radio.menu)
            insertInfo(radio.info)
            insertMore(radio.more)
        }
    }

    /**
     * When called from insert, this joins insert's transaction. An id with no rows deletes nothing
     * and does not fail.
     */
    @Transaction
    open suspend fun delete(id: Long) {
        deleteRecord(id)
        deleteStreams(id)
        deleteMenu(id)
        deleteInfo(id)
        deleteMore(id)
    }

    @Query("DELETE FROM radios WHERE id = :id")
    protected abstract suspend fun deleteRecord(id: Long)

    @Query("DELETE FROM streams WHERE radioId = :id")
    protected abstract suspend fun deleteStreams(id: Long)

    @Query("DELETE FROM menu_entries WHERE radioId = :id")
    protected abstract suspend fun deleteMenu(id: Long)

    @Query("DELETE FROM info_items WHERE radioId = :id")
    protected abstract suspend fun deleteInfo(id: Long)

    @Query("DELETE FROM more_items WHERE radioId = :id")
    protected abstract suspend fun deleteMore(id: Long)

    @Transaction
    @Query("SELECT * FROM radios")
    abstract suspend fun findAll(): List<Radio>

    @Transaction
    @Query("SELECT * FROM radios WHERE id = :id")
    abstract suspend fun findById(id: Long): Radio?
}
