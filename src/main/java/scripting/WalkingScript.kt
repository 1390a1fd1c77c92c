/*
 * Holds IdleScript, a creature script that picks a random point ahead of the actor and queues a
 * single move there.
 */
package scripting

import app.command.MoveScript
import app.creature.CreatureScript
import app.math.Direction
import random.Randoms
import util.FloatRange

object WalkingScript {
    /** A short walk ahead, 50 to 150 units; back instead where ahead leaves the arena's walkable range. */
    class IdleScript : CreatureScript("idle walk") {
        override fun doStart() {
            val actor = actor()
            val range = actor.arena.levels.walkableRange()
            var x = actor.worldX + Direction.sign(actor.direction) * Randoms.randomFloat(FloatRange(50f, 150f))
            // Mirrors the point about the actor. For example, 80 ahead of x = 500 with the range
            // ending at 550 gives 580, which is out of range, so the walk goes to 420 instead.
            if (x < range.start || x > range.end) x = 2f * actor.worldX - x
            tasks().add(MoveScript(x))
        }
    }
}
