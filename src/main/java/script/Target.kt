/*
 * An abstract destination for a creature. Subclasses decide whether it is available and build the
 * task to run on arrival, while callers set x and facing.
 */
package script

import spots.Spot
import app.task.Task

/** A place a creature walks to (on [levelId], at [x]; a null level is the creature's own) and the step it runs there. */
abstract class Target(val levelId: Spot.Type?) {
    /** A pose at the target: [id] of the pose, [variant] of it. */
    class Action(val id: Int, val variant: Int = 0)

    /**
     * Both keep their defaults until their setters are called.
     */
    private var x = Float.NaN
    private var facing = 0

    /** NaN for anywhere on the level. */
    fun x(): Float = x

    fun setX(value: Float) {
        x = value
    }

    /** The facing at arrival; 0 keeps the walk's. */
    fun facing(): Int = facing

    fun setFacing(value: Int) {
        facing = value
    }

    /**
     * Available unless a subclass overrides this.
     */
    open fun isAvailable(): Boolean = true

    abstract fun createStep(): Task
}
