/*
 * Puts an in-memory map keyed by radio id in front of a local database source and a remote API
 * source. All reads run on the IO dispatcher. findAll pulls the remote list, stores it locally,
 * then reads the local rows back and rebuilds the map from them, so callers always receive the
 * local store's result. findById and findAll answer from the map unless forceUpdate is set or the
 * entry is missing. loadFromAssets parses a bundled JSON file without touching either source.
 */
package com.garbeno.domain.data

import model.Radio
import android.content.Context
import android.content.res.AssetManager
import android.util.Log
import com.garbeno.domain.data.local.AppDatabase
import com.garbeno.domain.data.local.RadiosLocalDataSource
import com.garbeno.domain.data.remote.APIUtils
import com.garbeno.domain.data.remote.RadiosApi
import com.garbeno.domain.data.remote.RadiosRemoteDataSource
import com.garbeno.domain.data.remote.RadiosResponse
import com.garbeno.domain.data.remote.model.asDomainModel
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DefaultRadiosRepository(
    private val localDataSource: RadiosLocalDataSource,
    private val remoteDataSource: RadiosRemoteDataSource,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : RadiosRepository {

    companion object {
        @JvmStatic
        fun createRepository(id: Long, context: Context): DefaultRadiosRepository {
            val database = AppDatabase.create(context)
            val api = RadiosApi.create()
            return DefaultRadiosRepository(
                RadiosLocalDataSource(database),
                RadiosRemoteDataSource(id, api)
            )
        }
    }

    /**
     * Null until the first cacheRadio call, so findAll(false) reaches the sources until something
     * has been cached.
     */
    private var cachedRadios: ConcurrentMap<Long, Radio>? = null
    override fun reset() {}

    override suspend fun refreshAll(): Result<List<Radio>> = withContext(ioDispatcher) {
        // findAll(true) skips the map check and rebuilds the map from the local rows.
        clear()
        return@withContext findAll(true)
    }

    override suspend fun insert(radios: Array<out Radio>) {
        localDataSource.insert(*radios)
    }

    override suspend fun delete(id: Long) {
        localDataSource.delete(id)
    }

    override suspend fun clear() {
        cachedRadios?.clear()
    }

    override suspend fun findAll(forceUpdate: Boolean): Result<List<Radio>> = withContext(ioDispatcher) {
        // A map that is empty but not null still counts as cached: after clear(), findAll(false)
        // returns an empty success without querying anything.
        if (!forceUpdate) {
            val cached: ConcurrentMap<Long, Radio>? = cachedRadios
            if (cached != null) {
                // Map values have no order, so they are sorted by name on every cached read.
                return@withContext Result.success(cached.values.sortedBy { it.name })
            }
        }

        val remoteRadios = remoteDataSource.findAll()
        if (remoteRadios.isSuccess) {
            // If storing the remote rows throws, the error is logged and the method carries on to
            // the local read.
            try {
                remoteRadios.getOrNull()?.let {
                    insert(it.toTypedArray())
                }
            } catch (e: Exception) {
                Log.e("coroutine", "Exception: ${e.message}", e)
            }
        }

        // This result is returned even when the remote fetch failed, so previously stored rows are
        // still served.
        val localRadios = localDataSource.findAll()
        if (localRadios.isSuccess) {
            localRadios.getOrNull()?.let { refreshCache(it) }
        }

        return@withContext localRadios
    }

    override suspend fun findById(radioId: Long, forceUpdate: Boolean): Result<Radio> = withContext(ioDispatcher) {
        if (!forceUpdate) {
            // On a cache miss the method goes to the local store, never the remote one.
            val radio = getRadioWithId(radioId)
            if (radio != null) {
                return@withContext Result.success(radio)
            }
        }

        return@withContext localDataSource.findById(radioId).also {
            if (it.isSuccess) {
                it.getOrNull()?.let { radio ->
                    cacheRadio(radio)
                }
            }
        }
    }

    override suspend fun loadFromAssets(assets: AssetManager): Result<List<Radio>> = withContext(ioDispatcher) {
        // Any exception from reading or parsing the file ends as a failure Result instead of
        // propagating.
        try {
            val jsonString = APIUtils.getStringFromDataFile(assets)
            val gson = APIUtils.gson

            val response = gson.fromJson(jsonString, RadiosResponse::class.java)
            val radios = response.radios.map { it.asDomainModel() }

            return@withContext Result.success(radios)
        } catch (e: Exception) {
            return@withContext Result.failure(Exception("Error loading data from assets"))
        }
    }

    override suspend fun postSendEmail(radioId: Long, params: Map<String, String>): Boolean = withContext(ioDispatcher) {
        return@withContext remoteDataSource.postSendEmail(radioId, params)
    }

    // Synchronized so that two IO threads caching at once share the one map created first.
    @Synchronized
    private fun cacheRadio(radio: Radio) {
        // Creates the map lazily on the first write.
        val cached = cachedRadios ?: ConcurrentHashMap<Long, Radio>().also {
            cachedRadios = it
        }
        cached[radio.id] = radio
    }

    private fun getRadioWithId(id: Long): Radio? {
        return cachedRadios?.get(id)
    }

    private fun refreshCache(radios: List<Radio>) {
        // Emptying the map first drops entries no longer in the local rows. On the first call the
        // map is null, and cacheRadio creates it.
        cachedRadios?.clear()
        radios.forEach {
            cacheRadio(it)
        }
    }
}
