/*
 * Picks one weighted lambda per call and runs it at once.
 */
package app.util

import app.random.WeightedPicker

object Chance {
    /** Runs one of [options], chosen with probability in proportion to its weight. */
    fun runWeighted(vararg options: Pair<Float, () -> Unit>) {
        WeightedPicker(arrayOf(*options)).pick().invoke()
    }
}
