/*
 * Every pick draws from the one replaceable Random, so setting a seeded one makes all results
 * repeatable.
 */
package random

import kotlin.random.Random
import util.FloatRange

/** Uniform random choices; [random] may be replaced by a seeded one. */
object Randoms {
    @JvmStatic
    var random: Random = Random.Default

    /** From [from] to [to], both included. */
    @JvmStatic
    fun randomInt(from: Int, to: Int): Int = random.nextInt(from, to + 1)

    @JvmStatic
    fun randomFloat(range: FloatRange): Float = range.start + random.nextFloat() * (range.end - range.start)

    @JvmStatic
    fun <T> pick(items: List<T>): T = items[random.nextInt(items.size)]

    @JvmStatic
    fun <T> pickOne(vararg items: T): T = items[random.nextInt(items.size)]
}
