package walk

import app.demo.cat.CatScript
import app.task.Task
import level.VillageLevel
import script.Target

/** Routes a cat across levels: the next step towards a target on another level. */
class LevelRouter(private val script: CatScript) {
    /** The way onto the target's level (at the nearest x of it), or null when the target can be walked to directly. */
    fun nextStep(target: Target): Target? {
        val levelId = target.levelId ?: return null
        if (levelId == script.currentLevelId()) return null
        val level = VillageLevel.level(levelId)
        return object : Target(levelId) {
            override fun createStep(): Task = object : Task() {
                override fun onStart() = finish()
            }
        }.also { it.setX(script.scriptActor().worldX.coerceIn(level.xMin, level.xMax)) }
    }
}
