/*
 * Derives its two readings from the context weather on every access and caches nothing.
 */
package app.village

/**
 * The weather as village activities see it, read from the landscape context's [weather]: [rain]
 * while rain falls, and [heat] from 0 (20 °C or less, or unknown) to 1 (35 °C or more).
 */
class Weather(private val weather: context.Weather) {
    val rain: Boolean
        get() = weather.current.precipitation.kind == "rain"
    /**
     * For example, 27.5 °C gives (27.5 − 20) / 15 = 0.5, which isHot does not count, because it
     * needs more than 0.5.
     */
    val heat: Float
        get() = weather.temperature.value.let { if (it.isNaN()) 0f else ((it - 20f) / 15f).coerceIn(0f, 1f) }

    fun isRainy(): Boolean = rain

    fun isHot(): Boolean = heat > 0.5f

    fun getHeatLevel(): Float = heat
}
