/*
 * A backyard target at a fixed x where the idle clip plays.
 */
package app.demo.cat

import app.task.AnimTask
import app.task.Task
import app.winter.actions.VillageArena
import level.VillageLevel
import script.Target

/** The backyard spot where the cat watches the road. */
object RoadWatch {
    /**
     * The x of the watch spot on the backyard level.
     */
    const val ROAD_X = 300f

    class WatchTarget(private val arena: VillageArena) : Target(VillageLevel.Id.BACKYARD) {
        init {
            setX(ROAD_X)
        }

        override fun createStep(): Task = AnimTask("idle/default")
    }
}
