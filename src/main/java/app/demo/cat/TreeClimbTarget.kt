/*
 * A tree-level target at a fixed x whose step is the idle clip; canAccept takes only a cat that is
 * not busy.
 */
package app.demo.cat

import app.task.AnimTask
import app.task.Task
import level.VillageLevel
import script.Target

/** The foot of the tree, where the cat climbs up. */
class TreeClimbTarget(private val owner: CatScript) : Target(VillageLevel.Id.TREE) {
    init {
        setX(-150f)
    }

    /** A free cat only. */
    fun canAccept(cat: Cat): Boolean = !cat.isBusy()

    override fun createStep(): Task = AnimTask("idle/default")
}
