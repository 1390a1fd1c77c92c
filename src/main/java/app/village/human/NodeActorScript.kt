package app.village.human

import app.activity.Node
import app.scripting.Script

/** Runs an actor at the path node of an activity. */
class NodeActorScript(node: Node) : Script("node") {
    init {
        this.node = node
    }
}
