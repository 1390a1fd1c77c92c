/*
 * Subclasses override targetX, facing, isAvailable and createAction; canStart always follows
 * isAvailable, which is true here.
 */
package creature

import app.task.Task
import spots.Spot

/**
 * A place an animal goes to and what it does there: [targetX] on [spot] (NaN x: where the spot
 * is, or where the animal stands), then the task of [createAction].
 */
open class Node(private val x: Float, val spot: Spot.Type) {
    /** One of the ways the action can be played. */
    class Variant(val id: Int)

    /** Facing on arrival: 1 left, 2 right, 0 any. */
    open val facing: Int
        get() = 0

    open fun targetX(): Float = x

    open fun isAvailable(): Boolean = true

    fun canStart(): Boolean = isAvailable()

    /**
     * Each call makes a new task that finishes in onStart, so a plain node does nothing on
     * arrival.
     */
    open fun createAction(): Task = object : Task() {
        override fun onStart() = finish()
    }
}
