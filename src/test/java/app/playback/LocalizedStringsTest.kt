/*
 * Checks how LocalizedStrings picks its text by language code. Codes match as a whole and
 * regardless of case, an unlisted code gets each getter's default, and pt-br differs from
 * Portuguese only in its live label. The second test checks setLanguage's fallback for null and
 * empty codes, and that the shared instance keeps the language of its first request.
 */
package app.playback

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class LocalizedStringsTest {

    @Test
    fun codesMatchWholeIgnoringCaseAndUnlistedOnesGetTheDefault() {
        // PT matches Portuguese despite the case.
        assertEquals("Em Direto", LocalizedStrings("PT").liveLabel)
        // pt_BR uses an underscore, so it matches neither pt-br nor pt and gets the default.
        assertEquals("Live", LocalizedStrings("pt_BR").liveLabel)
        assertEquals("Live", LocalizedStrings("en-US").liveLabel)
        // pt-br is Portuguese except for its live label.
        val brazil = LocalizedStrings("Pt-Br")
        assertEquals("NO AR", brazil.liveLabel)
        assertEquals("Obrigado pela sua mensagem", brazil.thankYouMessage)
        assertEquals("Enviar", brazil.sendButtonLabel)
        // A language a getter doesn't list gets that getter's default.
        assertEquals("Send", LocalizedStrings("de").sendButtonLabel)
        assertEquals("Invalid email", LocalizedStrings("es").invalidEmailMessage)
        assertEquals("Something went wrong. Please, try again later", LocalizedStrings("ro").genericErrorMessage)
        // The minimum-length message takes the number as an argument: 6 gives "Min: 6".
        assertEquals("Min: 6", LocalizedStrings("fr").getMinLengthMessage(6))
    }

    @Test
    fun setLanguageFallsBackToPortugueseAndTheSharedInstanceKeepsItsFirstLanguage() {
        val strings = LocalizedStrings("de")
        // null falls back to Portuguese, not to the getter defaults.
        strings.setLanguage(null)
        assertEquals("Em Direto", strings.liveLabel)
        strings.setLanguage("es")
        // An empty code also falls back to Portuguese and replaces the es set just before.
        strings.setLanguage("")
        assertEquals("Em Direto", strings.liveLabel)

        // The first getInstance call fixes the language; the later fr call returns the same
        // object, which stays Spanish.
        val shared = LocalizedStrings.getInstance("es")
        assertSame(shared, LocalizedStrings.getInstance("fr"))
        assertEquals("En Vivo", shared.liveLabel)
    }
}
