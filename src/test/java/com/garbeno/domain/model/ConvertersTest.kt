package com.garbeno.domain.model

import org.junit.Assert.assertEquals
import org.junit.Test

class ConvertersTest {

    @Test
    fun contactTypesRoundTripAndUnknownCodesReadAsUnknown() {
        val converter = ContactTypeConverter()
        ContactType.values().forEach { assertEquals(it, converter.toType(converter.fromType(it))) }
        assertEquals("cellphone", converter.fromType(ContactType.PHONE))
        assertEquals(ContactType.UNKNOWN, converter.toType("phone"))
        assertEquals(ContactType.UNKNOWN, converter.toType("EMAIL"))
    }

    @Test
    fun destinationsRoundTripAndUnknownCodesReadAsWeb() {
        val converter = DestinationConverter()
        Destination.values().forEach { assertEquals(it, converter.toDestination(converter.fromDestination(it))) }
        assertEquals("external_web", converter.fromDestination(Destination.EXTERNAL_WEB))
        assertEquals(Destination.WEB, converter.toDestination("Home"))
        assertEquals("web", converter.fromDestination(converter.toDestination("podcasts")))
    }
}
