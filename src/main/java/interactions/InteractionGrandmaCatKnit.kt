package interactions

import app.task.AnimTask
import app.task.Task
import level.VillageLevel
import script.Target

/** Grandma knits on the bench with the cat beside her. */
class InteractionGrandmaCatKnit {
    inner class KnitTarget : Target(VillageLevel.Id.BENCH) {
        init {
            setX(40f)
            setFacing(1)
        }

        override fun createStep(): Task = AnimTask("idle/default")
    }
}
