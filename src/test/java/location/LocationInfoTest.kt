/*
 * Covers LocationInfo's JSON round trip, its batched change events and the collection's lazy load
 * from disk. readJson merges a location object with an optional pref object, and the pref's
 * coordinates, id and extra fields win. Setters gather their edits into one pending record, which
 * dispatchPendingChange sends as a single event and then clears. LocationInfoCollection reads the
 * stored file on its first lookup.
 */
package location

import appcontext.AppContextHolder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rs.core.event.EventListener
import rs.core.event.EventMessage
import rs.core.json.JsonUtils
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LocationInfoTest {
    @Before
    fun setUp() {
        // The collection's file lookup goes through the app context, so it is set before each
        // test.
        AppContextHolder.set(RuntimeEnvironment.getApplication())
    }

    private fun obj(text: String) = JsonUtils.parse(text) as JsonObject

    @Test
    fun readsAndWritesJsonWithThePrefTakingOverTheCoordinates() {
        val info = LocationInfo()
        val location = obj("""{"landscape":"village","currentProviderId":"","forecastProviderId":"f1",
            "latitude":1.0,"longitude":2.0,"locationId":"old"}""")
        val pref = obj("""{"latitude":55.75123,"longitude":37.61789,"locationId":"524901",
            "firstCityIdTimestamp":"2024-03-01T10:00:00Z","altitude":150.5,"accuracy":20.0,"seasonId":"winter"}""")
        // The pref's latitude of 55.75123 replaces the location's 1.0, and the empty current
        // provider id reads back as null.
        assertTrue(info.readJson(location, pref))
        assertEquals(55.75123, info.latitude, 0.0)
        assertNull(info.getProviderId("current"))
        assertEquals("f1", info.getProviderId("forecast"))

        val out = mutableMapOf<String, JsonElement?>()
        info.writeJson(out)
        // The written keys come out in a fixed order: the pref values replace the old coordinates
        // and id, and the empty current provider is left out.
        assertEquals(
            """{"latitude":55.75123,"longitude":37.61789,"altitude":150.5,"accuracy":20.0,"locationId":"524901",""" +
                """"firstCityIdTimestamp":"2024-03-01T10:00:00Z","landscape":"village","forecastProviderId":"f1","seasonId":"winter"}""",
            JsonUtils.stringify(JsonObject(out.mapValues { it.value!! }))
        )
        val copy = LocationInfo()
        // With a null pref, reading the written object alone must rebuild an equal info, compared
        // through toString.
        copy.readJson(JsonObject(out.mapValues { it.value!! }), null)
        assertEquals(info.toString(), copy.toString())
    }

    @Test
    fun settersCollectOneChangeThatIsDispatchedOnce() {
        val info = LocationInfo()
        // Reading and dispatching once first flushes any change pending from the load, so the
        // listener counts only what follows.
        info.readJson(obj("{}"), null)
        info.dispatchPendingChange()
        val messages = mutableListOf<EventMessage>()
        info.changed.addListener(EventListener<EventMessage> { messages.add(it) })

        info.setCoordinates(10.0, 20.0)
        // The pending record made here is the one later sent as the payload; the coordinates alone
        // leave its changed flag false.
        val pending = info.ensurePending()
        assertFalse(pending.changed)
        info.setLandscape("village")
        info.setProviderId("current", "p1")
        info.dispatchPendingChange()
        // The second dispatch finds nothing pending and sends nothing.
        info.dispatchPendingChange()

        assertEquals(1, messages.size)
        assertSame(pending, messages[0].payload)
        assertTrue(pending.changed)
        assertEquals("p1", info.getProviderId("current"))
        // an unchanged value makes no change
        info.setLandscape("village")
        info.dispatchPendingChange()
        assertEquals(1, messages.size)
    }

    @Test
    fun storedLocationsLoadOnFirstLookup() {
        // The stored file maps ids to entries that hold a location object; getById reads it on
        // this first lookup.
        File(AppContextHolder.appContext().filesDir, "locations.json").writeText(
            """{"stored-1":{"location":{"landscape":"beach","latitude":3.5,"longitude":4.5,"locationId":"stored-1"}}}"""
        )
        val info = LocationInfoCollection.getById("stored-1")
        assertEquals("beach", info.landscape)
        assertEquals(4.5, info.longitude, 0.0)
        // findById gives null for an unknown id, where getById is used only for an id that is
        // known.
        assertNull(LocationInfoCollection.findById("missing"))
    }
}
