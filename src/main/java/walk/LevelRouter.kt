/*
 * Hands out one step per call: a target on another level yields a Target on that level whose step
 * ends at once, and a target on the current level is returned and remembered, so asking again for
 * that same object gives null.
 */
package walk

import app.demo.cat.CatScript
import app.task.Task
import level.VillageLevel
import script.Target

/** Routes a cat across levels: the next step towards a target, on another level or on its own. */
class LevelRouter(private val script: CatScript) {
    private var walked: Target? = null

    /** The way onto the target's level (at the nearest x of it), else the walk to the target itself; null once that walk was given. */
    fun nextStep(target: Target): Target? {
        if (target === walked) return null
        val levelId = target.levelId ?: script.currentLevelId()
        if (levelId == script.currentLevelId()) return target.also { walked = it }
        val level = VillageLevel.level(levelId)
        // The x is clamped into the level, e.g. a walker at 1200 on a level from -800 to 900 gets
        // 900.
        return object : Target(levelId) {
            override fun createStep(): Task = object : Task() {
                override fun onStart() = finish()
            }
        }.also { it.setX(script.scriptActor().worldX.coerceIn(level.xMin, level.xMax)) }
    }
}
