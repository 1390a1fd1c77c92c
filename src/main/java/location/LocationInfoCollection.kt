/*
 * Keeps LocationInfo records in memory by id; every lookup first asks LocationLoader to load the
 * stored file.
 */
package location

import loader.LocationLoader

/** The LocationInfo records by id; the stored ones are loaded on first lookup. */
object LocationInfoCollection {
    private val infos = mutableMapOf<String, LocationInfo>()

    fun put(id: String, info: LocationInfo) {
        // The record is given the id it is filed under.
        info.id = id
        infos[id] = info
    }

    fun findById(id: String?): LocationInfo? {
        LocationLoader.get().load()
        return infos[id ?: return null]
    }

    fun getById(id: String): LocationInfo = checkNotNull(findById(id)) { "LocationInfo not found, id=$id" }
}
