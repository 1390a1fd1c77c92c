/*
 * Stores the node, then queues two tasks at construction: going to the node's location id, then
 * arriving there.
 */
package app.village.human

import app.activity.Node
import app.command.ArriveTask
import app.command.GoCommand
import app.scripting.Script

/** Walks an actor to the path node of an activity, where the activity then runs. */
class NodeActorScript(node: Node) : Script("node") {
    init {
        this.node = node
        tasks().add(GoCommand(node.getLocationId()))
        tasks().add(ArriveTask())
    }
}
