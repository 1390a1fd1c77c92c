package interactions

import app.task.AnimTask
import app.task.Task
import level.VillageLevel
import script.Target

/** Grandma plays with the cat under the tree. */
class InteractionGrandmaCatPlay {
    inner class PlayTarget : Target(VillageLevel.Id.TREE) {
        override fun createStep(): Task = AnimTask("walk/tracks/tail")
    }
}
