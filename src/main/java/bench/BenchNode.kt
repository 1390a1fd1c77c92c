/*
 * Hands out bench nodes, each with one AnimTask for its action. forDirection makes a new seat on
 * every call: Direction.LEFT picks the bench, and any other direction, right included, picks the
 * ground.
 */
package bench

import app.math.Direction
import app.task.AnimTask
import app.task.Task
import creature.Node
import spots.Spot

/** Places at the bench: on it, beside it on the ground, and the approach from its left. */
object BenchNode {
    /** The depth of the ground lane in front of the bench. */
    class Lane {
        /**
         * A constant depth: every Lane gives the same 20.
         */
        fun z(): Float = 20f
    }

    /** Facing left: sit on the bench; otherwise sit on the ground beside it. */
    fun forDirection(direction: Int): Node =
        if (direction == Direction.LEFT) Seat(Spot.Type.BENCH, "sit/idle_1") else Seat(Spot.Type.GROUND, "sit/idle_2")

    /** 80 left of the bench, where a run-up to it starts. */
    class Approach : Node(220f, Spot.Type.GROUND) {
        override fun createAction(): Task = AnimTask("idle/sniffing")
    }

    private class Seat(spot: Spot.Type, private val clip: String) : Node(Float.NaN, spot) {
        override fun createAction(): Task = AnimTask(clip)
    }
}
