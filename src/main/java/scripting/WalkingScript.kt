package scripting

import app.command.MoveScript
import app.creature.CreatureScript
import app.math.Direction
import random.Randoms
import util.FloatRange

object WalkingScript {
    /** A short walk ahead, 50 to 150 units. */
    class IdleScript : CreatureScript("idle walk") {
        override fun doStart() {
            val actor = actor()
            tasks().add(MoveScript(actor.worldX + Direction.sign(actor.direction) * Randoms.randomFloat(FloatRange(50f, 150f))))
        }
    }
}
