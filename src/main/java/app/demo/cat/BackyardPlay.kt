/*
 * A backyard target whose facing is fixed when it is built.
 */
package app.demo.cat

import app.task.AnimTask
import app.task.Task
import level.VillageLevel
import script.Target

/** Play in the backyard. */
object BackyardPlay {
    /** Playing where the cat is, facing [direction]. */
    class PlayTarget(direction: Int) : Target(VillageLevel.Id.BACKYARD) {
        init {
            setFacing(direction)
        }

        /**
         * Each step it creates is a new tail-clip animation task.
         */
        override fun createStep(): Task = AnimTask("walk/tracks/tail")
    }
}
