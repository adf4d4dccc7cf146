/*
 * Checks DefaultRadiosRepository's cache, database and server paths, using a real AppDatabase and
 * a fake RadiosApi that answers with the served field. serverCalls counts the requests, so each
 * test shows exactly when the server was asked and when the cache or the database answered. Each
 * test runs blocking, and the database is closed after it.
 */
package com.garbeno.domain.data

import com.garbeno.domain.data.local.AppDatabase
import com.garbeno.domain.data.local.RadiosLocalDataSource
import com.garbeno.domain.data.remote.RadiosApi
import com.garbeno.domain.data.remote.RadiosRemoteDataSource
import com.garbeno.domain.data.remote.RadiosResponse
import com.garbeno.domain.data.remote.model.RemoteHome
import com.garbeno.domain.data.remote.model.RemoteRadio
import kotlinx.coroutines.runBlocking
import model.Radio
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Response
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class DefaultRadiosRepositoryTest {

    /** The server's radio list: null answers as an unreachable server does. */
    private var served: List<RemoteRadio>? = null
    /**
     * Counts radios requests only; the other API methods are not counted.
     */
    private var serverCalls = 0

    private val api = object : RadiosApi {
        // A null served list throws IOException, as a failed connection would.
        override suspend fun radios(appId: Long): RadiosResponse {
            serverCalls++
            return RadiosResponse(served ?: throw IOException("unreachable"))
        }
        override suspend fun sendEmail(radioId: Long, params: Map<String, String>): Response<ResponseBody> = TODO()
        override suspend fun geoblocking(streamId: Long, country: String?): Map<String, Any> = TODO()
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so every test starts with a fresh database and
     * repository.
     */
    private val database = AppDatabase.create(app)
    private val repository: RadiosRepository =
        DefaultRadiosRepository(RadiosLocalDataSource(database), RadiosRemoteDataSource(1, api))

    @After
    fun closeDatabase() = database.close()

    private fun remote(id: Long, name: String) =
        RemoteRadio(id, name, "pt", null, null, RemoteHome(name, null, null, null), null, null, null, null)

    /**
     * Sorted, so the order the server or database gives does not matter.
     */
    private fun names(result: Result<List<Radio>>) = result.getOrThrow().map { it.name }.sorted()

    @Test
    fun cachedAndForcedReads() = runBlocking {
        served = listOf(remote(2, "B"), remote(1, "A"))
        // First server request: count 1.
        assertEquals(listOf("A", "B"), names(repository.findAll(false)))
        served = listOf(remote(1, "A2"))
        // Cached: sorted by name, the server isn't asked.
        assertEquals(listOf("A", "B"), repository.findAll(false).getOrThrow().map { it.name })
        // The second findAll(false) was answered from the cache.
        assertEquals(1, serverCalls)
        // Forced: the server's answer is stored; the store keeps radio 2.
        assertEquals(listOf("A2", "B"), names(repository.findAll(true)))
        // Unreachable server: the stored radios, which become the cache.
        served = null
        repository.delete(2)
        // The third request fails; with radio 2 deleted, the database holds only A2.
        assertEquals(listOf("A2"), names(repository.findAll(true)))
        assertEquals(listOf("A2"), names(repository.findAll(false)))
        // The last read came from the cache, so the count stays at 3.
        assertEquals(3, serverCalls)
    }

    @Test
    fun findByIdReadsTheCacheThenTheStore() = runBlocking {
        served = listOf(remote(1, "A"))
        repository.findAll(true)
        // Deleting removes the radio from the database but not from the cache.
        repository.delete(1)
        assertEquals("A", repository.findById(1, false).getOrThrow().name)
        // With true the database is read, where radio 1 no longer exists.
        assertTrue(repository.findById(1, true).isFailure)
        // Stored but not cached: read from the store, then cached.
        val stored = repository.loadFromAssets(app.assets).getOrThrow().first { it.id == 2L }
        repository.insert(stored)
        assertEquals(stored, repository.findById(2, false).getOrThrow())
        repository.delete(2)
        // Radio 2 was cached by the previous read, so it survives its deletion.
        assertEquals(stored, repository.findById(2, false).getOrThrow())
        // Only the findAll at the start asked the server.
        assertEquals(1, serverCalls)
    }

    @Test
    fun refreshAllClearsTheCacheAndReloads() = runBlocking {
        served = listOf(remote(1, "A"))
        repository.findAll(false)
        served = listOf(remote(1, "A2"), remote(3, "C"))
        // refreshAll asks the server again and drops radio 1's old name A.
        assertEquals(listOf("A2", "C"), names(repository.refreshAll()))
        assertEquals(listOf("A2", "C"), names(repository.findAll(false)))
        // One request for the first findAll, one for refreshAll; the last read came from the
        // cache.
        assertEquals(2, serverCalls)
    }
}
