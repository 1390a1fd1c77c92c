/*
 * KnitTarget is the bench spot at x 40 facing left; its step plays the idle clip and, once that
 * has finished, sets the acting cat back to Cat.IDLE.
 */
package interactions

import app.demo.cat.Cat
import app.math.Direction
import app.task.AnimTask
import app.task.Task
import level.VillageLevel
import script.Target

/** Grandma knits on the bench with the cat beside her. */
class InteractionGrandmaCatKnit {
    inner class KnitTarget : Target(VillageLevel.Id.BENCH) {
        init {
            setX(40f)
            setFacing(Direction.LEFT)
        }

        /** The cat is free again once the knit is over. */
        override fun createStep(): Task = object : AnimTask("idle/default") {
            override fun onUpdate(dt: Float) {
                super.onUpdate(dt)
                // A non-Cat actor makes this cast throw.
                if (isFinished) (actor() as Cat).setActivity(Cat.IDLE)
            }
        }
    }
}
