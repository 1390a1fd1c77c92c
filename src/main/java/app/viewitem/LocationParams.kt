/*
 * Holds per-view location settings and lazily resolves them to a LocationInfo. An explicit
 * resolvedLocationId is used when set; otherwise the location manager's selected id is resolved. A
 * redirect on the found record replaces that record, and finding no record throws
 * IllegalStateException on first access to locationInfo.
 */
package app.viewitem

import location.LocationInfo
import location.LocationInfoCollection
import reporting.ErrorReporter as Logger
import yo.lib.mp.model.YoModel

class LocationParams {
    var locationId: String? = null
    @JvmField var active = false
    @JvmField var visible = false
    @JvmField var metric = false
    @JvmField var daylight = false
    @JvmField var hasCustomLocation = false
    @JvmField var hasOverride = false
    @JvmField var displayName: String? = null

    @JvmField var resolvedLocationId: String? = null
    @JvmField var timeZoneId: String? = null

    @JvmField var isCurrent = false

    @JvmField var viewItem: ViewItemPayload? = null

    /**
     * Resolved once on first read, so later changes to resolvedLocationId or the selected location
     * do not affect it.
     */
    val locationInfo: LocationInfo by lazy { resolveLocation() }

    private fun resolveLocation(): LocationInfo {
        // Stores the ids with the error reporter before the lookup that can throw.
        Logger.putString("this.resolvedLocationId", resolvedLocationId)
        val id = resolvedLocationId
        val info = (if (id == null) {
            val lm = YoModel.locationManager
            val selectedLocationId = lm.getSelectedId()
            val resolvedLocationId = lm.resolveId(selectedLocationId)
            Logger.putString("selectedLocationId", selectedLocationId)
            Logger.putString("resolvedLocationId", resolvedLocationId)
            LocationInfoCollection.findById(resolvedLocationId)
        } else {
            LocationInfoCollection.findById(id)
        }) ?: throw IllegalStateException("LocationInfo is null")

        val customId = info.getRedirect().getLocationId()
        // The redirect is looked up with getById rather than findById; if the redirect has no
        // location id, the original record is kept.
        return customId?.let { LocationInfoCollection.getById(it) } ?: info
    }

    /**
     * Compares only the ids the resolved records are registered under and daylight, and forces
     * resolution on both objects.
     */
    fun isChangedFrom(params: LocationParams): Boolean {
        return locationInfo.id != params.locationInfo.id || daylight != params.daylight
    }

    companion object
}
