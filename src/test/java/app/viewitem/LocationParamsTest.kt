/*
 * Tests how LocationParams resolves a location id to a LocationInfo. The id is taken from the
 * location manager's selection, from a "#home" alias, or from a redirect. The tests also cover how
 * isChangedFrom compares two params. Location records are put into the global
 * LocationInfoCollection under ids that begin with "lp-".
 */
package app.viewitem

import appcontext.AppContextHolder
import kotlinx.serialization.json.JsonObject
import location.LocationInfo
import location.LocationInfoCollection
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rs.core.json.JsonUtils
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class LocationParamsTest {
    @Before
    fun setUp() {
        // The model needs the application context before any location lookups run.
        AppContextHolder.set(RuntimeEnvironment.getApplication())
    }

    /**
     * Parses a record with a locationId, then registers it under the same id so lookups can find
     * it.
     */
    private fun register(id: String): LocationInfo {
        val info = LocationInfo()
        info.readJson(JsonUtils.parse("""{"latitude":1.0,"longitude":2.0,"locationId":"$id"}""") as JsonObject, null)
        LocationInfoCollection.put(id, info)
        return info
    }

    @Test
    fun resolvesTheLocationThroughTheManagerAndARedirect() {
        val home = register("lp-home")
        val city = register("lp-city")
        val lm = YoModel.locationManager
        lm.homeLocationId = "lp-home"
        // "#home" resolves through homeLocationId, so the selected location is lp-home.
        lm.selectedLocationId = "#home"

        val selected = LocationParams()
        // With no resolvedLocationId set, the params fall back to the manager's selected location.
        assertSame(home, selected.locationInfo)
        val explicit = LocationParams().apply { resolvedLocationId = "lp-home" }
        // These resolve to the same LocationInfo, so they do not count as changed, even though
        // only one has an explicit id.
        assertFalse(selected.isChangedFrom(explicit))
        // A different daylight flag alone counts as a change.
        assertTrue(selected.isChangedFrom(LocationParams().apply { resolvedLocationId = "lp-home"; daylight = true }))

        // lp-custom redirects to lp-city, so its params resolve to the city record.
        register("lp-custom").getRedirect().setLocationId("lp-city")
        val redirected = LocationParams().apply { resolvedLocationId = "lp-custom" }
        assertSame(city, redirected.locationInfo)
        assertTrue(redirected.isChangedFrom(explicit))
    }

    @Test
    fun recordsWithoutACityIdDifferByTheIdTheyAreRegisteredUnder() {
        // These records are not read from JSON, so they carry no locationId of their own.
        LocationInfoCollection.put("lp-home-record", LocationInfo())
        LocationInfoCollection.put("lp-beach", LocationInfo())
        val home = LocationParams().apply { resolvedLocationId = "lp-home-record" }
        // Only the keys they are registered under tell them apart, and that is enough to count as
        // a change.
        assertTrue(home.isChangedFrom(LocationParams().apply { resolvedLocationId = "lp-beach" }))
    }

    @Test(expected = IllegalStateException::class)
    fun anUnknownLocationFails() {
        // Reading locationInfo for an id that is not registered throws IllegalStateException.
        LocationParams().apply { resolvedLocationId = "lp-unknown" }.locationInfo
    }
}
