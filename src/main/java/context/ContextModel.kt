/*
 * Holds the sky and season state; the sky's setters are internal, and LandscapeContext.setClouds
 * and setThunder change them and dispatch a weather delta only when the value differs.
 */
package context

import season.SeasonModel

/** The weather the landscape shows (sky and wind) and its season. */
class ContextModel {
    val weather = Weather()
    val seasonModel = SeasonModel()

    class Weather {
        val sky = Sky()

        /** The wind speed in m/s; positive blows to the right. */
        var wind = 0f
    }

    class Sky {
        /** "clear", "fair", "partlyCloudy", "mostlyCloudy", "overcast". */
        var clouds = "clear"
            internal set

        /** A thunderstorm: lightning strikes. */
        var thunder = false
            internal set
    }
}
