/*
 * A single shared loader reads locations.json at most once into LocationInfoCollection, and
 * LocationInfoCollection.findById calls load before every lookup.
 */
package loader

import appcontext.AppContextHolder
import kotlinx.serialization.json.JsonObject
import location.LocationInfo
import location.LocationInfoCollection
import rs.core.json.JsonUtils
import java.io.File

/**
 * Loads the stored locations once they are there: filesDir/locations.json maps each location
 * id to {"location": {...}, "pref": {...}}, read into a LocationInfo registered under that id.
 */
class LocationLoader private constructor() {
    private var isLoaded = false

    fun load() {
        if (isLoaded) return
        val file = File(AppContextHolder.appContext().filesDir, "locations.json")
        // A missing file leaves isLoaded false, so a later call tries again once the file exists.
        if (!file.exists()) return
        // This is set before parsing, so a file that fails to parse is not read a second time.
        isLoaded = true
        val json = JsonUtils.parse(file.readText()) as JsonObject
        for ((id, record) in json) {
            val info = LocationInfo()
            // A record with no object under "location" or "pref" passes null for that part.
            info.readJson((record as JsonObject)["location"] as? JsonObject, record["pref"] as? JsonObject)
            LocationInfoCollection.put(id, info)
        }
    }

    companion object {
        private val instance = LocationLoader()

        @JvmStatic
        fun get(): LocationLoader = instance
    }
}
