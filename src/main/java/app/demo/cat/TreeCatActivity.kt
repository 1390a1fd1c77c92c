/*
 * Declares a fixed, exclusive spot on the tree facing right, enabled while the fishing activity is
 * active, that runs TreeSitScript.
 */
package app.demo.cat

import app.math.Direction
import level.VillageLevel
import script.Target
import app.task.Task
import walk.LevelTarget

class TreeCatActivity(private val owner: CatScript) : LevelTarget(VillageLevel.Id.TREE) {
    override val isEnabled: Boolean
        get() = owner.activityBoard().isActive("fishing")

    override fun createStep(): Task {
        return TreeSitScript()
    }

    init {
        val season = owner.season()
        setLayer(18)
        // In winter the spot sits at -42 within -130 to 0; otherwise at -10 within -140 to 0.
        setX(if (season == "winter") -42f else -10f)
        setXRange(if (season == "winter") arrayOf(-130f, 0f) else arrayOf(-140f, 0f))
        setFacing(Direction.RIGHT)
        setActions(arrayOf(Target.Action(1)))
        setFixedPosition(true)
        setExclusive(true)
    }
}
