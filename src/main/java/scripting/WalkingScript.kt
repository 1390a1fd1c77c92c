package scripting

import app.command.MoveScript
import app.creature.CreatureScript
import app.math.Direction
import random.Randoms
import util.FloatRange

object WalkingScript {
    /** A short walk ahead, 50 to 150 units; one that would pass an end of the walkable range turns back. */
    class IdleScript : CreatureScript("idle walk") {
        override fun doStart() {
            val actor = actor()
            val range = actor.arena.levels.walkableRange()
            var step = Direction.sign(actor.direction) * Randoms.randomFloat(FloatRange(50f, 150f))
            if (actor.worldX + step > range.end && step > 0f || actor.worldX + step < range.start && step < 0f) {
                tasks().add(TurnTask(Direction.flip(actor.direction)))
                step = -step
            }
            tasks().add(MoveScript(actor.worldX + step))
        }
    }
}
