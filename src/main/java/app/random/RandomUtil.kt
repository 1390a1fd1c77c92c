/*
 * Random helpers that all draw from the shared Randoms.random generator.
 */
package app.random

import random.Randoms

/** Random choices over [Randoms.random]. */
object RandomUtil {
    /** Uniform in [min, max). */
    fun range(min: Float, max: Float): Float = min + Randoms.random.nextFloat() * (max - min)

    /** A value drawn with probability weight / sum of weights. */
    fun pickWeighted(vararg choices: Pair<Float, Int>): Int {
        // Walks the cumulative weights. With weights 1 and 3 and r 2.5, the first leaves 1.5, and
        // the second takes r below zero, so it is returned.
        var r = Randoms.random.nextFloat() * choices.sumOf { it.first.toDouble() }.toFloat()
        for ((weight, value) in choices) {
            r -= weight
            if (r < 0f) return value
        }
        // Reached when rounding or a zero total leaves r at zero or above; the last choice is
        // returned.
        return choices.last().second
    }

    /** From [from] to [to], both included. */
    fun nextLong(from: Long, to: Long): Long = Randoms.random.nextLong(from, to + 1)
}
