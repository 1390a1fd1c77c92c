/*
 * Draws uniformly from the indices not among the recent picks, and remembers each pick.
 */
package app.random

import random.Randoms

/** Draws indices, avoiding the last [memory] drawn while other choices are left. */
class RandomPicker(private val memory: Int) {
    private val recent = ArrayDeque<Int>()

    /** An index in 0 until [n]. */
    fun next(n: Int): Int {
        val fresh = (0 until n).filter { it !in recent }
        // When every index is recent, as with memory 3 and n 2, any index may repeat.
        val pick = if (fresh.isEmpty()) Randoms.random.nextInt(n) else fresh[Randoms.random.nextInt(fresh.size)]
        recent.addLast(pick)
        // Only the last memory picks are kept, so memory 0 avoids nothing.
        if (recent.size > memory) recent.removeFirst()
        return pick
    }
}
