/*
 * When started, it queues up to three tasks in order: a move if the target is more than one unit
 * away, a task that sets spot, facing and pose at once, and then the target's own action.
 */
package scripting

import animal.AnimalActor
import animal.AnimalPose
import app.command.MoveScript
import app.creature.CreatureScript
import app.math.Direction
import app.task.Task
import creature.Node
import random.Randoms
import spots.Spot
import util.FloatRange
import kotlin.math.abs

/** Walks the animal to [target] (a bench activity: to a point of its offset range), settles it there, then runs the target's action. */
class NodeScript(private val target: Node) : CreatureScript("node") {
    private var urgent = false

    fun setUrgent(value: Boolean) {
        urgent = value
    }

    fun isUrgent(): Boolean = urgent

    override fun doStart() {
        val actor = actor() as AnimalActor
        var x = target.targetX()
        // A target without an x uses its level's x. When the level is not found, the actor's own x
        // is used.
        if (x.isNaN()) x = actor.arena.levels.find(target.spot)?.x ?: actor.worldX
        // For example, a spot at x 100 with offsetRange [-20, 20] gives a point between 80 and
        // 120.
        if (target is BenchActivity) x += Randoms.randomFloat(FloatRange(target.offsetRange[0], target.offsetRange[1]))
        // Within one unit, no move is queued.
        if (abs(x - actor.worldX) > 1f) tasks().add(MoveScript(x))
        tasks().add(object : Task() {
            override fun onStart() {
                if (target.spot != Spot.Type.GROUND) actor.setSpot(target.spot)
                // A mirrored bench flips the facing on a random half of the visits.
                val mirrored = target is BenchActivity && target.isMirrored && Randoms.random.nextBoolean()
                // A facing of 0 keeps the actor's current direction.
                if (target.facing != 0) actor.direction = if (mirrored) Direction.flip(target.facing) else target.facing
                if (target is BenchActivity && target.isProne) actor.setPose(AnimalPose.LIE)
                // Finishes at once so the action can follow.
                finish()
            }
        })
        tasks().add(target.createAction())
    }
}
