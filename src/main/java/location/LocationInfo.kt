/*
 * Holds one location's coordinates, ids, timestamps, landscape, season and provider ids, and loads
 * them lazily. Every getter and setter first calls LocationLoader.get().load(), except while
 * readJson is filling the fields. A setter that changes a value creates or reuses a single
 * PendingChange. dispatchPendingChange then sends it through changed as one EventMessage and
 * clears it. writeJson and readJson convert the fields to and from JSON, and readJson takes
 * coordinates, altitude, accuracy and season from pref when pref is given.
 */
package location

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import loader.LocationLoader
import reporting.ErrorReporter as Logger
import rs.core.event.EventDispatcher
import rs.core.event.EventFactory
import rs.core.event.EventMessage
import rs.core.json.JsonUtils
import time.TimeUtils
import units.Units

class LocationInfo {

    /** The id this record is registered under in [LocationInfoCollection]; null until then. */
    var id: String? = null
        internal set

    // Set while reading JSON, so that the accessors skip the load check
    private var readingJson = false
    /**
     * NaN marks an unknown value, and writeJson leaves NaN numeric fields out.
     */
    var latitude: Double = Double.NaN
        get() { ensureLoaded(); return field }
        private set

    var longitude: Double = Double.NaN
        get() { ensureLoaded(); return field }
        private set

    var altitude: Double = Double.NaN
        get() { ensureLoaded(); return field }
        private set

    var accuracy: Float = Float.NaN
        get() { ensureLoaded(); return field }
        private set

    var locationId: String? = null
        get() { ensureLoaded(); return field }
        private set

    var firstCityIdTimestamp: Long = 0
        get() { ensureLoaded(); return field }
        private set

    var lastCityIdTimestamp: Long = 0
        get() { ensureLoaded(); return field }
        private set

    var landscape: String? = null
        get() { ensureLoaded(); return field }
        private set


    var seasonId: String? = null
        get() { ensureLoaded(); return field }
        private set

    /**
     * Provider ids are kept per request id, "current" or "forecast"; empty strings are stored as
     * null.
     */
    private var currentProviderId: String? = null
    private var forecastProviderId: String? = null
    /**
     * Changes collected since the last dispatch; null when nothing has changed.
     */
    private var pending: PendingChange? = null
    private var landscapeOverridesLocation = false
    private fun ensureLoaded() {
        if (readingJson) return
        LocationLoader.get().load()
    }

    fun getLandscapeOverridesLocation(): Boolean {
        return landscapeOverridesLocation
    }

    private val redirect = LocationRedirect()

    fun getRedirect(): LocationRedirect = redirect

    fun writeJson(location: MutableMap<String, JsonElement?>) {
        ensureLoaded()
        // Latitude and longitude are written only as a pair, when both are known.
        if (!latitude.isNaN() && !longitude.isNaN()) {
            JsonUtils.put(
                location,
                "latitude",
                Units.encodeLatitude(latitude)
            )
            JsonUtils.put(
                location,
                "longitude",
                Units.encodeLongitude(longitude)
            )
        }

        if (!altitude.isNaN()) {
            JsonUtils.put(location, "altitude", Units.encodeAltitude(altitude))
        }
        
        if (!accuracy.isNaN()) {
            JsonUtils.put(location, "accuracy", Units.encodeAltitude(accuracy))
        }
        JsonUtils.put(location, "locationId", locationId)
        JsonUtils.put(location, "firstCityIdTimestamp", TimeUtils.timestampToString(firstCityIdTimestamp))
        JsonUtils.put(location, "lastCityIdTimestamp", TimeUtils.timestampToString(lastCityIdTimestamp))
        JsonUtils.put(location, "landscape", landscape)
        JsonUtils.putBoolean(location, "landscapeOverridesLocation", landscapeOverridesLocation,false)
        JsonUtils.put(location, "currentProviderId", currentProviderId)
        JsonUtils.put(location, "forecastProviderId", forecastProviderId)
        JsonUtils.put(location, "seasonId", seasonId)
    }

    fun dispatchPendingChange() {
        ensureLoaded()
        // Pending is cleared before dispatching, so a listener that changes a field starts a new
        // PendingChange instead of changing the one being sent.
        val pending = pending ?: return
        val e = EventMessage(EventFactory.create(), pending)
        this.pending = null
        changed.dispatch(e)
    }

    fun getProviderId(requestId: String): String? {
        ensureLoaded()
        if ("current" == requestId) return currentProviderId
        if ("forecast" == requestId) return forecastProviderId
        // Any other request id has no provider.
        return null
    }

    fun readJson(location: JsonObject?, pref: JsonObject?): Boolean {
        // A null location is the only case that returns false and leaves the fields untouched.
        if (location == null) return false
        readingJson = true
        // readJson goes through the setters, so any value that differs from the current one also
        // leaves a pending change.
        setLandscape(JsonUtils.getString(location, "landscape"))
        setLandscapeOverridesLocation(JsonUtils.getBoolean(location, "landscapeOverridesLocation", false))
        currentProviderId = JsonUtils.getString(location, "currentProviderId")
        forecastProviderId = JsonUtils.getString(location, "forecastProviderId")
        if (currentProviderId == "") currentProviderId = null
        if (forecastProviderId == "") forecastProviderId = null
        // pref, when present, takes precedence over location for the remaining fields.
        var json = if (pref == null) location else pref
        var latitude = JsonUtils.getDouble(json, "latitude")
        val longitude = JsonUtils.getDouble(json, "longitude")
        // Location id and timestamps are read only together with a complete coordinate pair;
        // otherwise the previous values stay.
        if (!latitude.isNaN() && !longitude.isNaN()) {
            setCoordinates(latitude, longitude)
            setLocationId(JsonUtils.getString(json, "locationId"))
            setFirstCityIdTimestamp(TimeUtils.parseTimestamp(JsonUtils.getString(json, "firstCityIdTimestamp")))
            setLastCityIdTimestamp(TimeUtils.parseTimestamp(JsonUtils.getString(json, "lastCityIdTimestamp")))
        }

        setAltitude(JsonUtils.getDouble(json, "altitude"))
        setAccuracy(JsonUtils.getFloat(json, "accuracy"))
        setSeasonId(JsonUtils.getString(json, "seasonId"))
        readingJson = false
        return true
    }

    /**
     * Returns the shared pending change and creates it on first need, so several setter calls
     * build up one event.
     */
    fun ensurePending(): PendingChange {
        ensureLoaded()
        if (pending == null) {
            pending = PendingChange()
        }
        return pending!!
    }

    /**
     * NaN never equals NaN, so setting NaN when accuracy is already NaN still marks a pending
     * change; coordinates, altitude and accuracy create the pending change without setting its
     * changed flag.
     */
    fun setAccuracy(value: Float) {
        ensureLoaded()
        if (accuracy == value) return
        accuracy = value
        ensurePending()
    }

    fun setAltitude(value: Double) {
        ensureLoaded()
        if (altitude == value) return
        altitude = value
        ensurePending()
    }

    fun setCoordinates(latitude: Double, longitude: Double) {
        ensureLoaded()
        // If either coordinate differs, both are replaced together.
        if (this.latitude == latitude && this.longitude == longitude) return
        this.latitude = latitude
        this.longitude = longitude
        ensurePending()
    }

    fun setFirstCityIdTimestamp(value: Long) {
        ensureLoaded()
        if (firstCityIdTimestamp == value) return
        firstCityIdTimestamp = value
        ensurePending().changed = true
    }

    fun setLandscape(value: String?) {
        ensureLoaded()
        if (landscape == value) return
        landscape = value
        ensurePending().changed = true
    }

    fun setLandscapeOverridesLocation(value: Boolean) {
        ensureLoaded()
        if (landscapeOverridesLocation == value) return
        landscapeOverridesLocation = value
        ensurePending().changed = true
    }

    fun setLastCityIdTimestamp(value: Long) {
        ensureLoaded()
        if (lastCityIdTimestamp == value) return
        lastCityIdTimestamp = value
        ensurePending().changed = true
    }

    fun setLocationId(value: String?) {
        ensureLoaded()
        if (locationId == value) return
        locationId = value
        ensurePending().changed = true
    }

    fun setProviderId(requestId: String, providerId: String?) {
        var providerId: String? = providerId
        ensureLoaded()
        // An empty id is reported and treated as null.
        if ("" == providerId) {
            Logger.putString("requestId", requestId)
            Logger.captureException(IllegalStateException("LocationInfo.setProviderId(), providerId is empty string"))
            providerId = null
        }
        // An unknown request id with a null provider id returns here without error, since
        // getProviderId gives null; with a non-null provider id it reaches the throw.
        if (getProviderId(requestId) == providerId) return
        if (requestId == "current") {
            currentProviderId = providerId
        } else if (requestId == "forecast") {
            forecastProviderId = providerId
        } else {
            throw IllegalStateException("Unexpected providerId=" + providerId)
        }
        ensurePending().changed = true
    }

    fun setSeasonId(value: String?) {
        ensureLoaded()
        if (seasonId == value) return
        seasonId = value
        ensurePending().changed = true
    }

    override fun toString(): String {
        ensureLoaded()
        return ("locatoinId=" + locationId + " latitude=" + latitude + "\nlongitude=" + longitude + "\naltitude=" + altitude + "\naccuracy=" + accuracy + "\nlandscape=" + landscape + "\ncurrentProviderId=" + currentProviderId + "\nforecastProviderId=" + forecastProviderId + "\nseasonId=" + seasonId)
    }

    /**
     * Receives one EventMessage per dispatchPendingChange call that had a pending change.
     */
    val changed = EventDispatcher(false)
}
