/*
 * Declares the radio data operations: refreshing, storing, deleting and reading radios, loading
 * the bundled list, and sending the contact form; reads and refreshes wrap their outcome in
 * Result, and the form send returns only success.
 */
package com.garbeno.domain.data

import android.content.res.AssetManager
import model.Radio

interface RadiosRepository {
    fun reset()

    suspend fun refreshAll(): Result<List<Radio>>

    suspend fun insert(vararg radios: Radio)

    suspend fun delete(id: Long)

    suspend fun clear()

    suspend fun findAll(forceUpdate: Boolean): Result<List<Radio>>

    suspend fun findById(radioId: Long, forceUpdate: Boolean): Result<Radio>

    suspend fun loadFromAssets(assets: AssetManager): Result<List<Radio>>

    suspend fun postSendEmail(radioId: Long, params: Map<String, String>): Boolean
}
