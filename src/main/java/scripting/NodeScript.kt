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

/** Walks the animal to [node] (a bench activity: to a point of its offset range), settles it there, then runs the node's action. */
class NodeScript(private val node: Node) : CreatureScript("node") {
    private var urgent = false

    fun setUrgent(value: Boolean) {
        urgent = value
    }

    fun isUrgent(): Boolean = urgent

    override fun doStart() {
        val actor = actor() as AnimalActor
        var x = node.targetX()
        if (x.isNaN()) x = actor.arena.levels.find(node.spot)?.x ?: actor.worldX
        if (node is BenchActivity) x += Randoms.randomFloat(FloatRange(node.offsetRange[0], node.offsetRange[1]))
        if (abs(x - actor.worldX) > 1f) tasks().add(MoveScript(x))
        tasks().add(object : Task() {
            override fun onStart() {
                if (node.spot != Spot.Type.GROUND) actor.setSpot(node.spot)
                val mirrored = node is BenchActivity && node.isMirrored && Randoms.random.nextBoolean()
                if (node.facing != 0) actor.direction = if (mirrored) Direction.flip(node.facing) else node.facing
                if (node is BenchActivity && node.isProne) actor.setPose(AnimalPose.LIE)
                finish()
            }
        })
        tasks().add(node.createAction())
    }
}
