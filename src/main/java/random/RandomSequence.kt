/*
 * Starts from a random index in 0..count-1; with count 5, step 2 and start 3, the calls give 3, 0,
 * 2, 4, 1.
 */
package random

/** Indices in 0 until [count]: from a random start, each next() moves on by [step], wrapping. */
class RandomSequence(private val count: Int, private val step: Int) {
    private var current = Randoms.randomInt(0, count - 1)

    fun next(): Int {
        val i = current
        current = (current + step) % count
        return i
    }
}
