/*
 * An activity whose body is one weighted random idle clip per build.
 */
package app.grandpa

import app.task.AnimTask
import random.Randoms

/** An activity that plays idle clips one after another, each drawn with probability weight / sum of weights. */
abstract class IdleAnimActivity(name: String) : TreeActor(name) {
    abstract fun getIdleAnims(): Array<Pair<Float, String>>

    override fun buildSequence() {
        val anims = getIdleAnims()
        var r = Randoms.random.nextFloat() * anims.sumOf { it.first.toDouble() }.toFloat()
        // With weights 1 and 3 and a draw of 0.6, r = 2.4; minus 1 leaves 1.4 and minus 3 leaves
        // -1.6, so the second clip wins. last() covers rounding and throws on an empty array.
        val pick = anims.firstOrNull { r -= it.first; r < 0f } ?: anims.last()
        addTask(AnimTask(pick.second))
    }
}
