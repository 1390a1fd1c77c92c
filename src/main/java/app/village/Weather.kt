package app.village

/** The weather as village activities see it: [rain], and [heat] from 0 (mild) to 1 (hottest). */
class Weather {
    var rain = false
    var heat = 0f

    fun isRainy(): Boolean = rain

    fun isHot(): Boolean = heat > 0.5f

    fun getHeatLevel(): Float = heat
}
