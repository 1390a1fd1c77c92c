/*
 * When started, queues in order: a move unless walking is skipped or the cat already stands there,
 * a turn if the target has a facing, and always the target's own step.
 */
package walk

import app.command.MoveScript
import app.demo.cat.Cat
import app.math.Vector2
import app.scripting.Script
import level.VillageLevel
import random.Randoms
import script.Target

/**
 * Walks the cat to [target] (its level's depth, its x or, when it has none, a random x on that
 * level), faces the target's way, then runs the target's step; [setSkipWalk] starts at the step.
 */
class TargetScript(private val target: Target) : Script("target") {
    private var skipWalk = false

    fun setSkipWalk(value: Boolean) {
        skipWalk = value
    }

    override fun doStart() {
        val cat = actor() as Cat
        if (!skipWalk) {
            val level = VillageLevel.level(target.levelId ?: cat.levelId())
            // A target with NaN x gets a uniform x in the level range, e.g. -500 to 500 with 0.25
            // gives -250.
            val x = if (target.x().isNaN()) level.xMin + Randoms.random.nextFloat() * (level.xMax - level.xMin) else target.x()
            // Set before the move, so the cat belongs to the new level while it walks.
            cat.setLevelId(level.id())
            if (x != cat.worldX || level.z != cat.worldZ) addCommand(MoveScript(Vector2(x, level.z)))
        }
        if (target.facing() != 0) addCommand(TurnTask(target.facing()))
        addCommand(target.createStep())
    }
}
