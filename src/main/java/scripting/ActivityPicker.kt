/*
 * Given a node, returns a node at the same spot with a NaN x, to be run first. It returns null
 * when the spot is ground or the animal is already on that spot.
 */
package scripting

import app.creature.AnimalScript
import creature.Node
import spots.Spot

/** Finds what an animal must do before a node: go to the node's spot first when it is on another one. */
class ActivityPicker(private val script: AnimalScript) {
    /** The node to run first, or null when [node] can be run now. */
    fun resolve(node: Node): Node? {
        // Ground needs no step first, and neither does the spot the actor already stands on.
        if (node.spot == Spot.Type.GROUND || node.spot == script.actor().spotKind()) return null
        return Node(Float.NaN, node.spot)
    }
}
