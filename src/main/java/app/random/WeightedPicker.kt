/*
 * Works like RandomUtil.pickWeighted, but sums the total weight once at construction and reuses it
 * for every pick.
 */
package app.random

import random.Randoms

/** Picks one of its items with probability weight / sum of weights. */
class WeightedPicker<T>(private val items: Array<Pair<Float, T>>) {
    private val total = items.sumOf { it.first.toDouble() }.toFloat()

    fun pick(): T {
        var r = Randoms.random.nextFloat() * total
        for ((weight, item) in items) {
            r -= weight
            if (r < 0f) return item
        }
        // Reached when rounding or a zero total leaves r at zero or above.
        return items.last().second
    }
}
