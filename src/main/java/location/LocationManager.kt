/*
 * Tracks the selected location id and turns the "#home" alias into homeLocationId; resolveId
 * passes any other id, null included, through unchanged.
 */
package location

/** The selected location and the aliases that stand for real location ids. */
class LocationManager {
    var selectedLocationId: String? = null

    /** The real id behind the "#home" alias. */
    var homeLocationId: String? = null

    fun getSelectedId(): String? = selectedLocationId

    fun resolveId(id: String?): String? = if (id == HOME) homeLocationId else id

    companion object {
        const val HOME = "#home"
    }
}
