/*
 * Holds one graph node's position, fixed flag and current reservation; resolveAt returns the
 * stored position whatever the actor.
 */
package app.path

import app.math.Vector2

/** A named place of the location graph. A fixed node is reached by an arrival check, not by position. */
class PathNode(val id: Int, private val position: Vector2, private val fixed: Boolean = false) {
    var reservedBy: Any? = null

    fun position(): Vector2 = position

    fun isFixed(): Boolean = fixed

    fun resolveAt(actor: Any): Vector2 = position
}
