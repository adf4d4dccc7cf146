package com.garbeno.domain.data

import app.attrs.AppContainer
import com.garbeno.domain.data.remote.RadiosApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.StubServer
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class RadioServerCallsTest {

    @Test
    fun postSendEmailReachesTheServerAndARefusalIsFalse() = runBlocking {
        val repository = AppContainer.radiosRepository()
        assertTrue(repository.postSendEmail(2, mapOf("name" to "Ana", "email" to "ana@example.com", "message" to "Olá")))
        assertEquals(
            """[{"radio_id":2,"fields":{"name":"Ana","email":"ana@example.com","message":"Olá"}}]""",
            URL(server.url + "emails").readText(),
        )
        assertFalse(repository.postSendEmail(2, mapOf("email" to "no-at-sign", "message" to "Olá")))
    }

    @Test
    fun geoblockingAnswersPerStream() = runBlocking {
        // Made as AppContainer.setup makes the one the video screens use.
        val geoblocking = GeoblockingRepository(RadiosApi.create())
        assertEquals("false", geoblocking.isStreamGeoBlocked(13, null)["block"])
        assertEquals("true", geoblocking.isStreamGeoBlocked(14, null)["block"])
    }

    companion object {
        @ClassRule @JvmField
        val server = StubServer()
    }
}
