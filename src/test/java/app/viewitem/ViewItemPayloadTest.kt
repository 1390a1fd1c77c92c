/*
 * Round-trips a ViewItemPayload through JSON. The landscape view item is stored as a nested JSON
 * string, and a null domain is left out of the output.
 */
package app.viewitem

import landscape.LandscapeViewItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ViewItemPayloadTest {
    @Test
    fun roundTripsThroughJsonWithTheViewItemNestedAsText() {
        val payload = ViewItemPayload("c0ffee", LandscapeViewItem("village"), null)
        val text = payload.toJsonString()
        // The view item is escaped text, not a nested object. There is no domain key, and
        // landscapeViewItem comes before commentHex.
        assertEquals("""{"landscapeViewItem":"{\"landscapeId\":\"village\"}","commentHex":"c0ffee"}""", text)
        val copy = ViewItemPayload.fromJsonString(text)
        assertEquals("c0ffee", copy.commentHex)
        assertEquals(payload.landscapeViewItem, copy.landscapeViewItem)
        // A domain that is missing from the text reads back as null.
        assertNull(copy.domain)
    }
}
