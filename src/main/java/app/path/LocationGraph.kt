/*
 * Registers path nodes by id. Adding an existing id replaces its node, and looking up an unknown
 * id throws.
 */
package app.path

import app.math.Vector2

/** The arena's path nodes by id. */
class LocationGraph {
    private val nodes = HashMap<Int, PathNode>()

    fun add(id: Int, position: Vector2): PathNode = PathNode(id, position).also { nodes[id] = it }

    fun node(id: Int): PathNode = nodes[id] ?: throw IllegalArgumentException("No location $id")
}
