/*
 * Keeps one SunPosition, which sunPosition refreshes from the clock on every call while a location
 * is set; until then it stays at 45 degrees.
 */
package context

import util.Clock
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Where the sun stands for the landscape: its elevation over the horizon, in degrees, at the
 * landscape's time (the clock) seen from the location given by [setLocation]; 45 without one.
 */
class Astro {
    private val sun = SunPosition()
    /**
     * NaN marks that no location is set, and only latitude is tested.
     */
    private var latitude = Double.NaN
    private var longitude = Double.NaN

    /** The location's latitude and longitude in degrees (north and east positive). */
    fun setLocation(latitude: Double, longitude: Double) {
        this.latitude = latitude
        this.longitude = longitude
    }

    fun sunPosition(): SunPosition {
        if (!latitude.isNaN()) sun.horizontal.elevation = sunElevation(Clock.now(), latitude, longitude)
        // Returns the same object every time, so callers see later updates through it.
        return sun
    }

    class SunPosition {
        val horizontal = Horizontal()
    }

    class Horizontal {
        var elevation = 45.0
    }

    companion object {
        /** The sun's elevation in degrees at [timeMs] (epoch ms) from [latitude], [longitude] (low-precision solar formulas). */
        fun sunElevation(timeMs: Long, latitude: Double, longitude: Double): Double {
            val d = timeMs / 86_400_000.0 - 10_957.5 // days since 2000-01-01 12:00 UTC
            // g is the sun's mean anomaly, and l its ecliptic longitude corrected by the equation
            // of centre.
            val g = Math.toRadians(357.529 + 0.98560028 * d)
            val l = Math.toRadians(280.459 + 0.98564736 * d + 1.915 * sin(g) + 0.020 * sin(2 * g))
            val e = Math.toRadians(23.439 - 0.00000036 * d)
            val declination = asin(sin(e) * sin(l))
            // The sidereal angle plus east longitude, minus the sun's right ascension.
            val hourAngle = Math.toRadians(280.46061837 + 360.98564736629 * d + longitude) - atan2(cos(e) * sin(l), cos(l))
            val lat = Math.toRadians(latitude)
            // For example, latitude 0 with declination 0 and hour angle 0 gives asin(1) = 90
            // degrees, the sun straight overhead.
            return Math.toDegrees(asin(sin(lat) * sin(declination) + cos(lat) * cos(declination) * cos(hourAngle)))
        }
    }
}
