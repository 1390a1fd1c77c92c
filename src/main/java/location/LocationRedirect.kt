/*
 * Holds one optional location id, read and written through plain accessors.
 */
package location

/** The id of a location that stands in for the one holding this redirect. */
class LocationRedirect {
    private var locationId: String? = null

    fun getLocationId(): String? = locationId

    fun setLocationId(id: String?) {
        locationId = id
    }
}
