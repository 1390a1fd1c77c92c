/*
 * Exposes the two forecast mode numbers, 1 and 2, both as constants and through instance getters.
 */
package app.phone.screen

/** The forecast view's modes: compact (few columns, narrow stages) or full. */
class ForecastModes {
    fun getCompactMode(): Int = COMPACT

    fun getFullMode(): Int = FULL

    companion object {
        const val COMPACT = 1
        const val FULL = 2
    }
}
