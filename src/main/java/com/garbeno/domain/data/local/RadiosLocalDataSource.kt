/*
 * Adapts the DAO for the repository: writes pass through and can throw, while reads come back as
 * Result, with an unknown id failing as NoSuchElementException.
 */
package com.garbeno.domain.data.local

import model.Radio

class RadiosLocalDataSource(database: AppDatabase) {

    private val dao = database.radiosDao()

    suspend fun insert(vararg radios: Radio) {
        dao.insert(radios.toList())
    }

    suspend fun delete(id: Long) {
        dao.delete(id)
    }

    suspend fun findAll(): Result<List<Radio>> = runCatching { dao.findAll() }

    suspend fun findById(id: Long): Result<Radio> = runCatching {
        dao.findById(id) ?: throw NoSuchElementException("No radio $id")
    }
}
