/*
 * Declares a fixed, exclusive bench spot facing left that a cat can take only while the
 * grandma_bench activity is active; reaching it runs BenchSitScript.
 */
package app.demo.cat

import app.math.Direction
import level.VillageLevel
import script.Target
import app.task.Task
import walk.LevelTarget

class BenchCatActivity(private val owner: CatScript) : LevelTarget(VillageLevel.Id.BENCH) {
    override val isEnabled: Boolean
        get() = owner.activityBoard().isActive("grandma_bench")

    override fun createStep(): Task {
        return BenchSitScript()
    }

    init {
        setLayer(34)
        setX(40f)
        setXRange(arrayOf(0f, 97.5f))
        setFacing(Direction.LEFT)
        setActions(arrayOf(Target.Action(1)))
        setFixedPosition(true)
        setExclusive(true)
    }
}
