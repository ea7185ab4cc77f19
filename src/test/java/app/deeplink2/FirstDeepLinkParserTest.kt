/*
 * Checks how deep-link records are built and how they round-trip through their stored text form.
 */
package app.deeplink2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FirstDeepLinkParserTest {

    @Test
    fun recordSurvivesItsStoredForm() {
        val record = DeepLinkValidator.buildRecord(null, "link", "https://host-one.example/p/12 34")
        // URI(...) rejects the space, so no record is made from it.
        assertNull(record)
        // "AdsFB" with a scheme-bearing URI yields a record, and serialize then parse must give an
        // equal record back.
        val good = DeepLinkValidator.buildRecord(null, "AdsFB", "meme://host-one.example/p/1234")!!
        assertEquals(good, FirstDeepLinkParser.parseRecord(FirstDeepLinkParser.serializeRecord(good)))
    }

    @Test
    fun firstRecordWinsAndOnlyKnownSourcesWithSchemesCount() {
        val first = FirstDeepLinkRecord("link", "meme://a/p/1")
        // A record that already exists is returned unchanged, whatever new source and link arrive.
        assertEquals(first, DeepLinkValidator.buildRecord(first, "AdsGG", "meme://b/p/2"))
        assertNull(DeepLinkValidator.buildRecord(null, "organic", "meme://b/p/2"))
        // A stored form whose link has no scheme, or is empty, parses to null.
        assertNull(FirstDeepLinkParser.parseRecord("link\n/p/2"))
        assertNull(FirstDeepLinkParser.parseRecord("link\n"))
    }
}
