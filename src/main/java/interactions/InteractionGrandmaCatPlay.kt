/*
 * PlayTarget is the tree spot and sets neither x nor facing; its step plays the tail-walk clip,
 * then sets the actor, which must be a Cat, back to Cat.IDLE.
 */
package interactions

import app.demo.cat.Cat
import app.task.AnimTask
import app.task.Task
import level.VillageLevel
import script.Target

/** Grandma plays with the cat under the tree. */
class InteractionGrandmaCatPlay {
    inner class PlayTarget : Target(VillageLevel.Id.TREE) {
        /** The cat is free again once the play is over. */
        override fun createStep(): Task = object : AnimTask("walk/tracks/tail") {
            override fun onUpdate(dt: Float) {
                super.onUpdate(dt)
                if (isFinished) (actor() as Cat).setActivity(Cat.IDLE)
            }
        }
    }
}
