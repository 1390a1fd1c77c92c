/*
 * Passes Float.NaN and the ground spot type to Node; its action is a single AnimTask on
 * "idle/default".
 */
package people

import app.task.AnimTask
import app.task.Task
import creature.Node
import spots.Spot

/** Stand where one is and play the idle clip once. */
class StandNode : Node(Float.NaN, Spot.Type.GROUND) {
    override fun createAction(): Task = AnimTask("idle/default")
}
